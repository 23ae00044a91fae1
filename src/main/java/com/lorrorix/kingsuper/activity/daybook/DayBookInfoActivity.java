/*
 * Shows one diary book: a header with the owner's profile, follow state and filter buttons, above
 * a paged list of the book's diaries with video or image previews, a linked product, likes and
 * comments. onCreate builds the row adapter and the header. It fills the header first from the
 * launching intent's data, then again once the server returns the book, and hands the list,
 * adapter and dataList to a SmartLoadMoreView. Pages are fetched in getData, which sends the
 * current order, date and video filters; the toggle and calendar handlers change those fields and
 * then reload or refresh the list. Row taps open other screens and register broadcast listeners
 * that write changed values back into the row map and redraw the list.
 */
package com.lorrorix.kingsuper.activity.daybook;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryAddActivity;
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryDetailActivity;
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryInfoActivity;
import com.lorrorix.kingsuper.activity.daybook.view.CalendarPop;
import com.lorrorix.kingsuper.activity.daybook.view.DayBookInfoRightPop;
import com.lorrorix.kingsuper.activity.defaultPageView.ImageContainer;
import com.lorrorix.kingsuper.activity.org.product.OrgGoodsInfoActivity;
import com.lorrorix.kingsuper.activity.org.productActivity.ProductActivityInfoActivity;
import com.lorrorix.kingsuper.activity.org.sportUser.OrgSportUserShopInfoActivity;
import com.lorrorix.kingsuper.activity.org.util.ZiXunUtil;
import com.lorrorix.kingsuper.model.Product;
import com.lorrorix.kingsuper.model.SportUser;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.OnReceiveListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.ZanUtil;
import com.lorrorix.kingsuper.util.ZuJiUtil;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.JCView;
import com.lorrorix.kingsuper.view.PingInputView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DayBookInfoActivity extends BaseActivity {
    /**
     * Row maps shared by the adapter and loadMoreView; each map is both what a row displays and
     * the state changed in place by the like, comment and broadcast callbacks.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    CustListView listView;
    SimpleAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    public SmartLoadMoreView loadMoreView;
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    View headView;
    /**
     * Used to number rows in getData; stays 0 until a numeric diaryCount is parsed from the intent
     * extra or from the book data.
     */
    int totalDiary = 0;
    /**
     * Replaced as a whole when the server returns the book, so handlers that read this field at
     * click time see the newest copy.
     */
    Map<String, String> data = null;//日记本数据
    /**
     * Set once in onCreate from the screen width and passed to every row's ImageContainer.
     */
    int imageWidth = 0;
    int schoolNameWidth = 0;
    AsyncLoader loaderVideo = null;
    View noDataView = null;
    int firstVisible = 0;
    int visibleCount = 0;
    int totalCount = 0;//listview的条目的总数
    ImageView btnCalendar;
    /**
     * Filter state that getData sends with each page request: currentDate as "date" (empty until a
     * calendar date is picked), videoFlag as "videoFlag" and order as "asc".
     */
    String currentDate = "";
    /**
     * Holds the latest calendar popup so its date listener can hide it.
     */
    CalendarPop pop = null;
    String videoFlag = "false";
    String order = "2";
    Button btnTime;
    Button btnVideo;
    AsyncLoader loaderSportUser;

        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
                // Integer division runs before the multiplication, so a 1080 px wide screen gives
                // 1080/7 = 154, then 154*3 = 462 px as the school name's maximum width.
                schoolNameWidth = ToolUtil.getScreentWidth(DayBookInfoActivity.this)/7*3;
                // Images get the screen width less 60dp of margin; on 1080 px at density 3 that is
                // 1080 - 180 = 900 px.
                imageWidth = ToolUtil.getScreentWidth(this)- ToolUtil.dip2px(this,60);
                //添加足迹
                data = getIntentData();
                // The footprint entry is recorded from the intent's book data, before the server
                // copy replaces data.
                ZuJiUtil.insert(DayBookInfoActivity.this,data);
                // Must come before the findViewById calls below and before initHeadView, which
                // looks up views in this layout.
                setContentView(R.layout.day_book_info);
                try {
                    // A missing or non-numeric extra is ignored and leaves totalDiary at 0;
                    // initHeadView tries again from the book data.
                    totalDiary = Integer.parseInt(getIntent().getStringExtra("diaryCount"));
                }catch (Exception e){

                }
                // Each loader has its own placeholder drawable: one for the owner's head, one for
                // diary images, one for video thumbnails and one for product logos.
                loaderUserHead = new AsyncLoader(this,R.drawable.user_head_normal,true);

                loaderImage = new AsyncLoader(this,R.drawable.default_image_01,false);

                loaderVideo = new AsyncLoader(this,R.drawable.bg_video3,false);

                loaderSportUser = new AsyncLoader(this,R.drawable.default_image_sport_user,false);

                // Inflated with no parent; its filter buttons are looked up here and initHeadView
                // fills in its text and avatar.
                headView = LayoutInflater.from(DayBookInfoActivity.this).inflate(R.layout.day_book_info_head_view,null);

                btnVideo = headView.findViewById(R.id.btnVideo);
                btnTime = headView.findViewById(R.id.btnTime);
                btnCalendar = headView.findViewById(R.id.btnCalendar);

                listView = (CustListView)findViewById(R.id.listView);
                refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
                refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                    @Override
                    public void onRefresh(RefreshLayout refreshLayout) {
                        // loadMoreView is only assigned further down in onCreate; the listener
                        // reads the field when a pull happens.
                        loadMoreView.reload();
                    }
                });
                // SimpleAdapter binds only these four keys; getView fills the remaining row views
                // from the same map, including diaryIndex, diaryDayIndex, firstTitle and
                // isGraduationStr, which getData adds to each row.
                adapter = new SimpleAdapter(this, dataList, R.layout.day_book_info_list_render,
                        new String[]{"diaryTitle","userNickName","schoolName","isGraduationStr"},
                        new int[]{R.id.txtDiaryTitle,R.id.txtNickName,R.id.txtSchoolName,R.id.txtIsGraduation}){
                    @Override
                    public View getView(int index, View convertView, ViewGroup parent) {
                        View view = super.getView(index, convertView, parent);
                        final Map<String,String> map = dataList.get(index);

                        // Row views are recycled, so each visibility is reset before this row's
                        // own case is applied; otherwise a divider hidden or a preview shown for
                        // one row would carry over to the next.
                        view.findViewById(R.id.split1).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.split2).setVisibility(View.VISIBLE);

                        // In a three-row list, row 0 hides its upper divider, row 2 its lower one
                        // and row 1 keeps both; a single row hides both.
                        if(index==0){//第一条隐藏split1
                            view.findViewById(R.id.split1).setVisibility(View.INVISIBLE);
                        }
                        if(index==dataList.size()-1){//最后一条隐藏split2
                            view.findViewById(R.id.split2).setVisibility(View.INVISIBLE);
                        }

                        setTextView(R.id.txtDiaryIndex,map.get("diaryIndex"),view);

                        setTextView(R.id.txtDiaryDayIndex,map.get("diaryDayIndex"),view);

                        setTextView(R.id.txtFirstTitle,map.get("firstTitle"),view);

                        view.findViewById(R.id.txtFirstTitle).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Every key of the row map is copied into the DiaryDetailActivity
                                // extras, along with isBack.
                                Iterator<String> iterator = map.keySet().iterator();
                                Intent intent = new Intent(DayBookInfoActivity.this,DiaryDetailActivity.class);
                                while (iterator.hasNext()){
                                    String key = iterator.next();
                                    intent.putExtra(key,map.get(key));
                                }
                                intent.putExtra("isBack",true);
                                startActivity(intent);
                            }
                        });

                        ((TextView)view.findViewById(R.id.txtSchoolName)).setMaxWidth(schoolNameWidth);

                        setTextView(R.id.txtViewCount,map.get("readCount"),view);

                        setTextView(R.id.txtPraiseCount,map.get("praiseCount"),view);

                        setTextView(R.id.txtCommentsCount,map.get("commentsCount"),view);

                        // Comma-separated image paths, used only when the row has no main image.
                        final String smdImgs = map.get("smdImgs");

                        JCView jcView = (JCView) view.findViewById(R.id.jcView);

                        ImageContainer imageContainer = (ImageContainer)view.findViewById(R.id.imageContainer);

                        imageContainer.setVisibility(View.GONE);
                        jcView.setVisibility(View.GONE);

                        // The video player is used when the row has an smdVideo and smdMainImg is
                        // empty or contains "APP_King"; otherwise the image container is used, and
                        // it stays hidden if neither smdMainImg nor smdImgs has content.
                        if(ToolUtil.stringNotNull(map.get("smdVideo")) && (ToolUtil.stringIsNull(map.get("smdMainImg"))||map.get("smdMainImg").contains("APP_King")) ){
                            jcView.setVisibility(View.VISIBLE);
                            jcView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(DayBookInfoActivity.this, DiaryInfoActivity.class);
                                    // If building an extra throws, that extra is skipped and the
                                    // screen still opens.
                                    try {
                                        intent.putExtra("currentPath", map.get("smdVideo"));
                                    } catch (Exception e) {
                                    }
                                    try {
                                        intent.putExtra("smdId", map.get("smdId"));
                                        intent.putExtra("daybookId", getIntent().getStringExtra("daybookId"));
                                    }catch (Exception e){

                                    }
                                    startActivity(intent);
                                    // The listener wraps the same row map. onChange pairs keys[i]
                                    // with values[i] and redraws the list, so values changed on
                                    // the diary screen show up here; values must be at least as
                                    // long as keys.
                                    putSysBroadcast(intent, new OnReceiveListener(dataList.get(index)) {
                                        @Override
                                        public void onChange(String[] keys, String[] values) {
                                            for(int i=0;i<keys.length;i++){
                                                map.put(keys[i],values[i]);
                                            }
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            });
                            // The play URL is the server prefix plus the smdVideo path, and the
                            // thumbnail comes from smdVideoCover, which getData derives for rows
                            // that have a video.
                            jcView.setUp(SysConstant.SERVER_URL_SHOW_IMAGE+map.get("smdVideo"),"");
                            loaderVideo.displayImage(map.get("smdVideoCover"),jcView.thumbImageView);
                        }else{
                            imageContainer.setScreenWdith(imageWidth);
                            imageContainer.setOnImageClickListener(new ImageContainer.OnImageClickListener() {
                                @Override
                                public void onImgageClick(int imageIndex) {
                                    Intent intent = new Intent(DayBookInfoActivity.this, DiaryInfoActivity.class);
                                    try {
                                        // imageIndex picks an entry from the comma-split smdImgs;
                                        // a null list or an index past its end throws, so
                                        // DiaryInfoActivity opens with no currentPath.
                                        intent.putExtra("currentPath", map.get("smdImgs").split(",")[imageIndex]);
                                    } catch (Exception e) {
                                    }
                                    try {
                                        intent.putExtra("smdId", map.get("smdId"));
                                        intent.putExtra("daybookId", getIntent().getStringExtra("daybookId"));
                                    }catch (Exception e){
                                    }
                                    startActivity(intent);
                                    putSysBroadcast(intent, new OnReceiveListener(dataList.get(index)) {
                                        @Override
                                        public void onChange(String[] keys, String[] values) {
                                            for(int i=0;i<keys.length;i++){
                                                map.put(keys[i],values[i]);
                                            }
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            });
                            // The main image takes precedence: only it is shown, even when smdImgs
                            // also has entries. In both cases smdType is set to "44" on the row
                            // map before the map is handed to the container.
                            if(ToolUtil.stringNotNull(map.get("smdMainImg"))){
                                imageContainer.setVisibility(View.VISIBLE);
                                map.put("smdType","44");
                                imageContainer.refresh(loaderImage,new String[]{map.get("smdMainImg")},map);
                            }else{
                                if(smdImgs!=null&&smdImgs.length()>0) {
                                    imageContainer.setVisibility(View.VISIBLE);
                                    map.put("smdType","44");
                                    imageContainer.refresh(loaderImage, smdImgs.split(","), map);
                                }
                            }
                        }
                        //产品相关控件
                        view.findViewById(R.id.contentProduct).setVisibility(View.GONE);
                        // productVo holds JSON text; the product block shows only if it parses to
                        // a non-empty map. counselorId is copied in from the row, and both views
                        // are tagged with this one map, which toProductInfo and toZiXun read back
                        // from the clicked view's tag.
                        Map<String,String> productVo = ToolUtil.jsonToMap(map.get("productVo"));
                        if(productVo!=null&&productVo.size()>0){
                            productVo.put("counselorId",map.get("counselorId"));
                            view.findViewById(R.id.contentZiXun).setTag(productVo);
                            view.findViewById(R.id.contentProduct).setTag(productVo);
                            view.findViewById(R.id.contentProduct).setVisibility(View.VISIBLE);
                            setTextView(R.id.txtProductTitle,productVo.get("title"),view);
                            setTextView(R.id.txtOrgName,productVo.get("askUserName")+" | "+productVo.get("organName"),view);
                            setTextView(R.id.txtPrice,"￥"+ToolUtil.getMoneyName(productVo.get("price")),view);
                            ImageView imgLogo = (ImageView)view.findViewById(R.id.imgLogo);
                            loaderSportUser.displayImage(productVo.get("logo"),imgLogo);
                            // For a sport user's product, txtOrgName is overwritten with the
                            // service time per session, and the user name moves to
                            // txtSportUserName.
                            if(ToolUtil.stringNotNull(productVo.get("sportUserId"))){
                                setTextView(R.id.txtOrgName,ToolUtil.getTimeNameByS(productVo.get("serviceTime"))+"/次",view);
                                setTextView(R.id.txtSportUserName,productVo.get("askUserName"),view);
                            }
                        }

                        view.findViewById(R.id.imgJianTou).setVisibility(View.GONE);

                        // The row menu arrow is shown only when the current user owns the book; on
                        // the first draw data may still be the intent's copy.
                        if(data!=null&&data.get("userId")!=null&&getCurrentUserId().equals(data.get("userId"))){
                            view.findViewById(R.id.imgJianTou).setVisibility(View.VISIBLE);
                        }


                        view.findViewById(R.id.imgJianTou).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //打开右侧弹窗
                                DayBookInfoRightPop pop = new DayBookInfoRightPop(DayBookInfoActivity.this,map);
                                // The popup receives the row map itself, not a copy.
                                pop.show(view);
                            }
                        });

                        view.findViewById(R.id.contentPing2).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The comment area opens the comment input for this row.
                                showPing(map);
                            }
                        });


                        ImageView imgZan = (ImageView)view.findViewById(R.id.imgZan);
                        // Only "1" shows the liked icon; any other value, or a missing one, shows
                        // the not-liked icon.
                        if(map.get("isPraise")!=null && map.get("isPraise").equals("1")){
                            imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
                        }else{
                            imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
                        }

                        view.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //文章赞
                                ZanUtil.doPraise(DayBookInfoActivity.this,map.get("smdId"), map.get("isPraise"), new ZanUtil.OnResultListener() {
                                    @Override
                                    public void onResult(boolean flag) {
                                        // On success the local state flips to match: a liked row
                                        // becomes "0" with praiseCount minus one, any other
                                        // becomes "1" with praiseCount plus one, and a non-numeric
                                        // count is left as it was. On failure a toast is shown and
                                        // the row is unchanged.
                                        if(flag) {
                                            if (map.get("isPraise").equals("1")) {
                                                map.put("isPraise","0");
                                                try {
                                                    map.put("praiseCount", "" + (Integer.parseInt(map.get("praiseCount")) - 1));
                                                }catch (Exception ex){

                                                }
                                            } else {
                                                map.put("isPraise","1");
                                                try {
                                                    map.put("praiseCount", "" + (Integer.parseInt(map.get("praiseCount")) + 1));
                                                }catch (Exception ex){

                                                }
                                            }
                                            adapter.notifyDataSetChanged();
                                        }else{
                                            showToast("操作失败");
                                        }
                                    }
                                });
                            }
                        });

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A tap elsewhere on the row opens the diary with an empty
                                // currentPath, unlike the image tap, which names a picture.
                                Intent intent = new Intent(DayBookInfoActivity.this, DiaryInfoActivity.class);
                                try {
                                    intent.putExtra("currentPath","");
                                    intent.putExtra("smdId", map.get("smdId"));
                                    intent.putExtra("daybookId", getIntent().getStringExtra("daybookId"));
                                }catch (Exception e){

                                }
                                startActivity(intent);
                                putSysBroadcast(intent, new OnReceiveListener(dataList.get(index)) {
                                    @Override
                                    public void onChange(String[] keys, String[] values) {
                                        for(int i=0;i<keys.length;i++){
                                            map.put(keys[i],values[i]);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        });
                        return view;
                    }
                };
                // The header takes list position 0, so while the list is at the top the children
                // scanned by autoPlayVideo include it.
                listView.addHeaderView(headView);
                // loadMoreView shares dataList and the adapter with this activity; noDataView is
                // set as its empty view, and notifyDataSet switches its no-result block on and
                // off.
                loadMoreView = new SmartLoadMoreView(this, listView, adapter, dataList);
                noDataView = getLayoutInflater().inflate(R.layout.day_book_info_no_data,null);
                loadMoreView.setNoDataView(noDataView);
                loadMoreView.init(refreshLayout);
                // This first header fill uses the intent's data, so the header is filled before
                // the request below returns.
                initHeadView();
                //加载日记本数据
                Map<String,String> param = new HashMap<>();
                param.put("daybookId",getIntent().getStringExtra("daybookId"));
                param.put("userId",getCurrentUserId());
                // On success data is replaced by the server's daybookVo and the header is redrawn;
                // on failure the intent's data is kept and the message is shown. Rows already
                // loaded keep the schoolName copied in when they were fetched.
                HttpUtil.doPost("apiDaybook/selectDaybookByDaybookId", param, new OnHttpResultListener() {
                    @Override
                    public void onResult(ActionResult actionResult) {
                        if(actionResult.isSuccess()){
                            data = ToolUtil.jsonToMap(actionResult.getMapList().get("daybookVo"));
                            initHeadView();
                        }else{
                            showToast(actionResult.getMessage());
                        }
                    }
                });
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int i) {
                        // Scroll state 0 is AbsListView.OnScrollListener.SCROLL_STATE_IDLE, so
                        // autoplay is checked only once scrolling stops.
                        if(i==0){//闲置状态滑动
                            autoPlayVideo(absListView);
                        }
                    }

                    @Override
                    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                        //获取屏幕的第一条的position,也就是上边的隐藏的条目
                        firstVisible = i;
                        //获取屏幕可见的listView有几个条目,包含下边没显示完整的那一个条目,假如有4条,就会显示5条
                        visibleCount = i1;
                        //获取列表总共有多少条条目
                        totalCount = i2;
                    }
                });
    }

    /**
     * Reads the product map from the tapped view's tag. A product with a sportUserId opens that
     * user's shop. Otherwise productType 2 opens the activity screen with the raw map, and any
     * other type opens the goods screen with product.toMap().
     */
    public void toProductInfo(View view){
        Map<String,String> map =  (Map<String, String>) view.getTag();
        Product product = new Product(map);
        if(ToolUtil.stringNotNull(product.getSportUserId())){
            OrgSportUserShopInfoActivity.start(this,product.getSportUserId());
        }else{
            if(product.getProductType()==2){//活动
                ProductActivityInfoActivity.start(DayBookInfoActivity.this,product.getProductId(),map);
            }else{
                OrgGoodsInfoActivity.start(DayBookInfoActivity.this,product.getProductId(),product.toMap());
            }
        }
    }

    /**
     * Opens a private chat about the tagged product. The contact is chosen the same way as in
     * toProductInfo: a sportUserId goes to that sport user, otherwise to the product's counselor.
     */
    public void toZiXun(View view){
        Map<String,String> map =  (Map<String, String>) view.getTag();
        Product product = new Product(map);
        if(ToolUtil.stringNotNull(product.getSportUserId())){
            Map<String,String> param = new HashMap<>();
            param.put("sportUserId",product.getSportUserId());
            param.put("userId",getCurrentUserId());
            HttpUtil.doPost("apiSportUser/selectSportUserInfo", param, new OnHttpResultListener("正在获取达人信息...") {
                @Override
                public void onResult(ActionResult actionResult) {
                    if(actionResult.isSuccess()){
                        SportUser sportUser = new SportUser(actionResult.getMapList());
                        // The chat goes to the user id and real name from the server's sport user
                        // record; the consult footprint is keyed by sportUserId with type "3".
                        RongIM.getInstance().startPrivateChat(DayBookInfoActivity.this,sportUser.getUserId(),sportUser.getRealName());
                        //插入咨询足迹
                        ZiXunUtil.insert(sportUser.getSportUserId(),"3");
                    }else{
                        showToast(actionResult.getMessage());
                    }
                }
            });
        }else{
            Map<String,String> param = new HashMap<>();
            param.put("counselorId",product.getCounselorId());
            param.put("userId",getCurrentUserId());
            HttpUtil.doPost("apiCounselor/getCounselorDetails", param, new OnHttpResultListener("正在获取顾问信息...") {
                @Override
                public void onResult(ActionResult actionResult) {
                    if(actionResult.isSuccess()){
                        // The chat id is the product's counselorId and the display name comes from
                        // the response; the footprint uses type "2".
                        RongIM.getInstance().startPrivateChat(DayBookInfoActivity.this, product.getCounselorId(), actionResult.getMapList().get("counselorName"));
                        //插入咨询足迹
                        ZiXunUtil.insert(product.getCounselorId(),"2");
                    }else{
                        showToast(actionResult.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Opens the comment input for one row; a posted comment only raises that row's local
     * commentsCount, and a non-numeric count is left unchanged.
     */
    private void showPing(final Map<String, String> map) {
        new PingInputView(DayBookInfoActivity.this, map, map.get("smdId"), new PingInputView.OnPingListener() {
            @Override
            public void onResult(String data, Map<String, String> pingMap) {
                try {
                    map.put("commentsCount",""+(Integer.parseInt(map.get("commentsCount"))+1));

                }catch (Exception e){

                }
                adapter.notifyDataSetChanged();//只刷新评论数量
            }
        }).show(false);
    }





    /**
     * Every key of the current book data becomes an extra, plus orderData passed through from this
     * screen's intent. The result arrives in onActivityResult, which does not check request code
     * 100.
     */
    public void toAddDiary(View view) {//跳转到创建日记
        Intent intent = new Intent(this, DiaryAddActivity.class);
        Iterator<String> iterator = data.keySet().iterator();
        while (iterator.hasNext()){
            String key = iterator.next();
            intent.putExtra(key,data.get(key));
        }
        intent.putExtra("orderData",getIntent().getStringExtra("orderData"));
        startActivityForResult(intent,100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked. Either code, from any activity started for a result, counts
        // as a new diary: the list is refreshed and DiaryAddActivity.RESULT_CODE_ADD_SUCCESS is
        // passed on to this screen's caller.
        if (resultCode == DiaryAddActivity.RESULT_CODE_ADD_SUCCESS||resultCode==DayBookUpdateActivity.RESULT_CODE_UPDATE_SUCCESS) {//日记添加成功
            setResult(DiaryAddActivity.RESULT_CODE_ADD_SUCCESS);
            // refresh reloads the rows; the header, including totalDiary, is not fetched again
            // here.
            loadMoreView.refresh();
        }
    }

    /**
     * Starts the first video player whose top edge lies inside a band of the screen and releases
     * all players when none does. Integer division applies: on a 1920 px tall screen topLimit is
     * 240 and bottomLimit is 1920/7 = 274, times 5 = 1370, so a player whose top is at y 600
     * qualifies.
     */
    private void autoPlayVideo(AbsListView view) {
        int screentHeight = ToolUtil.getScreentHeight(this);
        int topLimit = screentHeight/8;//上边界
        int bottomLimit = screentHeight/7*5;//下边界
        // Scans visibleCount children from the last scroll callback; children with no visible
        // jcView, such as image rows or the header, are skipped, and the first match ends the
        // scan.
        for(int i=0;i<visibleCount;i++){
            if(view!=null&&view.getChildAt(i)!=null&&view.getChildAt(i).findViewById(R.id.jcView)!=null&&view.getChildAt(i).findViewById(R.id.jcView).getVisibility()==View.VISIBLE){
                JCView jcView = (JCView) view.getChildAt(i).findViewById(R.id.jcView);
                int local[] = new int[2];
                jcView.getLocationOnScreen(local);
                //第一个出现在listview显示的区域的位置为准
                if(local[1]>topLimit&&local[1]<bottomLimit){
                    // Only states 0 or 7 trigger a simulated tap on the start button; a player in
                    // any other state is left as it is. The return skips the release below, so a
                    // player inside the band keeps running.
                    if(jcView.state==0 || jcView.state==7){
                        jcView.startButton.performClick();
                    }
                    return;
                }
            }
        }
        // Reached when no visible player's top lies strictly between the limits.
        JCView.releaseAllVideos();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs the same check on return to the screen, so a player in the band can start or other
        // players are released.
        autoPlayVideo(listView);
    }


    /**
     * Fills the header and page controls from data, so it must run after setContentView and after
     * headView is inflated.
     */
    private void initHeadView() {
        try {
            // A missing or non-numeric diaryCount keeps the previous totalDiary, which getData
            // uses for row numbers.
            totalDiary = Integer.parseInt(data.get("diaryCount"));
        }catch (Exception e){

        }
        setTextView(R.id.txtUserNickName,data.get("userNickName"),headView);
        ImageView imgHead = (ImageView) headView.findViewById(R.id.imgHead);
        loaderUserHead.displayImage(data.get("userImg"),imgHead);
        // Shows the creation date formatted as yyyy-MM-dd followed by the diary total.
        setTextView(R.id.txtDesc,ToolUtil.getTime("yyyy-MM-dd",data.get("createTime"))+"创建 | 共"+(totalDiary)+"篇日记",headView);
        setTextView(R.id.txtSchoolName,data.get("schoolName"),headView);
        setTextView(R.id.txtTitle,data.get("userNickName")+"的日记");

        // The write-diary entry is shown only when the book's userId equals the current user.
        if(ToolUtil.stringNotNull(data.get("userId")) && data.get("userId").equals(getCurrentUserId())){//显示写日记按钮
            findViewById(R.id.contentAdd).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.contentAdd).setVisibility(View.GONE);
        }
        // Both follow buttons are hidden first, so exactly one is shown afterwards: the followed
        // one only for isFocus "1".
        findViewById(R.id.btnGuanZhuYes).setVisibility(View.GONE);
        findViewById(R.id.btnGuanZhuNo).setVisibility(View.GONE);

        if(ToolUtil.stringNotNull(data.get("isFocus")) && data.get("isFocus").equals("1")){
            findViewById(R.id.btnGuanZhuYes).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.btnGuanZhuNo).setVisibility(View.VISIBLE);
        }
    }

    public void guanzhu(View view) {
        guanzhu(data.get("userId"));
    }

    /**
     * The endpoint is chosen from the local isFocus value: "1" cancels the follow and anything
     * else saves one. The local flag changes and the header redraws only on success; on failure
     * the server's message is shown and nothing else changes.
     */
    private void guanzhu(final String userId){
        if(data.get("isFocus") != null && data.get("isFocus").equals("1")) {
            Map<String,String> param = new HashMap<>();
            param.put("ffUserId",userId);
            param.put("userId",getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/cancelFocusFan", param, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult actionResult) {
                    if(actionResult.isSuccess()){
                        showToast("已取消关注");
                        data.put("isFocus","0");
                        initHeadView();
                    }else{
                        showToast(actionResult.getMessage());
                    }
                }
            });
        }else{
            Map<String,String> param = new HashMap<>();
            param.put("ffUserId",userId);
            param.put("userId",getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/saveFocusFan", param, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult actionResult) {
                    if(actionResult.isSuccess()){
                        showToast("关注成功");
                        data.put("isFocus","1");
                        initHeadView();
                    }else{
                        showToast(actionResult.getMessage());
                    }
                }
            });
        }
    }

    public void showCalendar(View view) {
        // The popup gets the book data. A picked date string is stored in currentDate, which
        // getData then sends as "date"; the popup is hidden and the list refreshed.
        pop = new CalendarPop(DayBookInfoActivity.this, data, new CalendarPop.OnDateSetListener() {
            @Override
            public void onDateSet(int year, int month, int dayOfMonth, String dateStr, Date date) {
                currentDate = dateStr;//设置时间
                pop.hide();
                loadMoreView.refresh();
            }
        });
        pop.show(view);
    }

    public void selectVideo(View view) {
        Button button = (Button) view;
        // Toggles videoFlag between the strings "false" and "true", styles the tapped button blue
        // for "true" and gray for "false", and reloads the list so getData sends the new flag.
        if(videoFlag.equals("false")){
            videoFlag = "true";
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_blue_corner_15dp_normal));
            button.setTextColor(getResources().getColor(R.color.white));
        }else{
            videoFlag = "false";
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gray_corner_15dp_normal_daybook_info_head_view));
            button.setTextColor(getResources().getColor(R.color.black_text));
        }
        loadMoreView.reload();
    }

    public void setOrder(View view) {
        Button button = (Button) view;
        // Toggles order between "2" and "1". With "1" the tapped button turns blue and btnTime
        // reads 时间倒序 (reverse time order); with "2" it turns gray and reads 时间正序 (time order). The
        // list then reloads with order sent as "asc".
        if(order.equals("2")){
            order = "1";
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_blue_corner_15dp_normal));
            button.setTextColor(getResources().getColor(R.color.white));
            btnTime.setText("时间倒序");
        }else{
            order = "2";
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gray_corner_15dp_normal_daybook_info_head_view));
            button.setTextColor(getResources().getColor(R.color.black_text));
            btnTime.setText("时间正序");
        }
        loadMoreView.reload();
    }

    @Override
    public void notifyDataSet() {
        if(dataList!=null&&dataList.size()>0){
            noDataView.findViewById(R.id.contentNoResult).setVisibility(View.GONE);
        }else{//显示查询为空
            noDataView.findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public List getData(int pageIndex) {
        try {
            Map<String,String> param = new HashMap<>();
            param.put("pageSize", SysConstant.PAGE_LIMIT);
            param.put("pageNum",""+(pageIndex+1));
            param.put("daybookId",getIntent().getStringExtra("daybookId"));
            param.put("userId",getCurrentUserId());
            param.put("asc",order);
            param.put("date",currentDate);
            param.put("videoFlag",videoFlag);
            ActionResult actionResult = HttpUtil.doPost("apiDiary/selectDiaryByDaybookId", param);
            if(pageIndex==0) {
                // Only the first page's request sets the data count, and to this fixed value.
                loadMoreView.setDataCount(999999);
            }
            // diaryIndex counts down from the book total, less the rows of the earlier pages.
            // totalDiary itself keeps the book total that initHeadView read from the daybook data.
            int diaryIndex = totalDiary - pageIndex*Integer.parseInt(SysConstant.PAGE_LIMIT);
            if(actionResult.getResultList()!=null&&actionResult.getResultList().size()>0){
                // A total not read yet (0, e.g. when opened from a diary's detail) or read before
                // a diary was added is below the rows loaded; the page then counts down to "1".
                diaryIndex = Math.max(diaryIndex, actionResult.getResultList().size());
                for(int i=0;i<actionResult.getResultList().size();i++){
                    Map<String,String> map = actionResult.getResultList().get(i);
                    // Every row gets the book's schoolName, taken from data at fetch time.
                    map.put("firstTitle", ToolUtil.getFirstTitle(map.get("diaryDetails")));
                    map.put("schoolName",data.get("schoolName"));
                    // Rows get descending positions across the book. In a book of 12, the first
                    // page's rows get "12", "11" and so on, because diaryIndex drops by one after
                    // each row.
                    map.put("diaryIndex",""+diaryIndex);
                    // The day count is taken between studyAbroadTime and createTime. A missing or
                    // non-numeric value makes parseLong throw into the outer catch, so the whole
                    // page comes back as an empty list.
                    map.put("diaryDayIndex",""+ ToolUtil.daysBetween(Long.parseLong(map.get("studyAbroadTime")), Long.parseLong(map.get("createTime"))));
                    // "2" maps to 就读 (studying), "1" to 已毕业 (graduated) and "3" to 准备入学 (about to
                    // enroll); any other value leaves isGraduationStr unset.
                    if(ToolUtil.stringNotNull(map.get("isGraduation"))){
                        if(map.get("isGraduation").equals("2")){
                            map.put("isGraduationStr","就读");
                        }
                        if(map.get("isGraduation").equals("1")){
                            map.put("isGraduationStr","已毕业");
                        }
                        if(map.get("isGraduation").equals("3")){
                            map.put("isGraduationStr","准备入学");
                        }


                    }
                    if(ToolUtil.stringNotNull(map.get("smdVideo"))) {
                        // The cover is derived from the diary text, and only for rows with a
                        // video.
                        map.put("smdVideoCover", ToolUtil.getVideoCoverBySmdContent(map.get("diaryDetails")));
                    }
                    diaryIndex = diaryIndex-1;
                }
            }
            // A null result list is returned as it is; only a thrown exception yields a new empty
            // list.
            return actionResult.getResultList();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return new ArrayList();
    }
}
