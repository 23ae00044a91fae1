/*
 * Shows the image and video items of a day book's diaries as one swipeable sequence of pages, with
 * a thumbnail strip, a title giving the item's number within its diary, and praise, favourite and
 * comment controls for the diary on screen. loadDiary fetches one result page through getData on a
 * background thread and passes it to handler, which appends the rows to dataList and adds one
 * pager page per image or video item. Selecting the last loaded page asks for the next batch. A
 * page position is mapped back to a diary and an item by counting items in dataList order, the
 * same order used for pages and thumbnails. refreshTitleImage sets currentModel, index and data,
 * which toDetail, doFav, doZan and showPingList then read; actions that change a count write it
 * back into data and broadcast the new values.
 */
package com.lorrorix.kingsuper.activity.daybook.diary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.daybook.diary.view.DiaryViewPagerItem;
import com.lorrorix.kingsuper.activity.daybook.model.DiaryItemModel;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnReceiveListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.FavUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.ZanUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustViewPager;
import com.lorrorix.kingsuper.view.FolderTextView;
import com.lorrorix.kingsuper.view.PingListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 日记列表
 */
public class DiaryInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.day_book_diary_info);

        // Loads the thumbnail images, created with default_image_01 as its default drawable.
        loaderImage = new AsyncLoader(this, R.drawable.default_image_01, false);

        contentImageList = (LinearLayout) findViewById(R.id.contentImageList);
        contentImageListScroll = (HorizontalScrollView) findViewById(R.id.contentImageListScroll);
        viewPager = (CustViewPager) findViewById(R.id.viewPager);
        // These two extras choose the start page when the first batch arrives: smdId names the
        // diary and currentPath the server path of the item within it.
        currentPath = getIntent().getStringExtra("currentPath");
        smdId = getIntent().getStringExtra("smdId");
        viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int position) {
                refreshTitleImage(position);

                // At position 0 the page at the pager's indexFront is paused; any exception, such
                // as an index outside viewList, is swallowed.
                if (position == 0) {
                    try {
                        viewList.get(viewPager.indexFront).onPause();
                    } catch (Exception ex) {

                    }
                }
                // loadDiary returns at once while another load is running, so selecting the last
                // page again starts no second request until handler has received the first result.
                if (position == viewList.size() - 1) {//显示最后一项，就开始加载新数据
                    loadDiary();
                }
            }
        });

        // Requests the first batch; handler then works out the start page from smdId and
        // currentPath.
        loadDiary();
    }

    /**
     * Copies every key of the current diary row into the extras for DiaryDetailActivity.
     */
    public void toDetail(View v) {
        // data stays null until refreshTitleImage has run for a loaded diary, so this guard also
        // covers clicks made before the first batch arrives.
        if (data == null || data.size() <= 0) return;
        final Map<String, String> m = dataList.get(currentModel);
        Iterator<String> keyIt = m.keySet().iterator();
        Intent intent = new Intent(this, DiaryDetailActivity.class);
        while (keyIt.hasNext()) {
            String k = keyIt.next();
            intent.putExtra(k, m.get(k));
        }
        startActivity(intent);
        // m is the same map object that dataList holds, so the keys and values passed to onChange
        // are kept for this diary, and refreshTitleImage(index) redraws the counts and icons from
        // them.
        putSysBroadcast(intent, new OnReceiveListener(m) {
            @Override
            public void onChange(String[] keys, String[] arrs) {
                for (int i = 0; i < keys.length; i++) {
                    m.put(keys[i], arrs[i]);
                }
                refreshTitleImage(index);
            }
        });
    }

    /**
     * On the reply "success" the collect flag flips ("1" becomes "0", anything else becomes "1")
     * and collectCount moves by one in the same direction, e.g. "1" with 5 becomes "0" with 4. The
     * new pair is broadcast and the icons are redrawn; any other reply text is shown as a toast.
     */
    public void doFav(View v) {
        if (data == null || data.size() <= 0) return;
        FavUtil.doFav(DiaryInfoActivity.this, data.get("smdId"),
                data.get("isCollect"), data.get("smdType"), new FavUtil.OnResultListener() {
                    @Override
                    public void onResult(String result) {
                        if (result.equals("success")) {
                            if (data.get("isCollect").equals("1")) {
                                data.put("isCollect", "0");
                                try {
                                    // A count that does not parse as an int is left as it was,
                                    // while the flag still flips.
                                    data.put("collectCount", (Integer.parseInt(data.get("collectCount")) - 1) + "");
                                } catch (Exception ex) {
                                }
                            } else {
                                data.put("isCollect", "1");
                                try {
                                    data.put("collectCount", (Integer.parseInt(data.get("collectCount")) + 1) + "");
                                } catch (Exception ex) {
                                }
                            }
                            sendSysBroadcast(new String[]{"isCollect", "collectCount"},
                                    new String[]{data.get("isCollect"), data.get("collectCount")});
                            refreshTitleImage(index);
                        } else {
                            showToast(result);
                        }
                    }
                });
    }

    /**
     * Mirrors doFav for praise: a successful reply flips isPraise and moves praiseCount by one,
     * e.g. "0" with 2 becomes "1" with 3, and a failure shows a fixed toast.
     */
    public void doZan(View v) {
        if (data == null || data.size() <= 0) return;
        ZanUtil.doPraise(DiaryInfoActivity.this, data.get("smdId"), data.get("isPraise"), new ZanUtil.OnResultListener() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess) {
                    if (data.get("isPraise").equals("1")) {
                        data.put("isPraise", "0");
                        try {
                            data.put("praiseCount", (Integer.parseInt(data.get("praiseCount")) - 1) + "");
                        } catch (Exception ex) {
                        }
                    } else {
                        data.put("isPraise", "1");
                        try {
                            data.put("praiseCount", (Integer.parseInt(data.get("praiseCount")) + 1) + "");
                        } catch (Exception ex) {
                        }
                    }
                    refreshTitleImage(index);
                    sendSysBroadcast(new String[]{"isPraise", "praiseCount"},
                            new String[]{data.get("isPraise"), data.get("praiseCount")});
                } else {
                    showToast("操作失败");
                }
            }
        });
    }

    /**
     * Called through PingListView's callback after a comment is added. It raises commentsCount in
     * data by one, leaves it unchanged if it does not parse, then shows it and broadcasts it.
     */
    public void addPingLunItem(Map<String, String> data1, Map<String, String> replyData) {
        try {
            data.put("commentsCount", (Integer.parseInt(data.get("commentsCount")) + 1) + "");
        } catch (Exception ex) {
        }
        setTextView(R.id.txtCommentsCount, data.get("commentsCount"));
        sendSysBroadcast("commentsCount", data.get("commentsCount"));
    }

    /**
     * Opens the comment list for the current diary row over rootView, routing its callback into
     * addPingLunItem so the count here stays in step.
     */
    public void showPingList(View v) {
        if (data == null || data.size() <= 0) return;
        //显示评论列表
        PingListView pingListView = new PingListView(this, data, new PingListView.OnPingListViewListener() {
            @Override
            public void addPingLunItem(Map<String, String> data, Map<String, String> replyData) {
                DiaryInfoActivity.this.addPingLunItem(data, replyData);
            }
        });
        pingListView.show(findViewById(R.id.rootView), false);
    }

    /**
     * With no diary loaded, shows a toast and finishes the activity. Otherwise maps position to a
     * diary and an item, updates the strip highlight, and fills the description, title, counts and
     * icons from that diary's row.
     */
    private void refreshTitleImage(int position) {
        if (dataList == null || dataList.size() <= 0) {
            showToast("没有查询到日记信息");
            finish();
            return;
        }
        index = position;
        IndexHolder indexHolder = getIndexHolder(position);
        currentModel = indexHolder.modelIndex;
        int imgPosition = indexHolder.pageIndex;
        final List<DiaryItemModel> mList = getModelListByImageAndVideo(dataList.get(currentModel));
        final List<DiaryItemModel> allList = getAllModelList();

        // The thumbnail strip is rebuilt whenever it has fewer thumbnails than there are loaded items,
        // with one thumbnail for every item in all loaded diaries. Other calls only move the white
        // highlight and scroll to it.
        if (contentImageList.getChildCount() < allList.size()) {//初次装载初始化界面
            contentImageList.removeAllViews();
            for (int i = 0; i < allList.size(); i++) {
                ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.day_book_diary_info_image_list_item, null);
                view.setVisibility(View.VISIBLE);
                final ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
                DiaryItemModel diaryItemModel = allList.get(i);
                if (diaryItemModel.getType().equals("image")) {
                    loaderImage.displayImage(diaryItemModel.getServerPath(), imgIcon);
                } else {
                    loaderImage.displayImage(diaryItemModel.getCover(), imgIcon);
                }

                // Each thumbnail's first child starts transparent and only the one at position
                // turns white; this branch does not scroll the strip.
                view.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.transparent));
                if (position == i) {
                    view.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.white));
                }
                contentImageList.addView(view);
            }
        } else {
            // Clears every highlight, then marks the thumbnail at position white and smoothly
            // scrolls the strip to that thumbnail's x offset.
            for (int i = 0; i < contentImageList.getChildCount(); i++) {
                ViewGroup v = (ViewGroup) contentImageList.getChildAt(i);
                v.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.transparent));
                if (position == i) {
                    LinearLayout ll = (LinearLayout) contentImageList.getChildAt(i);
                    ll.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.white));
                    contentImageListScroll.smoothScrollTo((int) ll.getX(), 0);
                }
            }
        }

        // data now points at the row object inside dataList, so changes that doFav, doZan and
        // addPingLunItem make through data are kept in dataList as well.
        data = dataList.get(currentModel);
        setTextView(R.id.txtDesc, ToolUtil.getFirstTitle(dataList.get(currentModel).get("diaryDetails")));
        FolderTextView txtTitle = (FolderTextView) findViewById(R.id.txtDesc);
        txtTitle.setOnMoreClickListener(new FolderTextView.OnMoreClickListener() {
            @Override
            public void onMoreClick() {
            }
        });

        // The title is diaryTitle followed directly by the one-based item number and the diary's
        // item count, e.g. pageIndex 1 in a diary of 4 items gives diaryTitle + "2/4".
        setTextView(R.id.txtDiaryTitle, dataList.get(currentModel).get("diaryTitle") + (imgPosition + 1) + "/" + mList.size());
        setTextView(R.id.txtZanCount, data.get("praiseCount"));
        setTextView(R.id.txtCommentsCount, data.get("commentsCount"));
        ImageView imgZan = (ImageView) findViewById(R.id.imgZan);
        // Only a value of "1" that passes ToolUtil.stringNotNull shows the pressed icon; any other
        // value shows the normal one.
        if (ToolUtil.stringNotNull(data.get("isPraise")) && data.get("isPraise").equals("1")) {
            imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
        } else {
            imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_normal));
        }
        ImageView imgFav = (ImageView) findViewById(R.id.imgFav);
        if (ToolUtil.stringNotNull(data.get("isCollect")) && data.get("isCollect").equals("1")) {
            imgFav.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_03));
        } else {
            imgFav.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_01));
        }
    }

    /**
     * Row of the diary on screen, set by refreshTitleImage.
     */
    Map<String, String> data = null;
    /**
     * Last position given to refreshTitleImage, reused by callbacks to redraw the same page.
     */
    int index = 0;

    /**
     * Called here from the thread in loadDiary. It posts a request for one page of the day book's
     * diaries, where pageNum is one-based (pageIndex 0 asks for page 1) and pageSize is
     * SysConstant.PAGE_LIMIT.
     */
    @Override
    public List getData(int pageIndex) {
        try {
            Map<String, String> m = new HashMap<>();
            m.put("pageSize", SysConstant.PAGE_LIMIT);
            m.put("pageNum", (pageIndex + 1) + "");
            m.put("daybookId", getIntent().getStringExtra("daybookId"));
            m.put("userId", getCurrentUserId());
            m.put("asc", "2");
            m.put("videoFlag", "false");
            ActionResult result = HttpUtil.doPost("apiDiary/selectDiaryByDaybookId", m);
            if (result.getResultList() != null && result.getResultList().size() > 0) {
                for (int i = 0; i < result.getResultList().size(); i++) {
                    Map<String, String> d = result.getResultList().get(i);
                    d.put("firstTitle", ToolUtil.getFirstTitle(d.get("diaryDetails")));
                    // Values "1", "2" and "3" get a readable isGraduationStr label; any other
                    // value gets none.
                    if (ToolUtil.stringNotNull(d.get("isGraduation"))) {
                        if (d.get("isGraduation").equals("2")) {
                            d.put("isGraduationStr", "就读");
                        }
                        if (d.get("isGraduation").equals("1")) {
                            d.put("isGraduationStr", "已毕业");
                        }
                        if (d.get("isGraduation").equals("3")) {
                            d.put("isGraduationStr", "准备入学");
                        }
                    }
                    if (ToolUtil.stringNotNull(d.get("smdVideo"))) {
                        d.put("smdVideoCover", ToolUtil.getVideoCoverBySmdContent(d.get("diaryDetails")));
                    }
                }
            }
            return result.getResultList();
        } catch (Exception ex) {
            ex.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Flattens the image and video items of all loaded diaries in dataList order, skipping other
     * types. Thumbnail i therefore matches page position i, because handler adds pages diary by
     * diary in the same order.
     */
    private List<DiaryItemModel> getAllModelList() {
        List<DiaryItemModel> mList = new ArrayList<>();

        for (int i = 0; i < dataList.size(); i++) {
            List<Map<String, String>> dList = ToolUtil.jsonToList(dataList.get(i).get("diaryDetails"));
            for (int j = 0; j < dList.size(); j++) {
                DiaryItemModel diaryItemModel = new DiaryItemModel(dList.get(j));
                if (diaryItemModel.getType().equals("image")) {
                    mList.add(diaryItemModel);
                } else if (diaryItemModel.getType().equals("video")) {
                    mList.add(diaryItemModel);
                }
            }
        }

        return mList;
    }

    /**
     * Counts image and video items across diaries until the running count equals position. With
     * diaries of 3 and 4 items, position 5 stops at diary 1, item 2 (counts 0 to 2 in diary 0, 3
     * to 5 in diary 1). A position past the last item leaves both indices at 0.
     */
    private IndexHolder getIndexHolder(int position) {
        int s = 0;
        int modelIndex = 0;
        int pageIndex = 0;
        boolean flag = false;
        for (int i = 0; i < dataList.size(); i++) {
            final List<DiaryItemModel> mList = getModelListByImageAndVideo(dataList.get(i));
            for (int j = 0; j < mList.size(); j++) {
                if (position == s) {
                    flag = true;
                    modelIndex = i;
                    pageIndex = j;
                    break;
                }
                s++;
            }
            if (flag) break;
        }

        IndexHolder indexHolder = new IndexHolder();
        indexHolder.modelIndex = modelIndex;
        indexHolder.pageIndex = pageIndex;

        return indexHolder;
    }

    /**
     * Appends one DiaryViewPagerItem per image or video item of the diary and returns the items,
     * so handler can count this diary's pages.
     */
    private List<DiaryItemModel> addData(Map<String, String> datas) {
        List<DiaryItemModel> mList = getModelListByImageAndVideo(datas);
        List<BaseView> list = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            list.add(new DiaryViewPagerItem(this, datas, mList.get(i)));
        }

        viewPager.addItemView(list);
        viewPager.notifyDataSetChanged();

        return mList;
    }

    /**
     * Parses the diary's diaryDetails JSON and keeps only the entries typed image or video, in
     * JSON order; this list sets both the pages and the item count shown in the title.
     */
    private List<DiaryItemModel> getModelListByImageAndVideo(Map<String, String> datas) {
        List<DiaryItemModel> mList = new ArrayList<>();
        List<Map<String, String>> dList = ToolUtil.jsonToList(datas.get("diaryDetails"));
        for (int j = 0; j < dList.size(); j++) {
            DiaryItemModel diaryItemModel = new DiaryItemModel(dList.get(j));
            if (diaryItemModel.getType().equals("image")) {
                mList.add(diaryItemModel);
            } else if (diaryItemModel.getType().equals("video")) {
                mList.add(diaryItemModel);
            }
        }
        return mList;
    }

    /**
     * Page views handed to viewPager.init, indexed by page position in onPause, onResume and the
     * start-page handler.
     */
    List<BaseView> viewList = new ArrayList<>();
    /**
     * All diary rows in load order; getIndexHolder and getAllModelList rely on this order.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    CustViewPager viewPager;
    /**
     * Index into dataList of the diary on screen.
     */
    int currentModel = 0;
    LinearLayout contentImageList;
    HorizontalScrollView contentImageListScroll;
    AsyncLoader loaderImage = null;
    String smdId = "";
    String currentPath = "";

    /**
     * Result of getIndexHolder: the diary's index in dataList and the item's index within that
     * diary's image and video list.
     */
    class IndexHolder {
        public int modelIndex;
        public int pageIndex;
    }

    /**
     * Built with the activity on the main thread, so batches sent from the loader thread are
     * handled there. isLoad is cleared first so that a null or empty batch still allows later
     * loads.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isLoad = false;
            addlist = (List<Map<String, String>>) msg.obj;
            if (addlist != null && addlist.size() > 0) {
                boolean firstBatch = dataList.isEmpty();
                // For the first batch, currentModel is an index into this batch, and only the first
                // diary whose smdId matches sets it. With no match it keeps its previous value.
                for (int i = 0; firstBatch && i < addlist.size(); i++) {
                    if (addlist.get(i).get("smdId").equals(smdId)) {
                        currentModel = i;
                        break;
                    }
                }

                // The rows are added before the pages are built, so refreshTitleImage and
                // getIndexHolder already see them.
                dataList.addAll(addlist);

                // The start page is the page count of every diary before currentModel plus the
                // index of the item whose server path equals currentPath. With earlier diaries of
                // 3 and 4 items and a match at index 1, it is 3 + 4 + 1 = 8. It is only applied
                // for the first batch.
                int currentPosition = 0;
                for (int i = 0; i < addlist.size(); i++) {
                    List<DiaryItemModel> dl = addData(addlist.get(i));
                    if (i < currentModel) {
                        currentPosition += dl.size();
                    }

                    int len = 0;
                    for (int j = 0; j < dl.size(); j++) {
                        if (dl.get(j).getServerPath().equals(currentPath)) {
                            currentPosition += len;
                            break;
                        }
                        len++;
                    }
                }

                // Later batches only append pages and leave the current page where it is.
                if (!firstBatch) return;
                viewPager.setCurrentItem(currentPosition, false);
                // Only for start page 0 does this handler resume the page, 200 ms later, with
                // msg.what carrying the page index, and fill the title.
                if (currentPosition == 0) {
                    Handler h = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            viewList.get(msg.what).onResume();
                        }
                    };
                    h.sendEmptyMessageDelayed(currentPosition, 200);

                    refreshTitleImage(currentPosition);
                }
            }
        }
    };

    /**
     * Zero-based page to request next; it only advances when a fetch returns rows, so an empty or
     * failed fetch asks for the same page next time.
     */
    int loadIndex = 0;
    /**
     * True from the start of a fetch until handler receives its result, which blocks overlapping
     * loads.
     */
    boolean isLoad = false;
    List<Map<String, String>> addlist = null;

    private void loadDiary() {
        if (isLoad) return;
        isLoad = true;
        new Thread() {
            @Override
            public void run() {
                List<Map<String, String>> list = getData(loadIndex);
                if (list != null && list.size() > 0) {
                    loadIndex++;
                }

                // The batch is handed to the handler, which adds the rows on the main thread.
                handler.obtainMessage(0, list).sendToTarget();
            }
        }.start();
    }

    /**
     * Passes the pause on to the page on screen; an exception, such as an index outside viewList
     * before any pages exist, is swallowed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            viewList.get(viewPager.getCurrentItem()).onPause();
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onResume() {
        // Resumes the page on screen in the same way, swallowing an out-of-range index.
        super.onResume();
        try {
            viewList.get(viewPager.getCurrentItem()).onResume();
        } catch (Exception ex) {
        }
    }
}
