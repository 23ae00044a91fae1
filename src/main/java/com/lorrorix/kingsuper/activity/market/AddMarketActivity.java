/*
 * Builds a form for publishing a market post under one of five publish types, shown as tabs.
 * changeTab sets sfmType to "1" through "5" and decides which input rows are visible, and submit
 * later checks only the visible rows. Images come from a picker and are laid out three per row
 * with a trailing add tile. Category tags are fetched from the server in onCreate and offered in a
 * grid dialog, while price and contact are entered through their own dialogs. SubmitTask uploads
 * each image, joins the returned URLs with commas and posts them with sfmType, idleTypeId,
 * contactType and the form text.
 */
package com.lorrorix.kingsuper.activity.market;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.OnImageSelectListener;
import com.lorrorix.kingsuper.activity.dynamic.ImageDealActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.CustCheckBox;
import com.donkingliang.imageselector.ImageSelectorActivity2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.lorrorix.kingsuper.activity.dynamic.SelectTypeActivity;

public class AddMarketActivity extends BaseActivity {

    /**
     * txtPrice and txtPhone are the form's display rows; submit validates them and SubmitTask
     * reads them, and the price and contact dialogs write into them.
     */
    TextView            txtDescription,txtPhone,txtPrice;
    /**
     * Local file paths of the chosen images, capped at 9 by the picker. Their order is the order
     * of the upload and of the joined URL string.
     */
    ArrayList<String> imageList = new ArrayList<>();
    AsyncLoader loader = null;
    List<String> list = new ArrayList<>();
    /**
     * Defaults to "1", the first tab, and changeTab overwrites it on every tab switch.
     */
    String sfmType = "1";
    /**
     * "1", "2" or "3", set in selectContact from the chosen contact type label; a label that
     * matches none of the three keeps the previous value.
     */
    String contactType = "1";

    LinearLayout contentMenu;
    /**
     * The single open dialog shared by the price, contact and category pickers. Each confirm or
     * cancel handler dismisses it and nulls it.
     */
    Dialog dialog;

    CustCheckBox checkbox;

    /**
     * Contact type dropdown; selectContact uses it to decide whether a tap closes the dropdown
     * instead of opening the contact dialog.
     */
    PopupWindow popupWindow = null;

    /**
     * Category rows from apiType/findIdleType, each read by the keys "stId" and "stName". The list
     * is empty until the response arrives, so an earlier selectType dialog shows no tags.
     */
    List<Map<String, String>>   tagList = new ArrayList<>();

    int     dp10;

    /**
     * Stays 0 unless a tag is tapped, so pressing OK straight away picks the first category when
     * one exists.
     */
    int     selectTypeIndex = 0;

    int     dpItemWidth;

    /**
     * Parallel to tagList: entry i is the text view of tag i. selectType rebuilds it each time the
     * dialog opens.
     */
    List<TextView>  allTypeText = new ArrayList<>();

    /**
     * An empty string means no category is chosen; submit blocks on that only while the category
     * row is visible.
     */
    String      idleTypeId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_add);

        try {
            // The static selection lists shared with the image picker screens are cleared so this
            // form starts with no preselected images, and any exception from clearing is ignored.
            ImageSelectorActivity2.mSelectImageStatic.clear();
        } catch (Exception e) {

        }
        try {
            ImageDealActivity.modelList.clear();
        } catch (Exception e) {

        }

        // 10 dp in pixels, used as the gap unit in the tag grid and the image rows.
        dp10 = ToolUtil.dip2px(AddMarketActivity.this, 10);

        txtPhone = findViewById(R.id.txtPhone);
        txtPrice = (TextView) findViewById(R.id.txtPrice);
        checkbox = findViewById(R.id.checkbox);
        checkbox.setChecked(false);
        contentMenu = findViewById(R.id.contentMenu);
        txtDescription = findViewById(R.id.txtDescription);
        loader = new AsyncLoader(AddMarketActivity.this, R.drawable.default_image_01, 5);
        // With an empty imageList this draws only the add tile.
        refreshImageView();

        // The list order fixes the mapping from tab index to sfmType and to the row rules in
        // changeTab.
        list.add("出闲置");
        list.add("求闲置");
        list.add("失物招领");
        list.add("跑腿业务");
        list.add("发布兼职");
        initPageTitle(list);

        // Asynchronous; on success the whole tagList is replaced, and on failure the server
        // message is shown as a toast.
        HttpUtil.doPost("apiType/findIdleType", new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if(result.isSuccess()) {
                    tagList.clear();
                    tagList.addAll(result.getResultList());
                } else {
                    showToast(result.getMessage());
                }
            }
        });

    }

    /**
     * Creates one equal-weight tab per title, each holding two text views: btn for the unselected
     * look and btnb for the selected one. The tab index is stored as the view tag so setTab can
     * read it back.
     */
    private void initPageTitle(List<String> list) {
        contentMenu.removeAllViews();
        LinearLayout contentZhiShiQi = findViewById(R.id.contentZhiShiQi);
        for (int i = 0; i < list.size(); i++) {
            // The indicator container must already hold at least one child per title, or
            // getChildAt returns null here.
            contentZhiShiQi.getChildAt(i).setVisibility(View.VISIBLE);
            String title = list.get(i);
            View pageTitle = LayoutInflater.from(AddMarketActivity.this).inflate(R.layout.app_default_page_benxiao_menu_item, null);
            setTextView(R.id.btn, title, pageTitle);
            setTextView(R.id.btnb, title, pageTitle);
            pageTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTab(v);
                }
            });
            pageTitle.setTag(i);
            pageTitle.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            pageTitle.findViewById(R.id.split).setVisibility(View.GONE);
            contentMenu.addView(pageTitle);
        }
        // Starting on the first tab also applies that tab's row visibility.
        changeTab(0);
    }

    public void setTab(View view) {
        changeTab((Integer) view.getTag());
    }

    /**
     * For example, index 2 gives sfmType "3". Every tab is reset to its unselected text first,
     * then only the chosen tab shows btnb, and only its indicator stays visible.
     */
    public void changeTab(int index) {
        sfmType = "" + (index + 1);
        for (int i = 0; i < contentMenu.getChildCount(); i++) {
            View child = contentMenu.getChildAt(i);
            TextView btn = getTextView(R.id.btn, child);
            TextView btne = getTextView(R.id.btnb, child);
            btne.setVisibility(View.GONE);
            btn.setVisibility(View.VISIBLE);
        }
        View child = contentMenu.getChildAt(index);
        TextView btn = getTextView(R.id.btn, child);
        TextView btne = getTextView(R.id.btnb, child);
        btne.setVisibility(View.VISIBLE);
        btn.setVisibility(View.GONE);

        LinearLayout contentZhiShiQi = findViewById(R.id.contentZhiShiQi);
        for (int i = 0; i < list.size(); i++) {
            contentZhiShiQi.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        contentZhiShiQi.getChildAt(index).setVisibility(View.VISIBLE);

        // show only the input rows that apply to the selected publish type
        findViewById(R.id.contentFenLei).setVisibility(View.GONE);
        findViewById(R.id.contentPrice).setVisibility(View.GONE);
        findViewById(R.id.contentPhone).setVisibility(View.GONE);

        // Tab 0 shows category, price and contact; tab 1 shows category and contact; tabs 2 to 4
        // show only contact. Because submit checks only visible rows, this also decides which
        // fields are required.
        if(index == 0) {
            findViewById(R.id.contentFenLei).setVisibility(View.VISIBLE);
            findViewById(R.id.contentPrice).setVisibility(View.VISIBLE);
            findViewById(R.id.contentPhone).setVisibility(View.VISIBLE);
        } else if(index == 1) {
            findViewById(R.id.contentFenLei).setVisibility(View.VISIBLE);
            findViewById(R.id.contentPhone).setVisibility(View.VISIBLE);
        } else if(index == 2) {
            findViewById(R.id.contentPhone).setVisibility(View.VISIBLE);
        } else if(index == 3) {
            findViewById(R.id.contentPhone).setVisibility(View.VISIBLE);
        } else if(index == 4) {
            findViewById(R.id.contentPhone).setVisibility(View.VISIBLE);
        }
    }

    public void selectImage(View view) {
        // The picker result replaces the whole list instead of adding to it, so picking again
        // starts over up to 9.
        showSelectImage2(9, new OnImageSelectListener() {
            @Override
            public void onSelect(String[] imageList) {
                AddMarketActivity.this.imageList.clear();
                AddMarketActivity.this.imageList.addAll(ToolUtil.arrayToList(imageList));
                refreshImageView();
            }
        });
    }

    public void selectPrice(View view) {
        View main = getLayoutInflater().inflate(R.layout.market_add_set_price, null);
        EditText txtPrice = main.findViewById(R.id.txtPrice);
        main.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank price keeps the dialog open so the user can correct it.
                if (ToolUtil.stringIsNull(txtPrice.getText().toString())) {
                    showToast("请输入价格");
                    return;
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                setTextView(R.id.txtPrice, txtPrice.getText().toString());
            }
        });
        dialog = showDialog(main);
    }

    public void selectContact(View view) {
        // A tap while the type dropdown is open only closes it.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            return;
        }
        View main = getLayoutInflater().inflate(R.layout.market_info_set_contact, null);
        TextView txtContact = main.findViewById(R.id.txtContact);
        TextView txtType = main.findViewById(R.id.txtType);
        main.findViewById(R.id.contentType).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view1 = getLayoutInflater().inflate(R.layout.market_info_set_contact_type_pop, null);

                // -2 is WRAP_CONTENT for both width and height.
                popupWindow = new PopupWindow(view1, -2, -2);
                view1.findViewById(R.id.contentType1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            popupWindow = null;
                        }
                        // Each option's view tag text becomes the type label in the contact
                        // dialog, and btnOk maps that label to contactType.
                        setTextView(R.id.txtType, v.getTag().toString(), main);
                    }
                });
                view1.findViewById(R.id.contentType2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            popupWindow = null;
                        }
                        setTextView(R.id.txtType, v.getTag().toString(), main);
                    }
                });
                view1.findViewById(R.id.contentType3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            popupWindow = null;
                        }
                        setTextView(R.id.txtType, v.getTag().toString(), main);
                    }
                });
                popupWindow.setOutsideTouchable(true);
                popupWindow.showAsDropDown(v);
            }
        });
        main.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty contact keeps the dialog open.
                if (ToolUtil.stringIsNull(txtContact.getText().toString())) {
                    showToast("请输入联系方式");
                    return;
                }
                if(txtType.getText().toString().equals("手机号")) {
                    contactType = "1";
                } else if(txtType.getText().toString().equals("微信号")) {
                    contactType = "2";
                } else if(txtType.getText().toString().equals("QQ号")) {
                    contactType = "3";
                }
                // The entered contact goes into the form's phone row, which submit checks.
                setTextView(R.id.txtPhone,txtContact.getText().toString());
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
        dialog = showDialog(main);
    }

    public void selectType(View view) {
        allTypeText.clear();
        // Three columns with five gaps, e.g. a 1080 px screen at density 3 (dp10 = 30) gives (1080
        // - 150) / 3 = 310 px per tag.
        dpItemWidth = (ToolUtil.getScreentWidth(AddMarketActivity.this) - dp10 * 5) / 3;
        LinearLayout paddingLayout = (LinearLayout) LayoutInflater.from(AddMarketActivity.this).inflate(R.layout.app_default_page_benxiao_xianzhi_view_shaixuan, null);
        LinearLayout clayout = null;
        // Every third tag starts a new horizontal row, so 7 tags give rows of 3, 3 and 1.
        for(int i = 0; i < tagList.size(); i ++) {
            Map<String, String> tag1 = tagList.get(i);
            if(i % 3 == 0) {
                clayout = new LinearLayout(AddMarketActivity.this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = dp10;
                layoutParams.leftMargin = dp10;
                clayout.setOrientation(LinearLayout.HORIZONTAL);
                clayout.setBackgroundColor(getResources().getColor(R.color.white));
                paddingLayout.addView(clayout);
            }
            View view1 = LayoutInflater.from(AddMarketActivity.this).inflate(R.layout.app_default_page_benxiao_xianzhi_view_shaixuan_item, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = dp10;
            view1.setLayoutParams(layoutParams);
            final int index = i;
            view1.findViewById(R.id.txtDesc).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped tag is remembered, every tag is reset to the gray border, and
                    // only the tapped one turns blue with white text.
                    selectTypeIndex = index;
                    for(int i = 0; i < allTypeText.size(); i ++) {
                        allTypeText.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gray_border_touming_5dp_normal));
                        allTypeText.get(i).setTextColor(getResources().getColor(R.color.black_text));
                    }
                    allTypeText.get(index).setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_blue_corner_5dp_normal));
                    allTypeText.get(index).setTextColor(getResources().getColor(R.color.white));
                }
            });
            TextView textView = view1.findViewById(R.id.txtDesc);
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gray_border_touming_5dp_normal));
            textView.setText(tag1.get("stName"));
            // Added in loop order, so allTypeText index i matches tagList index i, which the click
            // handler relies on.
            allTypeText.add(textView);
            clayout.addView(view1);
        }

        paddingLayout.setPadding(dp10, dp10, dp10, dp10 * 3);
        paddingLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View dialogView = getLayoutInflater().inflate(R.layout.app_default_page_benxiao_xianzhi_view_shaixuan_dialog, null);
        ViewGroup viewById = (ViewGroup) dialogView.findViewById(R.id.content);
        viewById.addView(paddingLayout);

        dialogView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
        dialogView.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards the empty-list case: with no tags the index 0 is not below size 0, so
                // nothing is set and the dialog just closes.
                if(selectTypeIndex < tagList.size()) {
                    idleTypeId = tagList.get(selectTypeIndex).get("stId");
                    setTextView(R.id.txtIdleType,tagList.get(selectTypeIndex).get("stName"));
                }
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
        // The category dialog is stored in the shared dialog field, replacing whatever reference
        // was held before.
        dialog = showDialog(dialogView);
    }

    /**
     * Rebuilds the whole image grid from imageList. Tile width is (screen width - 50 dp) / 3, and
     * each inflated row holds three slots, where child 0 is the image and child 1 is the delete
     * button.
     */
    public void refreshImageView() {
        int width = (ToolUtil.getScreentWidth(AddMarketActivity.this) - ToolUtil.dip2px(AddMarketActivity.this, 50)) / 3;
        LinearLayout contentImageList = findViewById(R.id.contentImageList);
        contentImageList.removeAllViews();
        LinearLayout layout = null;
        for(int i = 0; i < imageList.size(); i ++) {
            // The position within the row; slot 0 starts a new row.
            int index = i % 3;
            if(index == 0) {
                layout = (LinearLayout) getLayoutInflater().inflate(R.layout.market_add_image_container_item, null);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp10 + width));
                contentImageList.addView(layout);
            }
            RelativeLayout view = (RelativeLayout) layout.getChildAt(index);
            ImageView image = (ImageView) view.getChildAt(0);
            view.setVisibility(View.VISIBLE);
            view.setTag(imageList.get(i));
            final int index1 = i;
            view.getChildAt(1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by position and redraws, so the later tiles shift left and get fresh
                    // indexes.
                    imageList.remove(index1);
                    refreshImageView();
                }
            });
            view.getChildAt(1).setVisibility(View.VISIBLE);
            loader.displayImageWithFile(imageList.get(i), image);
        }
        // trailing "add" tile while fewer than 9 images are selected
        if(imageList.size() < 9) {
            // The add tile needs a new row when there are no rows yet or the last row is full. For
            // example, 3 images give slot 0 of a new row, and 4 images give slot 1 of the second
            // row.
            if(layout == null || imageList.size() % 3 == 0) {
                layout = (LinearLayout) getLayoutInflater().inflate(R.layout.market_add_image_container_item, null);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width));
                contentImageList.addView(layout);
            }
            // The add tile is tagged "add", which showByImage recognises.
            RelativeLayout view = (RelativeLayout) layout.getChildAt(imageList.size() % 3);
            ImageView image = (ImageView) view.getChildAt(0);
            image.setImageDrawable(getResources().getDrawable(R.drawable.add_image_03));
            view.setVisibility(View.VISIBLE);
            view.setTag("add");
            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showByImage(v);
                }
            });
        }
    }

    /**
     * Only the add tile reacts here; tiles tagged with a file path do nothing.
     */
    public void showByImage(View view) {
        if(view.getTag() == null) {
            return;
        }
        if(view.getTag().toString().equals("add")) {
            selectImage(view);
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, so any returning screen that uses this code sets the
        // category from its "stId" and "stName" extras.
        if(resultCode == SelectTypeActivity.RESULT_CODE_SELECT_OK) {
            idleTypeId = data.getStringExtra("stId");
            setTextView(R.id.txtIdleType,data.getStringExtra("stName"));
        }
    }

    /**
     * The description is always required. Category and price are required only when their rows are
     * visible, and contact only when its row is visible and the checkbox is ticked.
     */
    public void submit(View view) {
        if(ToolUtil.stringIsNull(txtDescription.getText().toString())) {
            showToast("请输入发布内容");
            return;
        }
        if(ToolUtil.stringIsNull(idleTypeId) && findViewById(R.id.contentFenLei).getVisibility() == View.VISIBLE) {
            showToast("请选择闲置分类");
            return;
        }
        if(ToolUtil.stringIsNull(txtPrice.getText().toString()) && findViewById(R.id.contentPrice).getVisibility() == View.VISIBLE) {
            showToast("请选择闲置价格");
            return;
        }
        if(ToolUtil.stringIsNull(txtPhone.getText().toString()) && findViewById(R.id.contentPhone).getVisibility() == View.VISIBLE && checkbox.isChecked()) {
            showToast("请输入联系方式");
            return;
        }
        SubmitTask submitTask = new SubmitTask();
        // The wait overlay stays up until onPostExecute calls hideWait.
        showWaitTranslate("正在发布，请稍后...");
        submitTask.execute();
    }

    class SubmitTask extends AsyncTask {
        @Override
        public String doInBackground(String[] voids) {
            try {
                String imgs = "";
                Map<String, String> params = new HashMap<>();
                if (imageList != null && imageList.size() > 0) {
                    // Uploads run one after another; the first failure returns its message, and
                    // nothing is published.
                    for (int i = 0; i < imageList.size(); i++) {
                        Map<String, Object> mapFile = new HashMap<>();
                        mapFile.put("file", new File(imageList.get(i)));
                        ActionResult uploadFileResult = HttpUtil.doPostFile("uploadFiles/uploadFileToOSS", mapFile);
                        if (!uploadFileResult.isSuccess()) {
                            return uploadFileResult.getMessage();
                        }
                        imgs += uploadFileResult.getMapList().get("url") + ",";
                    }
                    // Removes the trailing comma, for example "a,b," becomes "a,b". With no
                    // images, imgs stays "".
                    imgs = imgs.substring(0, imgs.length() - 1);
                }
                // Values from hidden rows are still sent, for example price on tabs 2 to 4.
                params.put("sfmType", sfmType);
                params.put("imgs", imgs);
                params.put("description", txtDescription.getText().toString());
                params.put("idleTypeId", idleTypeId);
                params.put("price", txtPrice.getText().toString());
                params.put("contactType", contactType);
                params.put("contactDetail",txtPhone.getText().toString());
                // "1" when the checkbox is ticked, "2" otherwise.
                params.put("contactFlag", checkbox.isChecked() ? "1" : "2");
                params.put("status", "1");
                params.put("userId", getCurrentUserId());

                ActionResult saveResult = HttpUtil.doPost("apiFleaMarket/publish", params);
                if(saveResult.isSuccess()) {
                    return "success";
                } else {
                    return saveResult.getMessage();
                }
            } catch(Exception e) {
                e.printStackTrace();
                return "操作异常";
            }
        }

        @Override
        protected void onPostExecute(String response) {
            hideWait();
            // On success the activity returns RESULT_CODE_ADD_SUCCESS to its caller and closes;
            // otherwise it stays open showing the returned message.
            if(response.equals("success")) {
                showToast("发布成功");
                setResult(RESULT_CODE_ADD_SUCCESS);
                finish();
            } else {
                showToast(response);
            }
        }
    }

    /**
     * Result code set on a successful publish so the calling screen can recognise it.
     */
    public static final int RESULT_CODE_ADD_SUCCESS = 23423422;
}
