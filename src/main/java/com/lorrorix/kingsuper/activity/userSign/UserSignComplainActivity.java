/*
 * Collects a complaint (contact phone, reason, description and up to three picked images) and
 * submits it in the background. addImage opens a picker capped at three images and copies its
 * selection into imageList. refreshImageList draws that list into fixed slots inside contentImage,
 * and each slot's delete button removes its entry from both imageList and the picker's static
 * selection. submit checks that the three text fields are non-empty, then starts SubmitTask, which
 * uploads each image in turn, joins the returned URLs with commas, posts the complaint and hands
 * back a result string. onPostExecute closes the screen on "success" and shows any other string as
 * a toast.
 */
package com.lorrorix.kingsuper.activity.userSign;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.OnImageSelectListener;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.donkingliang.imageselector.ImageSelectorActivity2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务维权-我要投诉
 */

public class UserSignComplainActivity extends BaseActivity {
    EditText txtContent, txtPhone;
    TextView txtComplainReason;
    LinearLayout contentImage;
    AsyncLoader loader;
    /**
     * Local paths of the chosen images in display order; entry i is drawn into child slot i of
     * contentImage and is later read by SubmitTask for upload.
     */
    List<String> imageList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Clears the picker's shared static selection so images chosen on an earlier screen do
            // not reappear as preselected here; any exception from this is ignored.
            ImageSelectorActivity2.mSelectImageStatic.clear();
        } catch (Exception e) {
        }
        loader = new AsyncLoader(this, R.drawable.default_image_01, false);
        this.setContentView(R.layout.user_sign_complain);
        txtContent = findViewById(R.id.txtContent);
        txtPhone = findViewById(R.id.txtPhone);
        txtComplainReason = findViewById(R.id.txtComplainReason);
        contentImage = findViewById(R.id.contentImage);
    }

    public void addImage(View view) {
        // The first argument caps the picker at three images, the same limit at which
        // refreshImageList hides the add button.
        showSelectImage2(3, false, new OnImageSelectListener() {
            @Override
            public void onSelect(String[] imgs) {
                // The list is replaced rather than appended to, because the callback receives the
                // full selection each time.
                imageList.clear();
                for (int i = 0; i < imgs.length; i++) {
                    imageList.add(imgs[i]);
                }
                refreshImageList();
            }
        });
    }

    private void refreshImageList() {
        // Hides every child, add button included, so slots left over from a longer earlier list
        // disappear before the current images are shown again.
        for (int i = 0; i < contentImage.getChildCount(); i++) {
            contentImage.getChildAt(i).setVisibility(View.GONE);
        }
        for (int i = 0; i < imageList.size(); i++) {
            // Any slot that is the add button is skipped. Every other slot is a group whose child
            // 0 is the thumbnail and child 1 is the delete button.
            if (contentImage.getChildAt(i).getId() == R.id.imgAdd) {
                continue;
            }
            ImageView imgContent = (ImageView) ((ViewGroup) contentImage.getChildAt(i)).getChildAt(0);
            // The index is captured per slot so the listener removes the entry at this position.
            // Every removal redraws the list, which rebinds the listeners to the shifted indexes.
            final int index = i;
            ((ImageView) ((ViewGroup) contentImage.getChildAt(i)).getChildAt(1)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // imageList.remove(index) returns the removed path, which is then dropped from
                    // the picker's static selection so reopening the picker does not bring it
                    // back.
                    ImageSelectorActivity2.mSelectImageStatic.remove(imageList.remove(index));
                    refreshImageList();
                }
            });
            contentImage.getChildAt(i).setVisibility(View.VISIBLE);
            loader.displayImageWithFile(imageList.get(i), imgContent);
        }
        findViewById(R.id.imgAdd).setVisibility(View.VISIBLE);
        // The add button is shown again above and hidden here once the list is full; for example,
        // 2 images leave it visible and 3 hide it.
        if (imageList.size() >= 3) {
            findViewById(R.id.imgAdd).setVisibility(View.GONE);
        }
    }

    public void submit(View view) {
        // The fields are checked in the order phone, reason, description. The first empty one
        // shows its toast and returns, so no task is started.
        if (ToolUtil.stringIsNull(txtPhone.getText().toString())) {
            showToast("请输入联系电话");
            return;
        }
        if (ToolUtil.stringIsNull(txtComplainReason.getText().toString())) {
            showToast("请选择投诉原因");
            return;
        }
        if (ToolUtil.stringIsNull(txtContent.getText().toString())) {
            showToast("投诉详细描述");
            return;
        }
        SubmitTask task = new SubmitTask();
        // The wait message shown here is hidden in onPostExecute, whatever the outcome.
        showWaitTranslate("正在提交投诉...");
        task.execute();
    }

    class SubmitTask extends AsyncTask {

        /**
         * Builds the post parameters from the form fields and returns either "success" or a
         * message for onPostExecute to show.
         */
        @Override
        public String doInBackground(String[] params) {
            try {
                Map<String, String> postParams = new HashMap<>();
                postParams.put("userId", getCurrentUserId());
                postParams.put("phone", txtPhone.getText().toString());
                postParams.put("reason", txtComplainReason.getText().toString());
                postParams.put("description", txtContent.getText().toString());
                if (imageList != null && imageList.size() > 0) {
                    String imgs = "";
                    // One upload request is sent per file. The first failed upload returns its
                    // message immediately, so the complaint itself is not posted.
                    for (int i = 0; i < imageList.size(); i++) {
                        Map<String, Object> files = new HashMap<>();
                        files.put("file", new File(imageList.get(i)));
                        ActionResult result = HttpUtil.doPostFile("uploadFiles/uploadFileToOSS", files);
                        if (!result.isSuccess()) {
                            return result.getMessage();
                        } else {
                            // Each uploaded URL is followed by a comma.
                            imgs += result.getMapList().get("url") + ",";
                        }
                    }
                    // Removes the trailing comma, so "a,b," becomes "a,b". This only runs after at
                    // least one successful upload, so the string is never empty here.
                    postParams.put("imgs", imgs.substring(0, imgs.length() - 1));
                }
                ActionResult result = HttpUtil.doPost("apiOrder/orderComplain", postParams);
                if (result.isSuccess()) {
                    return "success";
                }
                return result.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                return "提交失败";
            }
        }

        @Override
        protected void onPostExecute(final String r) {
            hideWait();
            // "success" is the sentinel that doInBackground returns; every other value is treated
            // as an error message.
            if (r.equals("success")) {
                showToast("提交成功");
                finish();
            } else {
                showToast(r);
            }
        }
    }

}
