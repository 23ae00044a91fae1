/*
 * Edits an existing community activity, prefilled from the JSON "updateData" extra and the
 * community map returned by getIntentData. imageList holds both kinds of image: server images,
 * stored with the display prefix and told apart by a leading "http", and local file paths added
 * through SelectImageActivity. maxImage starts at 6, loses one for each server image loaded and
 * gains one for each server image deleted. refreshImageViewList compares the local entries against
 * maxImage to turn the add button on or off. On submit, SubmitTask uploads each local file, joins
 * all image names in list order and posts the update.
 */
package com.lorrorix.kingsuper.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.util.SelectImageActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.ListenScrollView;
import com.lorrorix.kingsuper.view.SysImageContainer;
import com.donkingliang.imageselector.ImageSelectorActivity2;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.lorrorix.kingsuper.activity.article.ArticleImagePreviewActivity;

public class CommunityAcUpdateActivity extends BaseActivity {
    EditText txtTitle, txtContent;
    SysImageContainer imageContainer;
    /**
     * Display order of the images; submit sends them in this order, and drag moves and selection
     * results rewrite it.
     */
    List<String> imageList = new ArrayList<>();
    public final static int RESULT_CODE_ADD_SUCCESS = 323444;
    Map<String, String> communityVo = null;
    String scaThumb;
    /**
     * Limit on local images, passed to the picker as "max"; for example three server images leave
     * room for three local ones.
     */
    int maxImage = 6;
    Map<String, String> updateData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_ac_add);
        // Empties the static selection list shared with the image selector, so this screen starts
        // with no selected local images.
        ImageSelectorActivity2.mSelectImageStatic.clear();

        // updateData supplies the stored field values read in initView and the scaId used by
        // SubmitTask.
        updateData = ToolUtil.jsonToMap(getIntent().getStringExtra("updateData"));
        txtTitle = findViewById(R.id.txtTitle);
        txtContent = findViewById(R.id.txtContent);
        communityVo = getIntentData();

        imageContainer = findViewById(R.id.imageContainer);
        imageContainer.init(this, (FrameLayout) findViewById(R.id.frameLayout), (ListenScrollView) findViewById(R.id.scrollView), new SysImageContainer.OnContainerListener() {
            @Override
            public void onAddImage(View view) {
                Intent intent = new Intent(CommunityAcUpdateActivity.this, SelectImageActivity.class);
                intent.putExtra("max", maxImage);
                intent.putExtra("showVideo", false);
                startActivityForResult(intent, 100);
            }

            @Override
            public void onDelete(View view, int position) {
                try {
                    // Any exception while removing the entry from the static selection list is
                    // ignored, so the delete still goes ahead.
                    ImageSelectorActivity2.mSelectImageStatic.remove(imageList.get(position));
                } catch (Exception e) {
                }
                // This must be read before the removal below, because afterwards position points
                // at a different entry; deleting a server image frees one local slot.
                if (imageList.get(position).startsWith("http")) {
                    maxImage++;
                }
                imageList.remove(position);
                refreshImageViewList();
            }

            @Override
            public void onItemClick(View view, int position) {
            }
        });
        imageContainer.setOnDataModelMoveListener(new SysImageContainer.OnDataModelMoveListener() {
            @Override
            public void onDataModelMove(int positionFrom, int positionTo) {
                // Moves always apply to imageList. The shared list, which holds no server images,
                // is then rebuilt from the local entries in their new order.
                String tmp = imageList.remove(positionFrom);
                imageList.add(positionTo, tmp);
                try {
                    ImageSelectorActivity2.mSelectImageStatic.clear();
                    for (String path : imageList) {
                        if (!path.startsWith("http")) {
                            ImageSelectorActivity2.mSelectImageStatic.add(path);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        initView();
    }

    private void initView() {
        Map<Integer, String> weekMap = ToolUtil.getWeekMap();
        Calendar calendar = Calendar.getInstance();
        // beginTime and endTime are millisecond timestamps stored as strings, so Long.parseLong
        // throws if either is missing or not numeric. Calendar months start at zero, hence the +1
        // below.
        calendar.setTime(new Date(Long.parseLong(updateData.get("beginTime"))));
        startTime = calendar.getTimeInMillis();
        setTextView(R.id.txtStartDate, getDateString(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)) + " " + weekMap.get(calendar.get(Calendar.DAY_OF_WEEK)));
        setTextView(R.id.txtStartTime, getTimeString(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));

        calendar.setTime(new Date(Long.parseLong(updateData.get("endTime"))));
        endTime = calendar.getTimeInMillis();
        setTextView(R.id.txtEndDate, getDateString(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)) + " " + weekMap.get(calendar.get(Calendar.DAY_OF_WEEK)));
        setTextView(R.id.txtEndTime, getTimeString(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));

        setTextView(R.id.txtCommunityName, communityVo.get("scName"));
        setTextView(R.id.txtSchoolName, communityVo.get("schoolName"));

        txtTitle.setText(updateData.get("scaTitle"));
        txtContent.setText(updateData.get("scaDesc"));

        scaThumb = updateData.get("scaThumb");
        // split never returns null. An empty scaThumb still yields one empty element, so it is
        // treated as having no images.
        String[] images = scaThumb.split(",");
        if (images != null && images.length > 0 && !scaThumb.isEmpty()) {
            // For example, "a.jpg,b.jpg" counts as two images and leaves maxImage at 4.
            maxImage -= images.length;
            for (int i = 0; i < images.length; i++) {
                // The display prefix is put in front for showing here; SubmitTask strips it off
                // again before sending.
                imageList.add(SysConstant.SERVER_URL_SHOW_IMAGE + images[i]);
            }
            imageContainer.refresh(imageList);
            // setAdded(true) keeps the add button on after the server images are loaded.
            imageContainer.setAdded(true);
        }
    }

    /**
     * Both fields start at the current time, but initView replaces them with the stored times
     * before any picker can read them.
     */
    long startTime = System.currentTimeMillis(), endTime = System.currentTimeMillis();

    public void selectStartTime(View view) {
        // The listener gets 0 and the current endTime; selectEndTime passes the mirror pair,
        // startTime and 0. The chosen value replaces startTime and both start labels.
        showSelectDateTime("请选择开始时间", startTime, new OnDateTimeSelectListener(0, endTime) {
            @Override
            public void onSelect(int year, int month, int day, int hour, int minute, String week, String am, long date) {
                startTime = date;
                setTextView(R.id.txtStartDate, getDateString(month, day) + " " + week);
                setTextView(R.id.txtStartTime, getTimeString(hour, minute));
            }
        });
    }

    public void selectEndTime(View view) {
        showSelectDateTime("请选择结束时间", endTime, new OnDateTimeSelectListener(startTime, 0) {
            @Override
            public void onSelect(int year, int month, int day, int hour, int minute, String week, String am, long date) {
                endTime = date;
                setTextView(R.id.txtEndDate, getDateString(month, day) + " " + week);
                setTextView(R.id.txtEndTime, getTimeString(hour, minute));
            }
        });
    }

    public void submit(View view) {
        // Title and content must be non-empty, and at least one image, server or local, is
        // required before the confirm dialog appears.
        if (ToolUtil.stringIsNull(txtTitle.getText().toString())) {
            showToast("请输入活动主题");
            return;
        }
        if (ToolUtil.stringIsNull(txtContent.getText().toString())) {
            showToast("请输入活动内容");
            return;
        }

        if (imageList != null && imageList.size() > 0) {
            showDialog("提示", "确定创建此活动？", new onDialogClick() {
                @Override
                public void onClick() {
                    SubmitTask task = new SubmitTask();
                    showWaitTranslate("正在创建活动...");
                    task.execute();
                }
            });
        } else {
            showToast("至少选择一张图片");
        }
    }

    private void refreshImageViewList() {
        // Server images never count against maxImage here, because maxImage was already lowered
        // for them in initView.
        imageContainer.refresh(imageList);
        // The add button is disabled once the list holds maxImage or more local entries.
        int localCount = 0;
        for (String path : imageList) {
            if (!path.startsWith("http")) {
                localCount++;
            }
        }
        if (localCount >= maxImage) {
            imageContainer.setAdded(false);
        } else {
            imageContainer.setAdded(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == SelectImageActivity.RESULT_CODE_SELECT_IMAGE_OK) {
            // 已上传的网络图片保留在新选择的图片之前
            List<String> tmpList = new ArrayList<>();
            // The picker result holds only local paths, so the server entries are collected first
            // and put back ahead of the new selection.
            for (int i = 0; i < imageList.size(); i++) {
                if (imageList.get(i).startsWith("http")) {
                    tmpList.add(imageList.get(i));
                }
            }
            imageList = data.getStringArrayListExtra("imageList");
            imageList.addAll(0, tmpList);
            refreshImageViewList();
        } else if (resultCode == ArticleImagePreviewActivity.RESULT_CODE_DELETE_IMAGE) {
            ArrayList<String> delete = data.getStringArrayListExtra("deleteImageList");
            if (delete != null && delete.size() > 0) {
                // removeAll drops every entry equal to a path in the returned delete list.
                imageList.removeAll(delete);
                refreshImageViewList();
            }
        }
    }

    private String getDateString(int month, int day) {
        String days = "";
        // Zero-pads both parts; month 3 and day 7 give "03月07日".
        if (month < 10) {
            days += "0" + month + "月";
        } else {
            days += month + "月";
        }
        if (day < 10) {
            days += "0" + day + "日";
        } else {
            days += day + "日";
        }
        return days;
    }

    private String getTimeString(int hour, int minute) {
        String time = "";
        // Same padding, for example hour 9 and minute 5 give "09:05".
        if (hour < 10) {
            time += "0" + hour;
        } else {
            time += "" + hour;
        }
        time += ":";
        if (minute < 10) {
            time += "0" + minute;
        } else {
            time += "" + minute;
        }
        return time;
    }

    /**
     * Runs off the UI thread and returns "success" or a message for onPostExecute to show.
     */
    class SubmitTask extends AsyncTask {
        @Override
        public String doInBackground(String[] strings) {
            try {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("scaId", updateData.get("scaId"));
                hashMap.put("userId", getCurrentUserId());
                hashMap.put("scaTitle", txtTitle.getText().toString());
                hashMap.put("scaDesc", txtContent.getText().toString());
                hashMap.put("beginTime", ToolUtil.getTime("yyyy-MM-dd HH:mm:ss", new Date(startTime)));
                hashMap.put("endTime", ToolUtil.getTime("yyyy-MM-dd HH:mm:ss", new Date(endTime)));
                // scNumber comes from the community map, not from updateData.
                hashMap.put("scNumber", communityVo.get("scNumber"));

                if (imageList != null && imageList.size() > 0) {
                    String images = "";
                    for (int i = 0; i < imageList.size(); i++) {
                        Map<String, Object> fileMap = new HashMap<>();
                        // Local files are uploaded one at a time; the first failed upload returns
                        // its message, and no update is posted.
                        if (!imageList.get(i).startsWith("http")) {
                            fileMap.put("file", new File(imageList.get(i)));
                            ActionResult result = HttpUtil.doPostFile("uploadFiles/uploadFileToOSS", fileMap);
                            if (!result.isSuccess()) {
                                return result.getMessage();
                            } else {
                                images += result.getMapList().get("url") + ",";
                            }
                        } else {
                            // Server images are sent back as the bare stored name, with the
                            // display prefix removed. For example, a list holding [prefix +
                            // "a.jpg", "/sdcard/b.jpg"] gives "a.jpg," followed by the uploaded
                            // url and a trailing comma.
                            images += imageList.get(i).replaceAll(SysConstant.SERVER_URL_SHOW_IMAGE, "") + ",";
                        }
                    }
                    // Drops the trailing comma left by the loop.
                    hashMap.put("scaThumb", images.substring(0, images.length() - 1));
                }

                // 上传图片成功，更新社群活动
                ActionResult actionResult = HttpUtil.doPost("apiCommunityActivity/updateCommunityActivity", hashMap);
                if (actionResult.isSuccess()) {
                    return "success";
                } else {
                    return actionResult.getMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only when an exception was thrown, since every other path has already
            // returned.
            return "创建活动失败";
        }

        @Override
        protected void onPostExecute(String result) {
            hideWait();
            // The only string that counts as success is the exact "success"; anything else is
            // shown as-is to the user.
            if (result.equals("success")) {
                showToast("创建成功");
                setResult(RESULT_CODE_ADD_SUCCESS);
                finish();
            } else {
                showToast(result);
            }
        }
    }
}
