package com.lorrorix.kingsuper.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.defaultPageNew.BenXiaoView;
import com.lorrorix.kingsuper.activity.defaultPageNew.GuanZhuView;
import com.lorrorix.kingsuper.activity.defaultPageNew.ShuDongView;
import com.lorrorix.kingsuper.activity.defaultPageNew.TuiJianView;
import com.lorrorix.kingsuper.activity.defaultPageNew.XiaoYouView;
import com.lorrorix.kingsuper.activity.dynamic.DynamicSearchActivity;
import com.lorrorix.kingsuper.activity.treeHole.TreeHoleSearchActivity;
import com.lorrorix.kingsuper.model.sys.FileTaskModel;
import com.lorrorix.kingsuper.task.AddDynamicFileTask;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Home tab of MainActivity: the follow, recommended, schoolfellow, local and tree-hole feeds in a
 * pager under a row of their titles. It also finishes a video post: AddDynamicActivity stores the
 * upload under DATA_KEY_UPLOAD_FILE_TASK and broadcasts ACTION_UPLOAD_FILE_MODEL_TASK, and this page
 * runs AddDynamicFileTask on it, shows its progress and refreshes the follow feed when it is done.
 */
public class DefaultPageActivityNew extends BaseActivity {
    public static final String ACTION_UPLOAD_FILE_MODEL_TASK = "ACTION_UPLOAD_FILE_MODEL_TASK";
    static final String DATA_KEY_UPLOAD_FILE_TASK = "DATA_KEY_UPLOAD_FILE_TASK";
    static final String DATA_KEY_SUCCESS_DATA = "DATA_KEY_SUCCESS_DATA";

    CustViewPager viewPager;
    LinearLayout contentTab;
    List<BaseView> viewList = new ArrayList<>();
    GuanZhuView guanZhuView;
    ShuDongView shuDongView;
    AddDynamicFileTask uploadTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_default_page_new);
        contentTab = (LinearLayout) findViewById(R.id.contentTab);
        viewPager = (CustViewPager) findViewById(R.id.viewPager);

        guanZhuView = new GuanZhuView(this);
        shuDongView = new ShuDongView(this);
        viewList.add(guanZhuView.setPageTitle("关注"));
        viewList.add(new TuiJianView(this).setPageTitle("推荐"));
        viewList.add(new XiaoYouView(this).setPageTitle("校友"));
        viewList.add(new BenXiaoView(this).setPageTitle("本校"));
        viewList.add(shuDongView.setPageTitle("树洞"));
        addPageTitles(contentTab, viewPager, viewList);
        viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int position) {
                changeTab(position);
            }
        });
        // Opens on the recommended feed.
        viewPager.setCurrentItem(1);
        changeTab(1);

        registerReceiver(uploadReceiver, new IntentFilter(ACTION_UPLOAD_FILE_MODEL_TASK));
    }

    /**
     * Highlights the title of the page at index.
     */
    private void changeTab(int index) {
        for (int i = 0; i < contentTab.getChildCount(); i++) {
            TextView txtTitle = getTextView(R.id.txtTitle, contentTab.getChildAt(i));
            txtTitle.setTextColor(i == index ? 0xFF222222 : 0xFF999999);
            txtTitle.setTextSize(i == index ? 18 : 15);
        }
    }

    /**
     * The tree-hole page searches tree-hole posts; every other page searches dynamics.
     */
    public void toSearch(View view) {
        boolean treeHole = viewList.get(viewPager.getCurrentItem()) == shuDongView;
        startActivity(new Intent(this, treeHole ? TreeHoleSearchActivity.class : DynamicSearchActivity.class));
    }

    BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startUpload();
        }
    };

    /**
     * Rebuilds the task AddDynamicActivity stored and runs it on the follow page, showing the
     * video cover and the upload's progress above the feeds.
     */
    private void startUpload() {
        Map<String, String> task = ToolUtil.jsonToMap(DataUtil.getString(this, DATA_KEY_UPLOAD_FILE_TASK));
        if (task == null || task.size() == 0 || (uploadTask != null && uploadTask.isAlive())) return;
        FileTaskModel model = new FileTaskModel();
        model.putAll(task);
        Map<String, String> successData = ToolUtil.jsonToMap(DataUtil.getString(this, DATA_KEY_SUCCESS_DATA));
        if (successData != null && ToolUtil.stringNotNull(successData.get("videoCover"))) {
            new AsyncLoader(this, R.drawable.default_image_01, false).displayImageWithFile(successData.get("videoCover"), (ImageView) findViewById(R.id.imgUploadCover));
        }
        viewPager.setCurrentItem(0);
        findViewById(R.id.contentUpload).setVisibility(View.VISIBLE);
        showUploadProgress(0);
        uploadTask = new AddDynamicFileTask(model, this, new AddDynamicFileTask.OnAddDynamicListener() {
            @Override
            public void onProgress(long total, long current) {
                showUploadProgress(total > 0 ? (int) (current * 100 / total) : 0);
            }

            @Override
            public void onSuccess() {
                DataUtil.putString(DefaultPageActivityNew.this, DATA_KEY_UPLOAD_FILE_TASK, "");
                DataUtil.putString(DefaultPageActivityNew.this, DATA_KEY_SUCCESS_DATA, "");
                findViewById(R.id.contentUpload).setVisibility(View.GONE);
                showToast("视频发布成功");
                guanZhuView.onRefresh();
            }
        });
        uploadTask.execute();
    }

    private void showUploadProgress(int percent) {
        ((ProgressBar) findViewById(R.id.progressUpload)).setProgress(percent);
        setTextView(R.id.txtUploadProgress, "视频上传中 " + percent + "%");
    }

    /**
     * The progress strip can be closed once the upload has ended; a failed upload has already
     * shown its error.
     */
    public void closeUpload(View view) {
        if (uploadTask == null || !uploadTask.isAlive()) {
            findViewById(R.id.contentUpload).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pages start screens through this activity; the page on show gets the result.
        viewList.get(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(uploadReceiver);
        for (BaseView view : viewList) {
            if (view.isCreate) view.onDestroy();
        }
        super.onDestroy();
    }
}
