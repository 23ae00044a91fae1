/*
 * Shows one post whose body is a list of video, image, text and line items. It renders first from
 * the map passed in the launching intent. It then posts smdId and the current user id to
 * apiMyDynamic/findNewDynamicDetailBySmdId and renders again from the map the server returns.
 * initView rebuilds the content list from the JSON in diaryDetails and ends by calling
 * refreshView, which paints the praise and collect icons and the counts. The shared data map is
 * the only state. doZan, doFav and addPingLunItem write new flags and counts into it after their
 * helpers report back, then redraw from it.
 */
package com.lorrorix.kingsuper.activity.longGraphic;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.daybook.model.DiaryItemModel;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.FavUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.ZanUtil;
import com.lorrorix.kingsuper.util.ZuJiUtil;
import com.lorrorix.kingsuper.view.JCView;
import com.lorrorix.kingsuper.view.PingListView;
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

public class LongGraphicInfoActivity extends BaseActivity {

    /**
     * Holds every field shown on screen. It starts as the intent map and is replaced as a whole by
     * the server map. The like, collect and comment handlers write their updated flags and counts
     * back into it as strings.
     */
    Map<String, String> data = null;
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo;
    AsyncLoader loaderBanner;
    /**
     * Width in px used for video and image items. It is a field because the Glide callback reads
     * it later, after initView has returned.
     */
    int screenWidth = 0;
    int dp15 = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.data = this.getIntentData();
        //插入足迹
        ZuJiUtil.insert(this, this.data);

        loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(this, true);
        loaderVideo = new AsyncLoader(this, R.drawable.bg_video3, false);
        loaderBanner = new AsyncLoader(this, R.drawable.bg_longgraphic_banner, false);

        this.setContentView(R.layout.long_graphic_info);

        contentList = (LinearLayout) this.findViewById(R.id.contentValueList);
        txtLocation = (TextView) this.findViewById(R.id.txtLocation);

        // The first pass renders from the intent map so the page is not blank while the request
        // below is in flight. The reply tears these views down and builds them again.
        initView();

        Map<String, String> requestParams = new HashMap<>();
        // smdId is read straight from the intent extra, not from data.
        requestParams.put("smdId", this.getIntent().getStringExtra("smdId"));//id
        requestParams.put("userId", this.getCurrentUserId());//当前登录用户id

        HttpUtil.doPost("apiMyDynamic/findNewDynamicDetailBySmdId", requestParams, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                // A screen closed before the answer came is left alone; its images can't load.
                if (isDestroyed()) return;
                if (result.isSuccess()) {
                    // Replacing data drops any key the intent map had that the reply lacks.
                    // initView clears the content list before adding items, so the second pass
                    // does not stack items on the first.
                    data = result.getMapList();
                    initView();
                } else {
                    showToast(result.getMessage());
                    // A failure whose message contains 不存在 closes the screen after the toast. Any
                    // other failure leaves the first render from the intent data on screen.
                    if (result.getMessage().contains("不存在")) {
                        finish();
                        return;
                    }
                }
            }
        });
    }

    LinearLayout contentList;
    TextView txtLocation;

    private void initView() {

        setTextView(R.id.txtCreateTime, ToolUtil.getTime("yyyy-MM-dd HH:mm", data.get("createTime")));
        // When the address is empty, the first two children of the row holding txtLocation become
        // INVISIBLE, which keeps their space. A non-empty address on the second pass makes them
        // VISIBLE again.
        this.txtLocation.setText(data.get("address"));
        //图标
        if (ToolUtil.stringIsNull(this.getTextView(R.id.txtLocation).getText().toString())) {
            ((ViewGroup) this.getTextView(R.id.txtLocation).getParent()).getChildAt(0).setVisibility(View.INVISIBLE);
            ((ViewGroup) this.getTextView(R.id.txtLocation).getParent()).getChildAt(1).setVisibility(View.INVISIBLE);
        } else {
            ((ViewGroup) this.getTextView(R.id.txtLocation).getParent()).getChildAt(0).setVisibility(View.VISIBLE);
            ((ViewGroup) this.getTextView(R.id.txtLocation).getParent()).getChildAt(1).setVisibility(View.VISIBLE);
        }

        setTextView(R.id.txtDiaryTitle, data.get("diaryTitle"));

        //设置内容显示的图片视频
        dp15 = ToolUtil.dip2px(this,15);
        // Example: with dp15 = 45 on a 1080 px screen, screenWidth = 1080 - 2*45 = 990 px, so a
        // video is 990 x 990 with 45 px margins on each side.
        screenWidth = ToolUtil.getScreentWidth(this)-dp15*2;
        List<DiaryItemModel> list = new ArrayList<>();
        // Items come from the JSON string in diaryDetails. If the parse gives null or an empty
        // list, list stays empty and the loop adds nothing but the trailing spacer.
        List<Map<String, String>> detailList = ToolUtil.jsonToList(data.get("diaryDetails"));
        if (detailList != null && detailList.size() > 0) {
            for (Map<String, String> item : detailList) {
                list.add(new DiaryItemModel(item));
            }
        }

        // Clearing first is what makes the second initView pass replace the first pass's views
        // instead of appending after them.
        contentList.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            // Every item gets a 10 dp spacer before it, including one whose type matches none of
            // the branches; such an item adds only the spacer.
            View blankView = new View(this);
            blankView.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, ToolUtil.dip2px(this,10)));
            this.contentList.addView(blankView);

            final DiaryItemModel model = list.get(i);
            if (model.getType().equals("video")) {

                JCView player = new JCView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth,screenWidth);
                params.leftMargin = dp15;
                params.rightMargin = dp15;
                player.setLayoutParams(params);
                // The playable URL is the image server base plus the item's server path. The cover
                // goes separately into the player's thumbImageView through loaderVideo.
                player.setUp(SysConstant.SERVER_URL_SHOW_IMAGE + model.getServerPath(), "");
                loaderVideo.displayImage(model.getCover(), player.thumbImageView);

                this.contentList.addView(player);

            } else if (model.getType().equals("image")) {

                final ImageView img = new ImageView(this);
                // The height starts at five times the width, e.g. 990 x 4950 px, as room for the
                // placeholder. Once the bitmap arrives, setLongBitmapToImg resizes the view using
                // screenWidth.
                img.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth*5));
                img.setPadding(dp15, 0, dp15, 0);
                Glide.with(this)
                        .load(SysConstant.SERVER_URL_SHOW_IMAGE + model.getServerPath())
                        .placeholder(R.drawable.default_banner_01)
                        .error(R.drawable.default_banner_01)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Returning false lets Glide go on and show the error drawable.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                // The drawable is turned into a Bitmap so setLongBitmapToImg can
                                // fit img to the picture. img is final so this later callback can
                                // reach it.
                                Bitmap bitmap = ToolUtil.drawable2Bitmap(resource);
                                ToolUtil.setLongBitmapToImg(bitmap, screenWidth, img);

                                // Returning false means Glide still delivers the drawable into img
                                // after the resize.
                                return false;
                            }
                        })
                        .into(img);
                // The view is added right after the load is queued. The load finishes
                // asynchronously and resizes the view in place.
                this.contentList.addView(img);
            } else if (model.getType().equals("text")) {

                TextView txt = new TextView(this);
                txt.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
                txt.setTextColor(this.getResources().getColor(R.color.black_text));
                // COMPLEX_UNIT_PX is used because getDimensionPixelSize already returns pixels;
                // passing the value as sp would scale it a second time.
                txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(R.dimen.normal_text_size));
                txt.setText(model.getText());
                // Line height is 1.5 times the font's normal spacing, with no extra px added.
                txt.setLineSpacing(0f, 1.5f);
                txt.setPadding(dp15, 0, dp15, 0);

                this.contentList.addView(txt);
            } else if (model.getType().equals("line")) {
                View line = new View(this);
                // A line item is only a 20 dp empty View with no background set here, so it shows
                // as a gap.
                line.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, ToolUtil.dip2px(this,20)));

                this.contentList.addView(line);
            }
        }
        // Closing spacer: n items produce n+1 spacers, and an empty list produces one.
        View blankView = new View(this);
        blankView.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, ToolUtil.dip2px(this,10)));
        this.contentList.addView(blankView);

        //话题
        if (ToolUtil.stringNotNull(data.get("topicTitle"))) {
            // The topic block is only ever made visible here. An empty topic on the second pass
            // leaves it as the first pass set it.
            this.findViewById(R.id.contentHuati).setVisibility(View.VISIBLE);
            this.setTextView(R.id.txtTopicTitle, "#" + data.get("topicTitle") + "#");
        }

        // Runs last so the icons and counts come from the same data map that was just rendered.
        this.refreshView();
    }

    private void refreshView() {
        ImageView imgZan = (ImageView) this.findViewById(R.id.imgZan2);
        // Only the exact string "1" selects the pressed icon; a missing, empty or any other value
        // shows the plain one. The collect icon below follows the same rule.
        if (ToolUtil.stringNotNull(data.get("isPraise")) && data.get("isPraise").equals("1")) {
            Drawable myDrawable = this.getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed);
            imgZan.setImageDrawable(myDrawable);
        } else {
            Drawable myDrawable = this.getResources().getDrawable(R.drawable.icon_list_guanzhu);
            imgZan.setImageDrawable(myDrawable);
        }
        ImageView imgFav = (ImageView) this.findViewById(R.id.imgFav);
        if (ToolUtil.stringNotNull(data.get("isCollect")) && data.get("isCollect").equals("1")) {
            Drawable drawable = this.getResources().getDrawable(R.drawable.icon_list_guanzhu_03);
            imgFav.setImageDrawable(drawable);
        } else {
            Drawable drawable = this.getResources().getDrawable(R.drawable.icon_list_guanzhu_02);
            imgFav.setImageDrawable(drawable);
        }

        // Counts are shown as the raw strings in data, so a value the handlers could not parse is
        // shown unchanged.
        setTextView(R.id.txtPraiseCount, data.get("praiseCount"));
        setTextView(R.id.txtCommentsCount, data.get("commentsCount"));
        setTextView(R.id.txtCollectCount, data.get("collectCount"));
    }

    //评论
    public void showPing(View view) {

        // The comment panel opens only when data holds at least one entry. Its listener sends each
        // new comment back to addPingLunItem.
        if (this.data != null && this.data.size() > 0) {
            PingListView ping = new PingListView(LongGraphicInfoActivity.this, this.data, new PingListView.OnPingListViewListener() {
                @Override
                public void addPingLunItem(Map<String, String> info, Map<String, String> user) {
                    LongGraphicInfoActivity.this.addPingLunItem(info, user);
                }
            });
            ping.show(this.findViewById(R.id.rootView), false);
        }
    }

    public void addPingLunItem(Map<String, String> info, Map<String, String> user) {

        try {
            // Adds one to commentsCount, e.g. "7" becomes "8". A null or non-numeric value throws,
            // the exception is swallowed and the old value stays.
            data.put("commentsCount", (Integer.parseInt(data.get("commentsCount")) + 1) + "");
        } catch (Exception ex) {
        }

        setTextView(R.id.txtCommentsCount, data.get("commentsCount"));
    }

    //点赞
    public void doZan(View view) {
        // The current isPraise is handed to ZanUtil along with smdId. The local toggle below
        // assumes the call flipped that state.
        ZanUtil.doPraise(this, this.data.get("smdId"), this.data.get("isPraise"), new ZanUtil.OnResultListener() {
            @Override
            public void onResult(boolean isOk) {
                if (isOk) {
                    // The toggle takes "1" to "0" and praiseCount down by one, and any other value
                    // to "1" and the count up by one. Example: "1" and "10" become "0" and "9". An
                    // unparseable count stays as it was while the flag still flips.
                    if ("1".equals(data.get("isPraise"))) {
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
                    refreshView();
                } else {
                    showToast("操作失败");
                }
            }
        });
    }

    //收藏
    public void doFav(View view) {
        FavUtil.doFav(this, this.data.get("smdId"), this.data.get("isCollect"), this.data.get("smdType"), new FavUtil.OnResultListener() {
            @Override
            public void onResult(String msg) {
                // Only the exact string success counts as done. Any other message, such as an
                // error text, is shown as a toast and data is left alone.
                if (msg.equals("success")) {
                    // Same toggle as doZan, applied to isCollect and collectCount.
                    if ("1".equals(data.get("isCollect"))) {
                        data.put("isCollect", "0");
                        try {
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
                    refreshView();
                } else {
                    showToast(msg);
                }
            }
        });
    }
}
