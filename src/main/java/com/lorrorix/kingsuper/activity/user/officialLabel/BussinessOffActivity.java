/*
 * Lets a user apply for a business official label by filling in the label text, a business license
 * image, a letter image, up to three extra images and a phone number with an SMS code. The image
 * pickers only store local paths and show previews. The SMS flow stores vcId and runs a 60-second
 * countdown on the resend button. submit checks every field, then SubmitTask uploads each image,
 * collects the returned URLs and posts the application. On success it sets RESULT_CODE_SUBMIT_OK
 * and finishes after a dialog.
 */
package com.lorrorix.kingsuper.activity.user.officialLabel;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.lorrorix.kingsuper.activity.util.SelectCountryActivity;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.donkingliang.imageselector.ImageSelectorActivity2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BussinessOffActivity extends BaseActivity{

    /**
     * Result code passed to setResult after a successful submit; BussinessOffPreActivity compares
     * resultCode against it to close itself as well.
     */
    public static final int RESULT_CODE_SUBMIT_OK = 23239833;
    /**
     * Paths of the optional extra images, in display order; the picker receives this same list as
     * its preselection, and the submit task uploads each entry.
     */
    ArrayList<String> imageList = new ArrayList<>();
    AsyncLoader loader;
    LinearLayout contentImage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_official_business_off);
        user = this.getCurrentUser();

        txtContent = (EditText) findViewById(R.id.txtContent);
        btncode = (TextView) findViewById(R.id.btncode);
        imgYingYeZhiZhao = (ImageView) findViewById(R.id.imgYingYeZhiZhao);
        imgGongHan = (ImageView) findViewById(R.id.imgGongHan);
        txtPhone = (EditText) findViewById(R.id.txtPhone);
        // Single loader shared by all three image areas, with default_image_01 as its placeholder
        // drawable.
        loader = new AsyncLoader(this,R.drawable.default_image_01,false);
        contentImage = (LinearLayout) findViewById(R.id.contentImage);
        txtCode = (EditText) findViewById(R.id.txtCode);

    }
    public void viewDemo(View v) {
        findViewById(R.id.demo1).setVisibility(View.VISIBLE);
    }

    public void closeDemo(View v) {
        findViewById(R.id.demo1).setVisibility(View.GONE);

    }


    /**
     * Request code 100 is never checked on return; onActivityResult reacts only to
     * SelectCountryActivity's result code.
     */
    public void selectCountry(View v) {//选择国家
        startActivityForResult(new Intent(this, SelectCountryActivity.class), 100);

    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only the code is shown; the text of txtCountryCode is later sent as areaCode for the SMS
        // request and as phoneCode on submit.
        if (resultCode == SelectCountryActivity.RESULT_CODE_SELECT_OK) {
            String code = intent.getStringExtra("code");

            String areaName = intent.getStringExtra("areaName");

            setTextView(R.id.txtCountryCode, code);

        }
    }

    public void sendCode(View v) {
        if (ToolUtil.stringIsNull(this.txtPhone.getText().toString())) {
            this.showToast("请输入手机号码");
            return;
        }

        // A one-shot Handler hides the keyboard after 400 ms, while the SMS request below starts
        // at once.
        new Handler() {
            public void handleMessage(Message msg) {
                hideInput(txtPhone);
            }
        }.sendEmptyMessageDelayed(0, 400);

        sendCode();

    }

    /**
     * Posts the area code and phone number; on success it stores the returned vcId, which submit
     * requires, and starts the resend countdown.
     */
    public void sendCode() {
        Map<String, String> param = new HashMap<>();
        param.put("areaCode", this.getTextView(R.id.txtCountryCode).getText().toString());
        param.put("phone", this.txtPhone.getText().toString());
        HttpUtil.doPost("apiVerificationCode/sendSMSCodeForApp", param,
                new OnHttpResultListener("正在发送验证码...") {
                    public void onResult(ActionResult action) {
                        if (action.isSuccess()) {
                            vcId = action.getMapList().get("vcId");
                            showToast("已向您的手机发送验证码，注意查收");

                            // Counts down on a separate thread, sleeping one second per step, and
                            // leaves every button change to textHandler.
                            new Thread() {
                                int count = 60;

                                public void run() {
                                    while (count > 0) {
                                        try {
                                            Thread.sleep(1000);

                                        } catch (Exception e) {

                                        }
                                        // Post-decrement: the first message carries 60 and the
                                        // last carries 1, after which the loop ends with count at
                                        // 0.
                                        textHandler.sendEmptyMessage(count--);

                                    }

                                }
                            }.start();
                        } else {
                            showToast(action.getMessage());
                        }
                    }
                });

    }

    /**
     * Renders countdown messages; for example, what=60 shows the seconds-left label with the
     * button disabled and grey, and what=1 (the last message) restores the resend label, the click
     * and the blue colour.
     */
    Handler textHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what <= 1) {
                btncode.setText("重新发送");
                btncode.setClickable(true);
                btncode.setTextColor(getResources().getColor(R.color.bg_title_blue));
            } else {
                btncode.setText(msg.what + "秒后重发");
                btncode.setClickable(false);
                btncode.setTextColor(getResources().getColor(R.color.gray_text));
            }
        }
    };

    /**
     * Single-image pick for the business license; the chosen path is only stored and previewed
     * here, and it is uploaded in SubmitTask.
     */
    public void selectYingYeZhiZhao(View v) {
        try {
            // Gives the picker a new empty selection so a single-image pick does not start with the
            // extra images preselected.
            ImageSelectorActivity2.mSelectImageStatic = new ArrayList<String>();
        }catch (Exception e){}

        showSelectImage2(1, false, new OnImageSelectListener() {
            @Override
            public void onSelect(String[] list) {
                businessLicense = list[0];
                loader.displayImageWithFile(list[0], imgYingYeZhiZhao);

            }
        });
    }

    /**
     * Same flow as selectYingYeZhiZhao, but for the letter image, which is stored in missive and
     * previewed in imgGongHan.
     */
    public void selectGongHan(View v) {
        try {
            ImageSelectorActivity2.mSelectImageStatic = new ArrayList<String>();
        }catch (Exception e){}

        showSelectImage2(1, false, new OnImageSelectListener() {
            @Override
            public void onSelect(String[] list) {
                missive = list[0];
                loader.displayImageWithFile(list[0], imgGongHan);

            }
        });
    }

    public void addImage(View v) {
        // Hands the picker the current list so earlier picks appear selected; the callback then
        // replaces the list contents with whatever the picker returns, up to 3.
        ImageSelectorActivity2.mSelectImageStatic = imageList;
        showSelectImage2(3, false, new OnImageSelectListener() {
            @Override
            public void onSelect(String[] list) {
                imageList.clear();
                for (int i = 0; i < list.length; i++) {
                    imageList.add(list[i]);

                }

                refreshImageList();


            }
        });
    }

    /**
     * Hides every child of contentImage, then shows child i for each image i, loads the path into
     * the child's first view and wires its second view as a delete button.
     */
    private void refreshImageList() {
        for (int i = 0; i < contentImage.getChildCount(); i++) {
            contentImage.getChildAt(i).setVisibility(View.GONE);
        }

        for (int i = 0; i < imageList.size(); i++) {
            if (contentImage.getChildAt(i).getId() == R.id.imgAdd) {//添加按钮图片,不处理
                continue;
            }
            // Captured per slot so the delete button removes that position from imageList and from
            // the picker's static selection, then redraws the row.
            final int index = i;
            ImageView img = (ImageView) ((ViewGroup) contentImage.getChildAt(i)).getChildAt(0);
            ImageView imgX = (ImageView) ((ViewGroup) contentImage.getChildAt(i)).getChildAt(1);
            imgX.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageSelectorActivity2.mSelectImageStatic.remove(imageList.remove(index));
                    refreshImageList();
                }
            });
            contentImage.getChildAt(i).setVisibility(View.VISIBLE);
            loader.displayImageWithFile(imageList.get(i), img);
        }

        // The add button is shown again and hidden only when three images are present, matching
        // the limit of 3 passed to the picker.
        findViewById(R.id.imgAdd).setVisibility(View.VISIBLE);
        if (imageList.size() >= 3) {//最多显示3张图片
            findViewById(R.id.imgAdd).setVisibility(View.GONE);
        }

    }

    //提交按钮点击
    public void submit(View v) {
        // Checks run in order and stop at the first failure: label text, license, letter, code
        // sent (vcId), phone, then the code entered.
        if (ToolUtil.stringIsNull(txtContent.getText().toString())) {
            showToast("请输入您要认证的内容");
            return;
        }
        if (ToolUtil.stringIsNull(businessLicense)) {
            showToast("请选择营业执照");
            return;
        }

        if (ToolUtil.stringIsNull(missive)) {
            showToast("请选择认证申请公函");
            return;
        }
        if (ToolUtil.stringIsNull(vcId)) {
            showToast("您还没有发送验证码");
            return;
        }
        if (ToolUtil.stringIsNull(txtPhone.getText().toString())) {
            showToast("请输入运营人手机号码");
            return;
        }
        if (ToolUtil.stringIsNull(txtCode.getText().toString())) {
            showToast("请输入验证码");
            return;
        }

        SubmitTask task = new SubmitTask();
        showWaitTranslate("正在提交，请稍后...");
        task.execute();

    }

    /**
     * Uploads the images and posts the application inside doInBackground, returning either
     * "success" or an error message for onPostExecute.
     */
    class SubmitTask extends AsyncTask {

        @Override
        public String doInBackground(String[] params) {
            try {
                Map data = new HashMap<>();
                data.put("label", txtContent.getText().toString());
                // Each extra image is uploaded separately; the first failed upload aborts the
                // whole submit with its message.
                if (imageList != null && imageList.size() > 0) {
                    String images = "";
                    for (int i = 0; i < imageList.size(); i++) {
                        Map<String, Object> fileParam = new HashMap<>();
                        fileParam.put("file", new File(imageList.get(i)));
                        ActionResult t = HttpUtil.doPostFile("uploadFiles/uploadFileToOSS", fileParam);
                        if (t.isSuccess()) {
                            images += t.getMapList().get("url") + ",";
                        } else {
                            return t.getMessage();
                        }
                    }

                    // Drops the trailing comma, so the URLs a and b give "a,b," and then become
                    // "a,b".
                    data.put("otherQualification", images.substring(0, images.length() - 1));

                }

                Map<String, Object> param = new HashMap<>();
                param.put("file", new File(businessLicense));
                ActionResult t = HttpUtil.doPostFile("uploadFiles/uploadFileToOSS", param);
                if (t.isSuccess()) {
                    data.put("businessLicense", t.getMapList().get("url"));

                } else {
                    return t.getMessage();
                }

                // Reuses param: putting "file" again replaces the license file, so this upload
                // sends only the letter.
                param.put("file", new File(missive));
                t = HttpUtil.doPostFile("uploadFiles/uploadFileToOSS", param);
                if (t.isSuccess()) {
                    data.put("missive", t.getMapList().get("url"));

                } else {
                    return t.getMessage();
                }
                data.put("userId", getCurrentUserId());
                data.put("phone", txtPhone.getText().toString());
                data.put("phoneCode", getTextView(R.id.txtCountryCode).getText().toString());
                data.put("vcId", vcId);
                data.put("codeNum", txtCode.getText().toString());
                String url = "apiOfficialCertificationLabel/applyBusinessOfficialLabel";
                // A "url" intent extra, set by OfficialLabelPageActivity for a resubmission,
                // replaces the default apply endpoint.
                String getUrl = getIntent().getStringExtra("url");
                if (!ToolUtil.stringIsNull(getUrl)) {
                    url = getUrl;
                }
                ActionResult ok = HttpUtil.doPost(url, data);
                if (ok.isSuccess()) {
                    return "success";
                } else {
                    return ok.getMessage();
                }

            } catch (Exception e) {
                e.printStackTrace();
                return "提交失败";
            }

        }

        protected void onPostExecute(String result) {
            hideWait();
            // "success" is the marker returned by doInBackground; any other value is error text to
            // toast.
            if (result.equals("success")) {
                // Set before the dialog so the result is already in place, whichever way the
                // activity then finishes.
                setResult(RESULT_CODE_SUBMIT_OK);
                View v = getLayoutInflater().inflate(R.layout.user_official_submit_ok_dialog, null);
                v.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BussinessOffActivity.this.finish();
                    }
                });
                // Both the OK button and a dismissal of the dialog finish the activity, so the
                // form is closed after every successful submit.
                showDialog(v).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        BussinessOffActivity.this.finish();
                    }
                });

            } else {

                showToast(result);
            }
        }

    }

    User user;
    EditText txtContent;
    String businessLicense;
    String missive;
    ImageView imgYingYeZhiZhao;
    ImageView imgGongHan;
    EditText txtPhone;
    String vcId;
    TextView btncode;
    EditText txtCode;
    String otherQualification;
}
