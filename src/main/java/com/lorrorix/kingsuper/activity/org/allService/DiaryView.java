/*
 * Shows a paged grid of diary entries that can be filtered by country and sort order, as one page
 * inside OrgAllServiceActivity. onCreate inflates the layout and builds the condition bar, whose
 * popups store countryId or smartSort and then call onRefresh. It also sets up the image loaders
 * and a SimpleAdapter over dataList, and hands the grid, adapter and dataList to a
 * SmartGridLoadMoreView. getData builds the request for one page from the current filter fields
 * and also fills videoPathList and atUserNames from each row. The country popup reads countryList
 * from the host activity, so the view depends on that activity and on its country request having
 * returned.
 */
package com.lorrorix.kingsuper.activity.org.allService;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryDetailActivity;
import com.lorrorix.kingsuper.activity.defaultPageView.BaseVideoView;
import com.lorrorix.kingsuper.activity.org.view.OrgConditionView;
import com.lorrorix.kingsuper.activity.org.view.condition.BarConditionView;
import com.lorrorix.kingsuper.activity.org.view.condition.OnConditionListener;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.CoordGridView;
import com.lorrorix.kingsuper.view.SmartGridLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiaryView extends BaseVideoView {

    OrgConditionView conditionView;
    CoordGridView gridView;
    SmartGridLoadMoreView loadMoreView;
    SimpleAdapter adapter;
    /**
     * Shared by reference with the adapter and loadMoreView; getView reads rows from it by
     * position, so rows must stay in the order the grid shows them.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    UserInfo userInfo;
    User user;
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo = null;
    int screenWidth = 0;
    int dp10 = 0;
    BaseActivity baseActivity;
    public String countryId;
    public String schoolId;
    List<Map<String, String>> schoolList = new ArrayList<>();
    public String smartSort = ""; // 智能排序1:按最新日记 2:按最新回复 3:按最热日记

    private SmartRefreshLayout refreshLayout;

    /**
     * Cleared only when page 0 is fetched, and appended to on every later page, so it holds the
     * videos of all pages loaded since the last reload.
     */
    List<String> videoPathList = new ArrayList<>(); // 视频文件路径列表
    /**
     * getData never clears this map, so names from earlier loads stay; a later row with the same
     * user id overwrites the nickname.
     */
    Map<String, String> atUserNames = new HashMap<>(); // 保存所有用户id对应的用户昵称 @用户时用到

    public DiaryView(Context context) {
        super(context);
        // Only this constructor sets baseActivity, which onCreate and the adapter use; the cast
        // throws if the context is not a BaseActivity.
        baseActivity = (BaseActivity) context;
    }

    public DiaryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DiaryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater.from(getContext()).inflate(R.layout.org_all_service_diary_list, this);

        conditionView = findViewById(R.id.conditionView);
        // Index 0 of the bar opens the country popup and index 1 opens the sort popup;
        // getPopContent chooses the popup from this index.
        conditionView.initBarItems(new String[]{"国家", "智能排序"});
        conditionView.setOnConditionListener(new OnConditionListener() {
            @Override
            public View getPopContent(int position) {
                if(position == 0) { // 国家
                    BarConditionView barConditionView = new BarConditionView(baseActivity);
                    // Reads countryList from the host activity on each open, so a popup opened
                    // before the activity's country request returns has an empty list.
                    barConditionView.initItems( ((OrgAllServiceActivity)baseActivity).countryList, "id", "name", "", new BarConditionView.OnItemSelectListener() {
                        @Override
                        public void onSelected(String itemId, int position) {
                            countryId = itemId;
                            // The reload starts before the school lookup below returns; that
                            // lookup only updates schoolList, while getData sends schoolId.
                            onRefresh();
                            Map<String,String> requestMap = new HashMap<>();
                            requestMap.put("schoolArea" , itemId);
                            // Looks up the schools of the chosen country by sending its id as
                            // schoolArea, and keeps the result in schoolList.
                            HttpUtil.doPost("apiSchool/findSchool", requestMap, new OnHttpResultListener() {
                                @Override
                                public void onResult(ActionResult result) {
                                    if(result.isSuccess()) {
                                        schoolList = result.getResultList();
                                    } else {
                                        showToast(result.getMessage());
                                    }
                                }
                            });
                        }
                    });
                    return barConditionView;
                }
                else if(position == 1) { // 智能排序
                    List<Map<String,String> > list = new ArrayList<>();
                    // The key of the chosen entry ("1", "2" or "3") becomes smartSort, which
                    // getData sends as sortRule.
                    list.add( ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"1", "最新日记"}) );
                    list.add( ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"2", "最新回复"}) );
                    list.add( ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"3", "最热日记"}) );
                    BarConditionView barConditionView = new BarConditionView(baseActivity);
                    barConditionView.initItems(list, "key", "value", "", new BarConditionView.OnItemSelectListener() {
                        @Override
                        public void onSelected(String itemId, int position) {
                            smartSort = itemId;
                            onRefresh();
                        }
                    });
                    return barConditionView;
                }
                else if(position == 2) {
                    List<Map<String,String> > list = new ArrayList<>();
                    list.add( ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"1", "最新日记"}) );
                    list.add( ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"2", "最新回复"}) );
                    list.add( ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"3", "最热日记"}) );
                    BarConditionView barConditionView = new BarConditionView(baseActivity);
                    barConditionView.initItems(list, "key", "value", "", new BarConditionView.OnItemSelectListener() {
                        @Override
                        public void onSelected(String itemId, int position) {
                            smartSort = itemId;
                            onRefresh();
                        }
                    });
                    return barConditionView;
                }
                // Any other index gets no popup.
                return null;
            }
        });



        screenWidth = ToolUtil.getScreentWidth(baseActivity);
        dp10 = ToolUtil.dip2px(baseActivity, 10);
        userInfo = getCurrentUserInfo();
        user = getCurrentUser();

        gridView = findViewById(R.id.gridView);

        refreshLayout = findViewById(R.id.refreshLayout);

        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);


        // SimpleAdapter binds diaryTitle and userNickName to the two text views by itself; the
        // getView override sets the rest of the row.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.app_default_page_diary_list_render,
                new String[]{"diaryTitle","userNickName"}, new int[]{R.id.txtDiaryTitle, R.id.txtNickName}){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // 这里有个参数就是position，通过这个position在你的数据源中获取数据，来显示
                convertView = super.getView(position, convertView, parent);
                // 在此可以对convertView(item布局的显示)进行在代码中的修改，一般通过convertView.findViewById(viewID),然后进行设置

                Map<String, String> map = dataList.get(position);

                setTextView(R.id.txtPraiseCount, map.get("praiseCount"), convertView);

                ImageView imgHead = convertView.findViewById(R.id.imgHead);
                // Each image goes through its own AsyncLoader, and each loader was built with its
                // own fallback drawable.
                loaderUserHead.displayImage(map.get("userImg"), imgHead);

                ImageView imgSmall = convertView.findViewById(R.id.imgSmall);
                try {
                    // smdImgs is a comma-separated list and only the first entry is used as the
                    // cover, e.g. "a.jpg,b.jpg" shows a.jpg. If the field is null the split
                    // throws and the default image is shown instead.
                    String img = map.get("smdImgs");
                    String[] ss = img.split(",");
                    loaderImage.displayImage(ss[0], imgSmall);
                } catch (Exception e) {
                    loaderImage.displayImage(null, imgSmall);
                }

                // 小封面，进入日记详情
                View contentSmall = convertView.findViewById(R.id.contentSmall);
                contentSmall.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(baseActivity, DiaryDetailActivity.class);
                        // Copies every key of the row into the intent extras, so the detail screen
                        // receives the whole row as strings.
                        for(String name : map.keySet()) {
                            intent.putExtra(name, map.get(name));
                        }
                        startActivityForResult(intent, 100);
                    }
                });

                View contentDiaryTip = convertView.findViewById(R.id.contentDiaryTip);
                contentDiaryTip.setVisibility(VISIBLE);
                TextView txtDiaryDesc = convertView.findViewById(R.id.txtDiaryDesc);
                TextView txtDiaryDesc2 = convertView.findViewById(R.id.txtDiaryDesc2);
                // When isGraduation is set, isGraduationStr is stored as empty and the label is
                // the school name followed by a space; otherwise "未知状态" follows the school name.
                // For schoolName "X" and diaryCount "15" the two texts are "X " and "| 15篇日记".
                if(ToolUtil.stringNotNull(map.get("isGraduation"))) {
                    // 日记：学校 是否毕业 | 15篇日记
                    map.put("isGraduationStr", "");
                    txtDiaryDesc.setText(map.get("schoolName")+ map.get("isGraduationStr") + " ");
                    txtDiaryDesc2.setText("| " + map.get("diaryCount") + "篇日记");
                }
                else {
                    txtDiaryDesc.setText(map.get("schoolName")+ "未知状态 ");
                    txtDiaryDesc2.setText("| " + map.get("diaryCount") + "篇日记");
                }


                return convertView;
            }
        };

        // The load-more helper is given this view, the grid, the adapter and the shared dataList;
        // init then attaches it to refreshLayout for pull-to-refresh and paging.
        loadMoreView = new SmartGridLoadMoreView(this, baseActivity, gridView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public void onRefresh() {
        // Does nothing until onCreate has built loadMoreView.
        if(loadMoreView != null) {
            loadMoreView.reload();
        }
    }

    /**
     * Toggles following the row's author: "1" in isFocusOn means followed and leads to the cancel
     * call, while any other value, null included, leads to the follow call. On success the row map
     * is changed in place and the adapter is notified, so the grid redraws from the same map.
     */
    private void guanzhu(Map<String, String> map) {
        if(map.get("isFocusOn") != null && map.get("isFocusOn").equals("1")){
            // 已关注，需要取消关注
            Map<String,String> requestMap = new HashMap<>();
            requestMap.put("ffUserId",  map.get("userId"));
            requestMap.put("userId",  getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/cancelFocusFan", requestMap, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if(result.isSuccess()) {
                        showToast("已取消关注");
                        map.put("isFocusOn", "0");
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        }
        else { // 关注
            Map<String,String> requestMap = new HashMap<>();
            requestMap.put("ffUserId",  map.get("userId"));
            requestMap.put("userId",  getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/saveFocusFan", requestMap, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if(result.isSuccess()) {
                        showToast("关注成功");
                        map.put("isFocusOn", "1");
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        }
    }


    @Override
    public void notifyDataSet() {
        super.notifyDataSet();

        // Shows either the grid or the no-result view depending on whether dataList has rows; any
        // exception, such as views not yet inflated, is caught and ignored.
        try {
            if(dataList.size() > 0) {
                gridView.setVisibility(VISIBLE);
                findViewById(R.id.contentNoResult).setVisibility(GONE);
            } else {
                gridView.setVisibility(GONE);
                findViewById(R.id.contentNoResult).setVisibility(VISIBLE);
            }
        } catch (Exception e) {}
    }

    @Override
    public List getData(int doPage) {

        try {
            Map<String, String> map = new HashMap<>();
            map.put("pageSize", SysConstant.PAGE_LIMIT);
            map.put("pageNum", "" + (doPage+1));
            map.put("userId",  getCurrentUserId());
            map.put("countryId",   countryId);
            map.put("schoolId",   schoolId);
            map.put("sortRule",   smartSort);


            ActionResult result = HttpUtil.doPost("apiDiary/findAllDiaryList", map);
            // A new first page resets the data count to 999999 and clears the collected video
            // paths.
            if(doPage == 0) {
                loadMoreView.setDataCount(999999);
                videoPathList.clear();
            }

            // 获取所有@用户列表 给用户进行评论时提供@界面
            // 获取所有@用户的昵称 | 给列表渲染时，@的文本高亮展示
            if(result.getResultList() != null && result.getResultList().size() > 0) {
                for(Map<String,String> tempMap : result.getResultList()) {
                    if(ToolUtil.stringNotNull(tempMap.get("smdVideo"))) {
                        videoPathList.add(tempMap.get("smdVideo"));
                    }
                    // Parses the row's at-user list from JSON, records each id and nickname in
                    // atUserNames, and joins the ids with commas. For ids 7 and 9 the loop builds
                    // "7,9," and the substring step cuts it to "7,9"; with no users atUserIds
                    // stays "".
                    List<Map<String,String>> atUserList = ToolUtil.jsonToList(tempMap.get("atUserVoList"));
                    String atUserIds = "";
                    if(atUserList != null && atUserList.size() > 0) {
                        for(int i=0; i<atUserList.size();i++) {
                            atUserNames.put(atUserList.get(i).get("userId"), atUserList.get(i).get("userNickName"));
                            atUserIds += atUserList.get(i).get("userId") + ",";
                        }
                        atUserIds = atUserIds.substring(0, atUserIds.length()-1);
                    }
                    tempMap.put("atUserIds", atUserIds);
                }
            }
            // Returns the server list as it is, with the atUserIds key added to each row.
            return result.getResultList();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception during the request or parsing gives an empty page.
        return new ArrayList();
    }
}
