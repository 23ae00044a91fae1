/*
 * Lets the user apply for a personal official label by typing the label text, optionally picking
 * up to three certificate images, and submitting. addImage opens the image picker through the base
 * activity and replaces imageList with the chosen paths. refreshImageList then redraws the fixed
 * image slots in contentImage from that list. submit checks the text, shows a wait indicator and
 * runs SubmitTask, which uploads each image and then posts the label, the joined image URLs and
 * the user id. The picker's static selection list is cleared on creation and kept in step whenever
 * an image is deleted.
 */
package com.lorrorix.kingsuper.activity.user.officialLabel;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

public class PersonalOffActivity extends BaseActivity {

    LinearLayout contentImage;
    EditText txtContent;
    List<String> imageList = new ArrayList<String>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_official_person_off);

        try {
            // Empties the picker's shared static selection so that images picked on an earlier
            // visit don't carry over; any exception from the call is ignored.
            ImageSelectorActivity2.mSelectImageStatic.clear();
        } catch (Exception ex) {}

        loader = new AsyncLoader(this, R.drawable.default_image_01, false);

        contentImage = (LinearLayout) findViewById(R.id.contentImage);
        txtContent = (EditText) findViewById(R.id.txtContent);
        // Sizes the tip text to the screen width minus 130dp. For example, a 1080px screen at 3x
        // density gives 1080 − 390 = 690px.
        findViewById(R.id.txtTip).getLayoutParams().width = ToolUtil.getScreentWidth(this) - ToolUtil.dip2px(this, 130);
    }

    public void addImage(View v) {

        showSelectImage2(3, false, new OnImageSelectListener() {
            @Override
            public void onSelect(String[] filePaths) {
                // Each selection replaces the whole list rather than adding to it, so imageList
                // ends up holding exactly the paths given to this callback.
                imageList.clear();
                for (int i = 0; i < filePaths.length; i++) {
                    imageList.add(filePaths[i]);
                }
                refreshImageList();
            }
        });

    }

    AsyncLoader loader;

    private void refreshImageList() {
        // Hides every child, including the add button, so that slots left over from a longer list
        // disappear before the current images are shown.
        for (int i = 0; i < this.contentImage.getChildCount(); i++) {
            this.contentImage.getChildAt(i).setVisibility(View.GONE);
        }

        for (int i = 0; i < imageList.size(); i++) {
            // Slot i is the i-th child of contentImage, a group holding the picture at position 0
            // and the delete button at position 1; a child that is the add button is skipped.
            if (contentImage.getChildAt(i).getId() != R.id.imgAdd) {
                final int index = i;
                ImageView imageView = (ImageView) ((ViewGroup) contentImage.getChildAt(i)).getChildAt(0);
                ImageView delImage = (ImageView) ((ViewGroup) contentImage.getChildAt(i)).getChildAt(1);
                // index is captured per slot. Deleting removes that path from imageList and from
                // the picker's static selection, then redraws, which rebinds every remaining slot
                // so later indices shift down by one. For example, deleting slot 0 of [a, b]
                // leaves b shown in slot 0.
                delImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageSelectorActivity2.mSelectImageStatic.remove(imageList.remove(index));
                        refreshImageList();
                    }
                });
                contentImage.getChildAt(i).setVisibility(View.VISIBLE);
                loader.displayImageWithFile(imageList.get(i), imageView);
            }
        }
        // The add button is shown only while fewer than three images are held, and the tip text is
        // shown only when the list is empty.
        findViewById(R.id.imgAdd).setVisibility(View.VISIBLE);
        if (this.imageList.size() >= 3)
            findViewById(R.id.imgAdd).setVisibility(View.GONE);

        if (imageList.size() > 0)
            findViewById(R.id.txtTip).setVisibility(View.GONE);
        else
            findViewById(R.id.txtTip).setVisibility(View.VISIBLE);

    }

    public void submit(View v) {

        // An empty label stops here with a toast, and no request is made.
        if (ToolUtil.stringIsNull(txtContent.getText().toString())) {
            showToast("请输入认证标签");
            return;
        }
        SubmitTask task = new SubmitTask();
        showWaitTranslate("正在提交，请稍后...");
        task.execute();

    }

    class SubmitTask extends AsyncTask {
        @Override
        public String doInBackground(String[] params) {
            try {
                Map<String, String> sendParams = new HashMap<>();
                sendParams.put("label", txtContent.getText().toString());

                // Images are uploaded one at a time. The first failed upload returns its message,
                // so the label request is never sent.
                if (imageList != null && imageList.size() > 0) {
                    String urls = "";

                    for (int i = 0; i < imageList.size(); i++) {
                        Map<String, Object> postParams = new HashMap<>();
                        postParams.put("file", new File(imageList.get(i)));
                        ActionResult actionResult = HttpUtil.doPostFile("uploadFiles/uploadFileToOSS", postParams);
                        if (!actionResult.isSuccess())
                            return actionResult.getMessage();
                        // Each upload's url is appended with a trailing comma, and the last comma
                        // is cut after the loop, so two uploads returning u1 and u2 give "u1,u2".
                        urls += actionResult.getMapList().get("url") + ",";
                    }

                    urls = urls.substring(0, urls.length() - 1);

                    sendParams.put("relevantCertificate", urls);
                }

                sendParams.put("userId", getCurrentUserId());
                // A url extra on the starting intent replaces the default endpoint; when the extra
                // is absent or empty, the personal label endpoint is used.
                String url = getIntent().getStringExtra("url");
                ActionResult actionResult = HttpUtil.doPost(ToolUtil.stringIsNull(url) ? "apiOfficialCertificationLabel/applyPersonOfficialLabel" : url, sendParams);

                // The literal "success" is the value onPostExecute checks for; any other returned
                // string is shown to the user as a toast.
                if (actionResult.isSuccess()) {
                    return "success";
                } else {
                    return actionResult.getMessage();
                }
            } catch (Exception ex) {
                // Any exception, including one thrown during an upload, becomes a fixed failure
                // message.
                ex.printStackTrace();
                return "提交失败";
            }
        }

        @Override
        protected void onPostExecute(String res) {
            hideWait();
            if (res.equals("success")) {
                // Both the OK button and dismissing the dialog finish the activity, so a
                // successful submission closes this screen either way.
                View dialogView = getLayoutInflater().inflate(R.layout.user_official_submit_ok_dialog, null);
                dialogView.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                showDialog(dialogView).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            } else {
                showToast(res);
            }
        }
    }

}
