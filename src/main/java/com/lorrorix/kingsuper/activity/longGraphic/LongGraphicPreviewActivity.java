/*
 * Shows a post the user has put together but not yet published, built only from the map in the
 * launching intent, and publishes it on request. onCreate fills the banner, time, location and
 * title, then initView turns the JSON list in diaryDetails into stacked video, image, text and
 * spacer views. submit sets smdType and a default main image, then posts the whole map to
 * apiMyDynamic/saveLongGraphic. On success it deletes the local record named by
 * longGraphicLocalModelId, if there is one, and shows a success view. Closing that view returns
 * the map to the caller as result extras and finishes the screen.
 */
package com.lorrorix.kingsuper.activity.longGraphic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.daybook.model.DiaryItemModel;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.service.LongGraphicLocalModelService;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.JCView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class LongGraphicPreviewActivity extends BaseActivity {

    /**
     * Result code set when the success view closes. A caller can match it in the activity result
     * to pick up the returned extras.
     */
    public static final int RESULT_CODE_RELEASE_SUCCESS = 8324234;

    /**
     * The only state. It is the intent map, changed by submit, sent as the request body and then
     * copied into the result Intent.
     */
    Map<String, String> data = null;
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo;
    AsyncLoader loaderBanner;
    int screenWidth = 0;
    int dp15 = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.data = this.getIntentData();

        loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(this, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(this, R.drawable.bg_video3, false);
        loaderBanner = new AsyncLoader(this, R.drawable.bg_longgraphic_banner, false);

        this.setContentView(R.layout.long_graphic_preview);

        contentList = (LinearLayout) this.findViewById(R.id.contentValueList);
        txtLocation = (TextView) this.findViewById(R.id.txtLocation);
        imgBanner = (ImageView) this.findViewById(R.id.imgBanner);

        // smdMainImg may still be empty here. submit fills in a default only at publish time,
        // after the banner has been drawn.
        loaderBanner.displayImage(data.get("smdMainImg"), imgBanner);

        // The time shown is the current time; any createTime in the map is not used.
        setTextView(R.id.txtCreateTime, ToolUtil.getCurrentTime("yyyy-MM-dd HH:mm"));
        this.txtLocation.setText(data.get("address"));
        setTextView(R.id.txtDiaryTitle, data.get("diaryTitle"));

        initView();
    }

    LinearLayout contentList;
    TextView txtLocation;
    ImageView imgBanner;

    private void initView() {

        //设置内容显示的图片视频
        dp15 = ToolUtil.dip2px(this, 15);
        // Same sizing as the detail screen: with dp15 = 45 on a 1080 px screen, screenWidth is 990
        // px.
        screenWidth = ToolUtil.getScreentWidth(this) - dp15 * 2;
        List<DiaryItemModel> list = new ArrayList<>();
        List<Map<String, String>> detailList = ToolUtil.jsonToList(data.get("diaryDetails"));
        if (detailList != null && detailList.size() > 0) {
            for (Map<String, String> item : detailList) {
                list.add(new DiaryItemModel(item));
            }
        }

        contentList.removeAllViews();
        // Each item gets a 10 dp spacer before it. A type other than video, image, text or line
        // adds only that spacer.
        for (int i = 0; i < list.size(); i++) {
            View blankView = new View(this);
            blankView.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, ToolUtil.dip2px(this, 10)));
            this.contentList.addView(blankView);

            final DiaryItemModel model = list.get(i);
            if (model.getType().equals("video")) {

                JCView player = new JCView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, screenWidth);
                params.leftMargin = dp15;
                params.rightMargin = dp15;
                player.setLayoutParams(params);
                player.setUp(SysConstant.SERVER_URL_SHOW_IMAGE + model.getServerPath(), "");
                loaderVideo.displayImage(model.getCover(), player.thumbImageView);

                this.contentList.addView(player);

            } else if (model.getType().equals("image")) {
                final ImageView img = new ImageView(this);
                // The five-times-width height is a temporary box, e.g. 990 x 4950 px, until
                // onResourceReady lets setLongBitmapToImg fit img to the loaded picture.
                img.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth * 5));
                img.setPadding(dp15, 0, dp15, 0);
                Glide.with(this)
                        .load(SysConstant.SERVER_URL_SHOW_IMAGE + model.getServerPath())
                        .placeholder(R.drawable.default_banner_01)
                        .error(R.drawable.default_banner_01)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Returning false lets Glide show the error drawable on failure.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                Bitmap bitmap = ToolUtil.drawable2Bitmap(resource);
                                ToolUtil.setLongBitmapToImg(bitmap, screenWidth, img);

                                // Returning false lets Glide still deliver the drawable into img
                                // after the resize.
                                return false;
                            }
                        })
                        .into(img);

                this.contentList.addView(img);

            } else if (model.getType().equals("text")) {

                TextView txt = new TextView(this);
                txt.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
                txt.setTextColor(this.getResources().getColor(R.color.black_text));
                // The size is given in px because getDimensionPixelSize already returns pixels.
                txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(R.dimen.normal_text_size));
                txt.setText(model.getText());
                txt.setLineSpacing(0f, 1.5f);
                txt.setPadding(dp15, 0, dp15, 0);

                this.contentList.addView(txt);
            } else if (model.getType().equals("line")) {
                View line = new View(this);
                line.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, ToolUtil.dip2px(this, 20)));

                this.contentList.addView(line);
            }
        }
        // Trailing spacer: n items give n+1 spacers, and an empty list gives one.
        View blankView = new View(this);
        blankView.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, ToolUtil.dip2px(this, 10)));
        this.contentList.addView(blankView);

        //话题
        if (ToolUtil.stringNotNull(data.get("topicTitle"))) {
            // Only ever made visible here; this method has no branch that hides the block.
            this.findViewById(R.id.contentHuati).setVisibility(View.VISIBLE);
            this.setTextView(R.id.txtTopicTitle, "#" + data.get("topicTitle") + "#");
        }
    }

    public void submit(View view) {
        // smdType is 5 with no topic title and 6 when one is present. It is written into data, so
        // it is also sent and returned in the result extras.
        data.put("smdType", "5");
        if (ToolUtil.stringNotNull(data.get("topicTitle"))) {
            data.put("smdType", "6");
        }
        // An empty main image falls back to longgraphic.png, which also feeds the success view's
        // img URL below.
        if (ToolUtil.stringIsNull(data.get("smdMainImg"))) {
            data.put("smdMainImg", "longgraphic.png");
        }

        // The whole data map is the request body, including keys such as longGraphicLocalModelId.
        // The string given to the listener is the progress text.
        HttpUtil.doPost("apiMyDynamic/saveLongGraphic", this.data, new OnHttpResultListener("正在发布长图文信息...") {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    // The local record is deleted only after the server accepts the post, so a
                    // failed publish keeps it.
                    if (ToolUtil.stringNotNull(data.get("longGraphicLocalModelId"))) {
                        //删除
                        LongGraphicLocalModelService service = new LongGraphicLocalModelService(LongGraphicPreviewActivity.this);
                        service.delete(data.get("longGraphicLocalModelId"));
                    }

                    User user = getCurrentUser();
                    // data1 feeds the success view: the user's nickname, the image server base
                    // plus smdMainImg, and the first title taken from diaryDetails.
                    Map<String, String> data1 = new HashMap<>();
                    data1.put("userNickName", user.getUserNickName());
                    data1.put("img", SysConstant.SERVER_URL_SHOW_IMAGE + data.get("smdMainImg"));
                    data1.put("content", ToolUtil.getFirstTitle(data.get("diaryDetails")));

                    LongGraphicAddSuccessView sucView = new LongGraphicAddSuccessView(LongGraphicPreviewActivity.this, data1, new LongGraphicAddSuccessView.OnCloseListener() {
                        @Override
                        public void onClose() {
                            Intent mIntent = new Intent();
                            // Every key of data becomes a string extra on the result Intent,
                            // including the smdType and smdMainImg set by submit.
                            for (String key : data.keySet()) {
                                mIntent.putExtra(key, data.get(key));
                            }
                            // The result, toast and finish happen only when the success view
                            // reports close, not as soon as the post succeeds.
                            setResult(RESULT_CODE_RELEASE_SUCCESS, mIntent);

                            showToast("发布成功");
                            finish();
                        }
                    });
                    sucView.show();

                } else {
                    // On failure the server message is shown. data keeps the smdType and
                    // smdMainImg just written, and the next submit sets smdType again.
                    showToast(result.getMessage());
                }
            }
        });
    }
}
