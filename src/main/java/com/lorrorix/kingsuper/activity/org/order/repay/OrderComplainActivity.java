/*
 * Lets a user file a complaint against an order. The order's fields arrive as intent extras, are
 * shown at the top, and are copied into the submitted form. On create it fetches the complaint
 * reasons and, if the counselor section is still visible, the organisation's counselors; the two
 * picker methods read those lists to fill bottom wheels. Picked photo paths are kept in imageList
 * and mirrored into preset slots of contentImage. SubmitTask uploads them one by one before
 * posting the complaint itself, and a successful post ends the screen with
 * RESULT_CODE_COMPLAIN_OK.
 */
package com.lorrorix.kingsuper.activity.org.order.repay;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.OnImageSelectListener;
import com.lorrorix.kingsuper.model.Counselor;
import com.lorrorix.kingsuper.model.Order;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.AutoLinefeedLayout;
import com.donkingliang.imageselector.ImageSelectorActivity2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderComplainActivity extends BaseActivity {
    EditText txtContent,txtPhone;
    TextView txtComplainReason;
    /**
     * Set by the counselor wheel or by a returned activity result; while it stays null the
     * submitted form leaves out both counselor fields.
     */
    Counselor counselor;
    Order order = null;
    /**
     * Local paths of the chosen photos, at most six; their order matches both the visible image
     * slots and the upload order.
     */
    List<String> imageList = new ArrayList<>();
    /**
     * Filled asynchronously by the reason request; until that returns it is empty and the reason
     * wheel gets no entries.
     */
    List<Map<String, String>> complainList = new ArrayList<>();
    List<Map<String, String>> counselorList = new ArrayList<>();
    AutoLinefeedLayout contentImage;
    AsyncLoader loader;
    /**
     * Raw intent extras, also read directly for keys the Order model is not asked for here, such
     * as productType and spRealName.
     */
    Map<String, String> orderData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Clears the image selector's shared static selection so photos picked elsewhere are
            // not carried into this complaint; any exception from the call is ignored.
            ImageSelectorActivity2.mSelectImageStatic.clear();
        } catch (Exception e) {
        }

        loader = new AsyncLoader(this, R.drawable.default_image_01, false);

        setContentView(R.layout.org_order_complain);

        txtContent = (EditText) findViewById(R.id.txtContent);
        txtPhone = (EditText) findViewById(R.id.txtPhone);
        txtComplainReason = (TextView) findViewById(R.id.txtComplainReason);
        contentImage = (AutoLinefeedLayout) findViewById(R.id.contentImage);

        orderData = getIntentData();
        order = new Order(orderData);

        setTextView(R.id.txtOrgName, order.getOrganName());
        setTextView(R.id.txtProductTitle, order.getProductTitle());
        setTextView(R.id.txtProductDesc, order.getProductDescription());
        ImageView imgProductLogo = (ImageView) findViewById(R.id.imgProductLogo);
        loader.displayImage(order.getProductLogo(), imgProductLogo);

        // For a product whose type is not "2", with no organisation name but a named individual,
        // the header shows that person instead, and the logo and counselor picker are hidden.
        if((orderData.get("productType")==null||!orderData.get("productType").equals("2"))&&ToolUtil.stringIsNull(orderData.get("organName"))&&ToolUtil.stringNotNull(orderData.get("spRealName"))){
            setTextView(R.id.txtOrgNameTip,"投诉：");
            setTextView(R.id.txtOrgName,orderData.get("spRealName"));
            imgProductLogo.setVisibility(View.GONE);
            findViewById(R.id.contentCounselor).setVisibility(View.GONE);
            findViewById(R.id.txtProductDesc).setVisibility(View.VISIBLE);
        }

        HttpUtil.doPost("apiType/findComplainReasonType", new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    complainList = result.getResultList();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
        // Relies on the branch above having run first: when it hid the counselor section, no
        // counselor list is requested.
        if (findViewById(R.id.contentCounselor).getVisibility() == View.VISIBLE) {
            Map<String, String> data = new HashMap<>();
            data.put("pageSize", SysConstant.PAGE_LIMIT);
            data.put("pageNum", "1");
            data.put("organId", order.getOrganId());
            HttpUtil.doPost("apiCounselor/getCounselorListByOrganId", data, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        counselorList = result.getResultList();
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        }
    }

    public void selectComplainType(View view) {
        // Builds wheel labels from stName in complainList order; only the chosen label text is
        // kept, and submit reads it back from txtComplainReason.
        String[] data = new String[complainList.size()];
        for (int i = 0; i < complainList.size(); i++) {
            data[i] = complainList.get(i).get("stName");
        }

        showBottomWheel("请选择投诉原因", data, new OnMenuSelectListener() {
            @Override
            public void onSelect(int index, String value) {
                setTextView(R.id.txtComplainReason, value);
            }
        });
    }

    public void selectCounselor(View view) {
        String[] data = new String[counselorList.size()];
        for (int i = 0; i < counselorList.size(); i++) {
            data[i] = counselorList.get(i).get("counselorName");
        }

        showBottomWheel("请选择顾问", data, new OnMenuSelectListener() {
            @Override
            public void onSelect(int index, String value) {
                // index is the wheel position, which matches counselorList because the labels were
                // built in that same order.
                counselor = new Counselor(counselorList.get(index));
                setTextView(R.id.txtCounselorName, value);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A counselor returned as extras under this result code replaces any choice made on the
        // wheel.
        if (resultCode == 342342334) {
            counselor = new Counselor(getIntentData(data));
            setTextView(R.id.txtCounselorName, counselor.getCounselorName());
        }
    }

    public void addImage(View view) {
        showSelectImage2(6, false, new OnImageSelectListener() {
            @Override
            public void onSelect(String[] paths) {
                // A new selection replaces the whole list rather than adding to it.
                imageList.clear();
                for (int i = 0; i < paths.length; i++) {
                    imageList.add(paths[i]);
                }

                refreshImageList();
            }
        });
    }

    private void refreshImageList() {
        // Hides every slot first so slots left over from a longer earlier list disappear; the
        // first imageList.size() children are then filled, skipping the add button.
        for (int j = 0; j < contentImage.getChildCount(); j++) {
            contentImage.getChildAt(j).setVisibility(View.GONE);
        }

        for (int i = 0; i < imageList.size(); i++) {
            if (contentImage.getChildAt(i).getId() != R.id.imgAdd) {
                ImageView image = (ImageView) ((ViewGroup) contentImage.getChildAt(i)).getChildAt(0);
                // index is captured per slot; deleting removes that path from imageList and from
                // the selector's shared selection, then redraws so later photos shift down one
                // slot.
                final int index = i;
                ImageView imgDelete = (ImageView) ((ViewGroup) contentImage.getChildAt(i)).getChildAt(1);
                imgDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageSelectorActivity2.mSelectImageStatic.remove(imageList.remove(index));
                        refreshImageList();
                    }
                });
                contentImage.getChildAt(i).setVisibility(View.VISIBLE);
                loader.displayImageWithFile(imageList.get(i), image);
            }
        }

        findViewById(R.id.imgAdd).setVisibility(View.VISIBLE);
        // At six photos, the same limit passed to showSelectImage2, the add button is hidden.
        if (imageList.size() >= 6) {
            findViewById(R.id.imgAdd).setVisibility(View.GONE);
        }
    }

    public void submit(View view) {
        // Checks run in the order phone, reason, description; the first empty one shows its toast
        // and nothing is submitted.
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
        showWaitTranslate("正在提交投诉...");
        task.execute();
    }

    class SubmitTask extends AsyncTask {

        @Override
        public String doInBackground(String[] params) {
            // Any exception while building or sending the form falls through to the generic
            // failure message below.
            try {
                Map<String, String> form = new HashMap<>();
                form.put("userId", getCurrentUserId());
                form.put("orderId", order.getOrderId());
                form.put("orderHeaderId", order.getOrderHeaderId());
                form.put("productId", order.getProductId());
                form.put("productLogo", order.getProductLogo());
                form.put("productTitle", order.getProductTitle());
                form.put("organId", order.getOrganId());
                form.put("organName", order.getOrganName());
                if (counselor != null) {
                    form.put("counselorId", counselor.getCounselorId());
                    form.put("counselorName", counselor.getCounselorName());
                }
                form.put("sportUserId", order.getSportUserId());
                form.put("realName", order.getSportUserName());
                form.put("phone", txtPhone.getText().toString());
                form.put("reason", txtComplainReason.getText().toString());
                form.put("description", txtContent.getText().toString());

                if (imageList != null && imageList.size() > 0) {
                    // Uploads the images one at a time; the first failed upload returns its
                    // message, and the complaint is then not posted. Each returned url is appended
                    // with a trailing comma and the last comma is cut off, so urls a and b become
                    // "a,b".
                    String imageS = "";
                    for (int i = 0; i < imageList.size(); i++) {
                        Map<String, Object> fileData = new HashMap<>();
                        fileData.put("file", new File(imageList.get(i)));
                        ActionResult result = HttpUtil.doPostFile("uploadFiles/uploadFileToOSS", fileData);
                        if (!result.isSuccess()) {
                            return result.getMessage();
                        }

                        imageS += result.getMapList().get("url") + ",";
                    }
                    form.put("imgs", imageS.substring(0, imageS.length() - 1));
                }

                ActionResult result = HttpUtil.doPost("apiOrder/orderComplain", form);
                if (result.isSuccess()) {
                    return "success";
                } else {
                    return result.getMessage();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return "提交失败";
        }

        @Override
        protected void onPostExecute(String result) {
            hideWait();
            // Only the exact string "success" counts as success; any other returned text is shown
            // to the user as the error.
            if (result.equals("success")) {
                showToast("提交成功");
                setResult(RESULT_CODE_COMPLAIN_OK);
                finish();
            } else {
                showToast(result);
            }
        }
    }

    /**
     * Result code handed back to the caller after a successful submit.
     */
    public static final int RESULT_CODE_COMPLAIN_OK = 2331111;
}
