/*
 * Lets the user apply for a refund on one order, giving a reason and up to six images. onCreate
 * clears the image picker's shared static selection and reads orderId from the intent. It then
 * requests the order details with a callback that shows the total, paid, service deduction and
 * refund amounts. Image selection and display work as in the complaint follow-up screen.
 * SubmitTask uploads each image, joins the URLs and posts them with the reason to
 * apiOrder/orderApplyRefund; on success a tip dialog appears, and the result code is set only when
 * the user confirms it.
 */
package com.lorrorix.kingsuper.activity.org.order.repay;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.OnImageSelectListener;
import com.lorrorix.kingsuper.model.Order;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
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

public class OrderRepayApplyActivity extends BaseActivity {

    public static final int RESULT_CODE_APPLY_OK = 3242341;

    EditText txtContent;
    AutoLinefeedLayout contentImage;
    List<String> imageList = new ArrayList<>();
    /**
     * Set from the orderId intent extra and used by both the details request and the refund
     * request.
     */
    String orderId = "";
    AsyncLoader loader;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Clears the picker's static selection so images chosen on an earlier screen are not
            // preselected here; any exception from this is ignored.
            ImageSelectorActivity2.mSelectImageStatic.clear();
        } catch (Exception e) {
        }
        loader = new AsyncLoader(this, R.drawable.default_image_01,false);
        setContentView(R.layout.org_order_repay_apply);
        orderId = getIntent().getStringExtra("orderId");
        Map<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        // The amount views are filled only when the details request succeeds; otherwise the server
        // message is shown as a toast.
        HttpUtil.doPost("apiOrder/getOrderDetails", map, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                if (actionResult.isSuccess()) {
                    Order order = new Order(actionResult.getMapList());
                    // Each amount is converted with longValue before formatting; txtServiceMoney
                    // shows refundCutPayment.
                    setTextView(R.id.txtTotalMoney, "￥" + ToolUtil.getMoneyName(order.getMoney().longValue()));
                    setTextView(R.id.txtPayMoney, "￥" + ToolUtil.getMoneyName(order.getPayMoney().longValue()));
                    setTextView(R.id.txtServiceMoney, "￥" + ToolUtil.getMoneyName(order.getRefundCutPayment().longValue()));
                    setTextView(R.id.txtRefundMoney, "￥" + ToolUtil.getMoneyName(order.getRefundMoney().longValue()));
                }else {
                     showToast( actionResult.getMessage());
                }
            }
        });

        contentImage = (AutoLinefeedLayout) findViewById(R.id.contentImage);
        txtContent = (EditText) findViewById(R.id.txtContent);
    }

    public void addImage(View v) {
        showSelectImage2(6, false, new OnImageSelectListener() {
            @Override
            public void onSelect(String[] pathList) {
                // The picker's selection replaces the current list rather than adding to it.
                imageList.clear();
                for (int i = 0; i < pathList.length; i++) {
                    imageList.add(pathList[i]);
                }
                refreshImageList();
            }
        });
    }

    private void refreshImageList() {
        // Hides every slot, then shows slot i for image i with its thumbnail as the first child
        // and its delete button as the second; the delete handler also removes the path from the
        // picker's static selection.
        for (int i = 0; i < contentImage.getChildCount(); i++) {
            contentImage.getChildAt(i).setVisibility(View.GONE);
        }
        for (int i = 0; i < imageList.size(); i++) {
            if (contentImage.getChildAt(i).getId() != R.id.imgAdd) {
                ImageView imgView = (ImageView) ((ViewGroup) (contentImage.getChildAt(i))).getChildAt(0);
                ImageView imgDelete = (ImageView) ((ViewGroup) (contentImage.getChildAt(i))).getChildAt(1);
                final int index = i;
                imgDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageSelectorActivity2.mSelectImageStatic.remove(imageList.remove(index));
                        refreshImageList();
                    }
                });

                contentImage.getChildAt(i).setVisibility(View.VISIBLE);
                loader.displayImageWithFile(imageList.get(i),imgView);
            }
        }
        findViewById(R.id.imgAdd).setVisibility(View.VISIBLE);
        // Hides the add button at six images, the same 6 passed to showSelectImage2.
        if (imageList.size() >= 6) {
            findViewById(R.id.imgAdd).setVisibility(View.GONE);
        }
    }

    public void submit(View v){
        // A refund reason is required; an empty one shows a prompt and stops.
        if(ToolUtil.stringIsNull(txtContent.getText().toString())){
            showToast("请输入退款原因");
            return;
        }

        SubmitTask submitTask = new SubmitTask();
        showWaitTranslate("正在提交退款申请...");
        submitTask.execute();
    }

    class SubmitTask extends AsyncTask {

        @Override
        public String doInBackground(String[] arg0) {
            try {
                Map<String, String> map = new HashMap<>();
                map.put("userId", getCurrentUserId());
                map.put("orderId", orderId);

                map.put("refundReason", txtContent.getText().toString());
                if (imageList != null && imageList.size() > 0) {
                    String path = "";

                    // Uploads stop at the first failure and return its message, so no refund is
                    // requested with a partial image list.
                    for (int i = 0; i < imageList.size(); i++) {
                        Map<String, Object> tempMap = new HashMap<>();
                        tempMap.put("file", new File(imageList.get(i)));
                        ActionResult result = HttpUtil.doPostFile("uploadFiles/uploadFileToOSS", tempMap);
                        if (!result.isSuccess()) {
                            return result.getMessage();
                        }
                        String temp = result.getMapList().get("url");
                        path += temp + ",";
                    }


                    // Drops the trailing comma from the joined URLs, so "a,b," becomes "a,b";
                    // refundImgs is omitted when there are no images.
                    map.put("refundImgs", path.substring(0, path.length() - 1));
                }

                ActionResult result = HttpUtil.doPost("apiOrder/orderApplyRefund", map);
                if (result.isSuccess()) {
                    return "success";
                }
                return result.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions map to the generic failure text that onPostExecute shows.
                return "提交失败";
            }

        }

        @Override
        protected void onPostExecute(String result) {
            hideWait();
            if(result.equals("success")){
                // The result code is set and the screen closed only from the dialog's confirm
                // callback; any string other than success is shown as a toast.
                showDialogTip("提示", "已成功申请退款，请等待后台客服处理", new onDialogClick() {
                    @Override
                    public void onClick() {
                        setResult(RESULT_CODE_APPLY_OK);
                        finish();
                    }
                });

            }else {
                showToast(result);
            }
        }
    }
}
