/*
 * Builds a vertical set of feed cards inside a RecycleViewLayout, one inflated view per string map
 * in the list. init clears the container and binds each card through refreshItemView, which picks
 * the cover image by smdType and wires the click handlers. Card clicks go to toDetail or
 * toHuaTiDetail, which copy every map entry into Intent extras, while avatar clicks open the user
 * page. The like button runs doZan, which on success edits the same shared map and rebinds the
 * child at that index, so the container's child order must match the list order.
 */
package com.lorrorix.kingsuper.activity.defaultPageNew;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.article.ArticleInfoActivity;
import com.lorrorix.kingsuper.activity.article.ArticleVideoPreviewDialog;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.ImageLoaderListener;
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryDetailActivity;
import com.lorrorix.kingsuper.activity.longGraphic.LongGraphicInfoNewActivity;
import com.lorrorix.kingsuper.activity.topic.TopicPageActivity;
import com.lorrorix.kingsuper.activity.user.UserDefaultPageActivity;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.ZanUtil;
import com.lorrorix.kingsuper.view.RecycleViewLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DynamicRecycleViewItem
{
    /**
     * Maps a user id to the name that is substituted for that id when building the title text.
     */
    Map<String, String> atUserNames;
    BaseActivity baseActivity;
    /**
     * Used only for avatars, with the default head drawable as its placeholder; loaderImage serves
     * the cover and topic images.
     */
    AsyncLoader loader = null;
    AsyncLoader loaderImage = null;
    RecycleViewLayout contentDynamicList;
    /**
     * Half the screen width after taking 40dp away. For example, a 1080px screen where 40dp is
     * 120px gives (1080 - 120) / 2 = 480.
     */
    int itemWidth = 0;
    /**
     * Replaced by init; the map objects in it are shared and are changed in place by
     * refreshItemView and doZan.
     */
    List<Map<String, String>> tuijianList = new ArrayList<>();

    public DynamicRecycleViewItem(BaseActivity baseActivity)
    {
        this.baseActivity = baseActivity;
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, 10);
        loader = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        itemWidth = (ToolUtil.getScreentWidth(baseActivity) - ToolUtil.dip2px(baseActivity, 40)) / 2;
    }

    /**
     * Must be called before any card can be clicked, because the click paths read
     * contentDynamicList and tuijianList. The previous children are removed, so calling it again
     * rebuilds the whole list.
     */
    public void init(RecycleViewLayout contentDynamicList, List<Map<String, String>> tuijianList, Map<String, String> atUserNames)
    {
        this.contentDynamicList = contentDynamicList;
        this.atUserNames = atUserNames;
        this.tuijianList = tuijianList;
        contentDynamicList.removeAllViews();
        for (int i = 0; i < tuijianList.size(); i++)
        {
            // The view is inflated with a null parent, so the root layout params from the XML are
            // not applied; setting weight-1 params explicitly makes up for that.
            View view = baseActivity.getLayoutInflater().inflate(R.layout.app_default_page_remen_list_new_render, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            refreshItemView(view, i);
            contentDynamicList.addView(view);
        }
    }

    /**
     * Creates a new holder on each call, so the same method serves both the first bind and the
     * rebind after a like. It reads the map from tuijianList at index i.
     */
    private void refreshItemView(View itemView, int i)
    {
        LinearViewHolder linearViewHolder = new LinearViewHolder(itemView);
        final int index = i;
        // Both containers are hidden first; the isTopic check further down shows exactly one of
        // them.
        linearViewHolder.contentSmall.setVisibility(View.GONE);
        linearViewHolder.contentHuati.setVisibility(View.GONE);
        final Map<String, String> map = tuijianList.get(i);
        linearViewHolder.txtNickNameSmall.setText(map.get("userNickName"));

        String jointTitle = map.get("jointTitle");
        //@人格式转化
        if (ToolUtil.stringNotNull(map.get("atUserIds")))
        {
            // Each comma-separated id is passed through getAtUserHtml in turn, so the replacements
            // build up on jointTitle. An id that is missing from atUserNames is passed with a null
            // name.
            String[] atUserIds = map.get("atUserIds").split(",");
            for (int k = 0; k < atUserIds.length; k++)
            {
                jointTitle = ToolUtil.getAtUserHtml(jointTitle, atUserIds[k], atUserNames.get(atUserIds[k]));
            }
        }
        ToolUtil.setTextViewLinkAndImage(linearViewHolder.txtSmall, jointTitle);
        linearViewHolder.txtHuaTiSmall.setText("#" + map.get("topicTitle"));
        linearViewHolder.itemView.findViewById(R.id.contentSmallDiaryTip).setVisibility(View.GONE);
        linearViewHolder.itemView.findViewById(R.id.contentSmallLongGraphicTip).setVisibility(View.GONE);

        // smdType "4" marks a diary card: the diary tip is shown and the cover is the first entry
        // of smdImgs.
        if (ToolUtil.stringNotNull(map.get("smdType")) && map.get("smdType").equals("4"))
        {
            //日记
            linearViewHolder.itemView.findViewById(R.id.contentSmallDiaryTip).setVisibility(View.VISIBLE);
            // The empty catch covers a null smdImgs; in that case no cover is loaded.
            try
            {
                loaderImage.displayImage(map.get("smdImgs").split(",")[0], linearViewHolder.imgSmall, new ImageLoaderListener(itemWidth, itemWidth * 2, (View) linearViewHolder.imgSmall.getParent()));
            } catch (Exception e)
            {
            }
            // Writes an empty isGraduationStr back into the shared map, so this key then travels
            // with the Intent extras in toDetail.
            if (ToolUtil.stringNotNull(map.get("isGraduation")))
            {
                map.put("isGraduationStr", "");
                linearViewHolder.txtSmallDiaryDesc.setText(map.get("schoolName") + map.get("isGraduationStr") + " ");
                linearViewHolder.txtSmallDiaryDesc2.setText("| " + map.get("diaryCount") + "篇日记");
            } else
            {
                linearViewHolder.txtSmallDiaryDesc.setText(map.get("schoolName") + "未知状态" + " ");
                linearViewHolder.txtSmallDiaryDesc2.setText("| " + map.get("diaryCount") + "篇日记");
            }
        } else if (ToolUtil.stringNotNull(map.get("smdType")) && (map.get("smdType").equals("5") || map.get("smdType").equals("6")))
        {
            //长图
            if (ToolUtil.stringNotNull(map.get("smdMainImg")))
            {
                loaderImage.displayImage(map.get("smdMainImg"), linearViewHolder.imgSmall, new ImageLoaderListener(itemWidth, itemWidth * 2, (View) linearViewHolder.imgSmall.getParent()));
            } else
            {
                try
                {
                    loaderImage.displayImage(map.get("smdImgs").split(",")[0], linearViewHolder.imgSmall, new ImageLoaderListener(itemWidth, itemWidth * 2, (View) linearViewHolder.imgSmall.getParent()));
                } catch (Exception e)
                {
                }
            }
            linearViewHolder.itemView.findViewById(R.id.contentSmallLongGraphicTip).setVisibility(View.VISIBLE);
        } else
        {
            if (ToolUtil.stringNotNull(map.get("videoGif")))
            {
                int imgWidth = 0;
                int imgHeight = 0;
                // videoGifSize is read as "{width, height}". For example, "{320, 240}" parses to
                // 320 and 240. A missing or malformed value leaves a side at 0, and that side then
                // falls back to itemWidth.
                String videoGifSize = map.get("videoGifSize");
                try
                {
                    imgWidth = Integer.parseInt(videoGifSize.split(",")[0].replaceAll("\\{", "").trim());
                } catch (Exception e)
                {
                }
                try
                {
                    imgHeight = Integer.parseInt(videoGifSize.split(",")[1].replaceAll("\\}", "").trim());
                } catch (Exception e)
                {
                }
                if (imgWidth == 0)
                {
                    imgWidth = itemWidth;
                }
                if (imgHeight == 0)
                {
                    imgHeight = itemWidth;
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((View) linearViewHolder.imgSmall.getParent()).getLayoutParams();
                // Scales the container to the GIF's aspect ratio at card width. With 320x240 and
                // itemWidth 480, the height is 240 * 480 / 320 = 360. The multiplication comes
                // first to keep integer precision, and imgWidth cannot be 0 here.
                layoutParams.height = imgHeight * itemWidth / imgWidth;
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                ((View) linearViewHolder.imgSmall.getParent()).setLayoutParams(layoutParams);

                try
                {
                    // Glide loads the full-size GIF from the server image prefix and skips the
                    // disk cache through the options field.
                    Glide.with(baseActivity).load(SysConstant.SERVER_URL_SHOW_IMAGE + map.get("videoGif")).placeholder(R.drawable.default_video_01).apply(options).into(linearViewHolder.imgSmall);
                } catch (Exception e)
                {
                }
            } else
            {
                try
                {
                    loaderImage.displayImage(map.get("smdImgs").split(",")[0], linearViewHolder.imgSmall, new ImageLoaderListener(itemWidth, itemWidth * 2, (View) linearViewHolder.imgSmall.getParent()));
                } catch (Exception e)
                {
                }
            }
        }
        linearViewHolder.txtZanCountSmall.setText(map.get("praiseCount"));
        loader.displayImage(map.get("userImg"), linearViewHolder.imgHeadSmall);
        //话题
        if (ToolUtil.stringNotNull(map.get("isTopic")))
        {

            linearViewHolder.contentHuati.setVisibility(View.VISIBLE);
            linearViewHolder.txtHuaTi.setText(map.get("topicTitle"));
            linearViewHolder.txtHuaTiCount.setText(map.get("topicJoin") + "条内容");
            loaderImage.displayImage(map.get("icon"), linearViewHolder.imgHuaTi, new ImageLoaderListener(itemWidth, (View) linearViewHolder.imgSmall.getParent()));
            linearViewHolder.contentHuati.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    toHuaTiDetail(map);
                }
            });
        } else
        {
            linearViewHolder.contentSmall.setVisibility(View.VISIBLE);
        }

        // index is captured so that doZan can rebind this same child after the like request
        // returns.
        linearViewHolder.contentZanSmall.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doZan(map, index);
            }
        });

        linearViewHolder.contentSmall.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toDetail(map);
            }
        });

        linearViewHolder.txtSmall.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toDetail(map);
            }
        });

        linearViewHolder.imgHeadSmall.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UserDefaultPageActivity.start(baseActivity, map.get("userId"));
            }
        });

        if (ToolUtil.stringNotNull(map.get("topicTitle")))
        {
            linearViewHolder.txtHuaTiSmall.setVisibility(View.GONE);
        } else
        {
            linearViewHolder.txtHuaTiSmall.setVisibility(View.GONE);
        }

        // Only the value "1" shows the pressed icon; a null or any other value shows the normal
        // icon.
        if (map.get("isPraise") != null && map.get("isPraise").equals("1"))
        {
            linearViewHolder.imgZanSmall.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
        } else
        {
            linearViewHolder.imgZanSmall.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_list_guanzhu));
        }

    }

    /**
     * The checks run in a fixed order: smdType 5/6, then 4, then a non-empty smdVideo, and
     * otherwise an article. All map entries are copied as String extras. The first two branches
     * use request code 100, while the article branch starts its activity without asking for a
     * result.
     */
    private void toDetail(Map<String, String> map)
    {
        if (ToolUtil.stringNotNull(map.get("smdType")) && (map.get("smdType").equals("5") || map.get("smdType").equals("6")))
        {
            //长图
            Intent intent = new Intent(baseActivity, LongGraphicInfoNewActivity.class);
            Iterator<String> it = map.keySet().iterator();
            while (it.hasNext())
            {
                String key = it.next();
                intent.putExtra(key, map.get(key));
            }
            baseActivity.startActivityForResult(intent, 100);
        } else if (ToolUtil.stringNotNull(map.get("smdType")) && map.get("smdType").equals("4"))
        {
            //日记
            Intent intent = new Intent(baseActivity, DiaryDetailActivity.class);
            Iterator<String> it = map.keySet().iterator();
            while (it.hasNext())
            {
                String key = it.next();
                intent.putExtra(key, map.get(key));
            }
            baseActivity.startActivityForResult(intent, 100);
        } else if (ToolUtil.stringNotNull(map.get("smdVideo")))
        {
            // For a video card, the map itself is passed to the preview dialog instead of Intent
            // extras.
            ArticleVideoPreviewDialog.start(baseActivity, map);
        } else
        {
            //图文
            Intent intent = new Intent(baseActivity, ArticleInfoActivity.class);
            Iterator<String> it = map.keySet().iterator();
            while (it.hasNext())
            {
                String key = it.next();
                intent.putExtra(key, map.get(key));
            }
            baseActivity.startActivity(intent);
        }
    }

    /**
     * Passes the whole card map to the topic page, not just the topic fields.
     */
    private void toHuaTiDetail(Map<String, String> map)
    {
        Iterator<String> it = map.keySet().iterator();
        Intent intent = new Intent(baseActivity, TopicPageActivity.class);
        while (it.hasNext())
        {
            String key = it.next();
            intent.putExtra(key, map.get(key));
        }
        baseActivity.startActivity(intent);
    }

    /**
     * Loads at original size with no disk cache. As a field initializer, it is set before the
     * constructor body runs, so it is ready for the GIF load.
     */
    RequestOptions options = new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).diskCacheStrategy(DiskCacheStrategy.NONE);

    /**
     * Sends smdId and the current isPraise to ZanUtil. The local state changes only after the
     * callback reports success.
     */
    private void doZan(final Map<String, String> map, int position)
    {
        final int index = position;
        ZanUtil.doPraise(baseActivity, map.get("smdId"), map.get("isPraise"), new ZanUtil.OnResultListener()
        {
            @Override
            public void onResult(boolean result)
            {
                if (result)
                {
                    // Calling equals on the literal handles a null isPraise, which is treated as
                    // not liked and becomes "1".
                    if ("1".equals(map.get("isPraise")))
                    {
                        map.put("isPraise", "0");
                        try
                        {
                            // If praiseCount is not a number, the count is left unchanged even
                            // though isPraise has already been flipped. For example, "7" becomes
                            // "6" here and "8" in the branch below.
                            map.put("praiseCount", (Integer.parseInt(map.get("praiseCount")) - 1) + "");
                        } catch (Exception e)
                        {
                        }
                    } else
                    {
                        map.put("isPraise", "1");
                        try
                        {
                            map.put("praiseCount", (Integer.parseInt(map.get("praiseCount")) + 1) + "");
                        } catch (Exception e)
                        {
                        }
                    }
                    // Rebinds by reading tuijianList.get(index), which is the same map that was
                    // edited here as long as init has not replaced the list since the click.
                    refreshItemView(contentDynamicList.getChildAt(index), index);
                } else
                {
                    // On failure, a toast is shown and the map and view are left unchanged.
                    baseActivity.showToast("操作失败");
                }
            }
        });
    }
}
