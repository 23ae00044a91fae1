/*
 * Shows a paged list of push messages for the current user, with optional image strips that open
 * the related post, and reports the loaded messages as read. onCreate hooks a SimpleAdapter over
 * dataList into SmartLoadMoreView, which pulls pages from apiPushMessage/findPushMsg through
 * getData. Each non-empty page gets formatted times, its pushMessageId values join yiduId, and
 * yiduHandler posts that list to apiPushMessage/setRead. Tapping an image fetches the post detail
 * by the row's objId, and toDetail picks the screen to open from its isDel, smdType and smdVideo
 * fields.
 */
package com.lorrorix.kingsuper.activity.msg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.article.ArticleInfoActivity;
import com.lorrorix.kingsuper.activity.article.ArticleVideoPreviewDialog;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryDetailActivity;
import com.lorrorix.kingsuper.activity.defaultPageView.ImageContainer;
import com.lorrorix.kingsuper.activity.longGraphic.LongGraphicInfoNewActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推送消息
 */
public class PushMessageActivity extends BaseActivity {

    CustListView listView;
    SmartRefreshLayout refreshLayout;
    SmartLoadMoreView loadMoreView;
    List<Map<String, String>> dataList = new ArrayList<>();

    SimpleAdapter adapter;
    AsyncLoader loaderUserHead = null;

    /**
     * Screen width and 70dp in pixels, both measured once in onCreate; getView gives each image
     * strip screenWidth - dp70 as its width.
     */
    int screenWidth  = 0;
    int dp70 = 0;
    AsyncLoader loaderImage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_msg_sys_message_list);

        setTextView(R.id.txtTitle, "推送消息");
        screenWidth = ToolUtil.getScreentWidth(this);
        dp70 = ToolUtil.dip2px(this, 70);

        listView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.refreshLayout);

        loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(this, R.drawable.default_image_01, 5);

        adapter = new SimpleAdapter(this, dataList, R.layout.app_msg_sys_message_list_render,
                new String[]{"userNickName"}, new int[]{R.id.txtNickName}) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                Map<String, String> map = dataList.get(position);
                // Push content is hidden on every bind, although its text is still set further
                // down.
                v.findViewById(R.id.txtPushContent).setVisibility(View.GONE);

                String smdImgs = map.get("smdImgs");
                ImageContainer imageContainer = v.findViewById(R.id.imageContainer);
                // Hidden by default so a recycled row that showed images does not keep them when
                // this row has none.
                imageContainer.setVisibility(View.GONE);

                // smdImgs is split on commas, so "a.jpg,b.jpg" gives the container two entries;
                // null or empty leaves the container hidden.
                if (smdImgs != null && smdImgs.length() > 0) {
                    // 设置图片
                    imageContainer.setVisibility(View.VISIBLE);
                    // Every image in a row opens the same post: the clicked index is ignored, and
                    // the lookup sends the row's objId as smdId.
                    imageContainer.setOnImageClickListener(new ImageContainer.OnImageClickListener() {
                        @Override
                        public void onImgageClick(int position) {
                            //打开动态详情
                            Map<String, String> p = new HashMap<>();
                            p.put("smdId", map.get("objId"));
                            p.put("userId", getCurrentUserId());
                            HttpUtil.doPost("apiMyDynamic/findNewDynamicDetailBySmdId", p, new OnHttpResultListener("正在获取数据...") {
                                @Override
                                public void onResult(ActionResult result) {
                                    // A successful lookup hands its map to toDetail; otherwise the
                                    // server message is shown as a toast.
                                    if (result.isSuccess()) {
                                        toDetail(result.getMapList());
                                        return;
                                    }
                                    showToast(result.getMessage());
                                }
                            });
                        }
                    });
                    // Example: with a 1080px screen at density 3, dp70 is about 210, so the
                    // container gets about 870px.
                    imageContainer.setScreenWdith(screenWidth - dp70);
                    imageContainer.refresh(loaderImage, smdImgs.split(","), map);
                }

                setTextView(R.id.txtPushContent, map.get("pushContent"), v);
                setTextView(R.id.txtCreateTime, map.get("createTimeStr"), v);
                setTextView(R.id.txtPushTitle, map.get("pushTitle"), v);
                return v;
            }
        };
        loadMoreView = new SmartLoadMoreView(this, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    /**
     * Routes a post's detail map to a screen, testing in this order. A deleted post stops with a
     * toast, smdType 5 or 6 opens LongGraphicInfoNewActivity, 4 opens the diary detail, a
     * non-empty smdVideo opens the video preview dialog, and anything else opens
     * ArticleInfoActivity. Because smdType is tested first, a type 4 post that also has smdVideo
     * goes to the diary.
     */
    private void toDetail(Map<String, String> map) {
        if (map.get("isDel") != null && map.get("isDel").equals("1")) {
            showToast("动态已删除");
            return;
        }

        if (ToolUtil.stringNotNull(map.get("smdType")) && (map.get("smdType").equals("5") || map.get("smdType").equals("6"))) {
            Intent intent = new Intent(this, LongGraphicInfoNewActivity.class);
            // Every map entry becomes a String extra under the same key, so the target screen
            // reads the fields by their server names.
            for (String key: map.keySet()) {
                intent.putExtra(key, map.get(key));
            }
            // Opened with request code 100, while the article screen below uses plain
            // startActivity and returns no result.
            startActivityForResult(intent, 100);
            return;
        } else if (ToolUtil.stringNotNull(map.get("smdType")) && map.get("smdType").equals("4")) {
            // 日记
            Intent intent = new Intent(this, DiaryDetailActivity.class);
            for (String key: map.keySet()) {
                intent.putExtra(key, map.get(key));
            }
            startActivityForResult(intent, 100);
            return;
        } else if (ToolUtil.stringNotNull(map.get("smdVideo"))) {
            ArticleVideoPreviewDialog.start(this, map);
            return;
        }

        Intent intent = new Intent(this, ArticleInfoActivity.class);
        for (String key: map.keySet()) {
            intent.putExtra(key, map.get(key));
        }
        startActivity(intent);
        return;
    }

    /**
     * Runs once for each message getData queues, on the looper of the thread that built the
     * activity, and posts the whole of yiduId. It sets result code 324222 first; the setRead
     * response is not acted on.
     */
    Handler yiduHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            setResult(324222);
            Map<String, String> map = new HashMap<>();
            map.put("pushMessageIds", yiduId);
            map.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiPushMessage/setRead", map, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    result.isSuccess();
                }
            });
        }
    };

    /**
     * Comma-joined pushMessageId values of every page loaded so far; nothing here clears it, so
     * each setRead post repeats ids already sent.
     */
    String yiduId = "";

    @Override
    public List getData(int currentPageIndex) {
        ActionResult result = null;
        try {
            Map<String, String> param = new HashMap<>();
            param.put("limit", SysConstant.PAGE_LIMIT);
            param.put("page", currentPageIndex + 1 + "");
            param.put("userId", getCurrentUserId());
            result = HttpUtil.doPost("apiPushMessage/findPushMsg", param);
            if (currentPageIndex == 0) {
                // Only the first page resets the load-more count, to the fixed 999999.
                loadMoreView.setDataCount(999999);
            }
            if (result.getResultList() != null && result.getResultList().size() > 0) {
                // keep ids of earlier pages separated from the new ones
                if (yiduId.length() > 0) {
                    yiduId += ",";
                }
                // Example: after a first page with ids 3 and 4, yiduId is "3,4"; a next page with
                // 5 adds "," and "5,", giving "3,4,5,".
                for (Map<String, String> map: result.getResultList()) {
                    map.put("createTimeStr", ToolUtil.timeToStr(map.get("createTime")));
                    yiduId += map.get("pushMessageId") + ",";
                }
                // The list is non-empty here, so the loop always leaves one trailing comma to
                // drop.
                yiduId = yiduId.substring(0, yiduId.length() - 1);
                yiduHandler.sendEmptyMessage(0);
            }
            return result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }
}
