/*
 * Binds a list of posts, each a map of string fields, into a two-column staggered grid, with an
 * optional header view at adapter position 0. getItemViewType, getItemCount and onBindViewHolder
 * all account for that header, so data index = position - 1 whenever headView is non-null. Binding
 * picks how each card looks from "smdType": "4" shows a diary card, "5" or "6" a long-graphic
 * card, and anything else a video GIF or the first image. toDetail routes taps by the same smdType
 * rules and passes every map entry as an intent extra. doZan changes the shared map in place, so a
 * later rebind shows the new praise state.
 */
package com.lorrorix.kingsuper.activity.defaultPageNew;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DynamicStaggeredGridAdapter extends
		RecyclerView.Adapter<LinearViewHolder> {
	
	/**
	 * View type codes; TYPE_HEADER is returned only when headView is non-null and the position is
	 * 0.
	 */
	int TYPE_HEADER = 0;
    int TYPE_ITEM = 1;
	/**
	 * 10dp in pixels, used as the header's negative left margin in onViewAttachedToWindow.
	 */
	int space = 0;
	/**
	 * Post images load with default_image_01 as the placeholder; avatars use the second loader
	 * with user_head_normal.
	 */
	AsyncLoader loaderImage = null;
	AsyncLoader loader = null;
	/**
	 * Replaced in the constructor by the caller's own list reference, so the adapter reads
	 * whatever that list holds at bind time.
	 */
	private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	private BaseActivity baseActivity;
	/**
	 * Width of one grid column in pixels, used to size image boxes.
	 */
	int itemWidth = 0;
	View headView;
	/**
	 * Request options for the GIF loads: original size and no disk cache.
	 */
	RequestOptions options;
	
	public DynamicStaggeredGridAdapter(BaseActivity baseActivity,View headView,List<Map<String, String>> dataList,Map<String, String> atUserNames) {
    	space = ToolUtil.dip2px(baseActivity, 10);
        this.headView=headView;
		this.baseActivity = baseActivity;
		this.dataList = dataList;
		this.atUserNames = atUserNames;
		loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, 3);
		loader = new AsyncLoader(baseActivity, R.drawable.user_head_normal,true);
		
		// Screen width minus 40dp of spacing, split over two columns; e.g. a 1080px screen at
		// density 3 gives (1080 - 120) / 2 = 480.
		this.itemWidth = (ToolUtil.getScreentWidth(baseActivity) - ToolUtil.dip2px(baseActivity, 10 * 4)) / 2;
		options = new RequestOptions()
						 .override(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL)
						 .diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    @Override
    public int getItemViewType(int position) {
        if(headView!=null) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            else
                return TYPE_ITEM;
        }
        else
            return TYPE_ITEM;
    }

	/**
	 * Variant without a header; every position then maps straight to a data index.
	 */
	public DynamicStaggeredGridAdapter(BaseActivity baseActivity, List<Map<String, String>> dataList, Map<String, String> atUserNames) {
       this(baseActivity,null,dataList,atUserNames);
    }

	/**
	 * User id to display name, used to build at-mention markup in titles.
	 */
	Map<String, String> atUserNames;

	@Override
	public LinearViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // The header keeps the view it was given; all other rows inflate the card layout.
        if(headView!=null&&viewType == TYPE_HEADER)
            return new HeadHolder(headView);

        View view = LayoutInflater.from(baseActivity).inflate(R.layout.app_default_page_remen_list_new_render, viewGroup, false);

        return new LinearViewHolder(view);
	}
	
	@Override
	public void onBindViewHolder(final LinearViewHolder viewHolder, int position) {

        // The header needs no binding.
        if(getItemViewType(position) == TYPE_HEADER)
            return;

        // Holders are recycled, so both containers start hidden and the isTopic check below shows
        // exactly one of them.
        viewHolder.contentSmall.setVisibility(View.GONE);
    	viewHolder.contentHuati.setVisibility(View.GONE);

        int p = position;

        // the header takes position 0, so data indices are shifted by one
        if(headView!=null) {
            p=position-1;
        }

        final Map<String, String> map = dataList.get(p);
        
        viewHolder.txtNickNameSmall.setText(map.get("userNickName"));
		String html = map.get("jointTitle");
		// "atUserIds" is comma-separated; each id rewrites the title markup with its name from
		// atUserNames, which is null for an id not in that map.
		if (ToolUtil.stringNotNull(map
				.get("atUserIds"))) {
			for (String i : map.get("atUserIds").split(",")) {
				html = ToolUtil.getAtUserHtml(html, i, atUserNames.get(i));
			}
		}
		ToolUtil.setTextViewLinkAndImage(viewHolder.
				txtSmall, html);
        viewHolder.txtHuaTiSmall.setText("#" + map.get("topicTitle"));

		// Clear both type tips left over from a recycled card before showing the one for this
		// smdType.
		viewHolder.itemView.findViewById(R.id.contentSmallDiaryTip).setVisibility(View.GONE);
		viewHolder.itemView.findViewById(R.id.contentSmallLongGraphicTip).setVisibility(View.GONE);
		
		if (ToolUtil.stringNotNull(map.get("smdType"))&&map.get("smdType").equals("4")) {
			viewHolder.itemView.findViewById(R.id.contentSmallDiaryTip).setVisibility(View.VISIBLE);
			
			// If "smdImgs" is missing, the exception is swallowed and the image is not loaded.
			try{
				loaderImage.displayImage(map.get("smdImgs").split(",")[0], viewHolder.imgSmall,new ImageLoaderListener(itemWidth, itemWidth*2,(View) viewHolder.imgSmall.getParent()));
			}catch (Exception e){

            }
			
			if(ToolUtil.stringNotNull(map.get("isGraduation"))) {
				map.put("isGraduationStr", "");
				viewHolder.txtSmallDiaryDesc.setText(map.get("schoolName")+" ");
				viewHolder.txtSmallDiaryDesc2.setText("| 日记");
			}
			else {
				viewHolder.txtSmallDiaryDesc.setText(map.get("schoolName")+" ");
				viewHolder.txtSmallDiaryDesc2.setText("| 日记");
			}
		}
		else if (ToolUtil.stringNotNull(map.get("smdType"))&&
				(map.get("smdType").equals("5")||map.get("smdType").equals("6"))) {

			// Long-graphic cards prefer "smdMainImg" and fall back to the first entry of
			// "smdImgs"; with neither, no image is loaded.
			if(ToolUtil.stringNotNull(map.get("smdMainImg")))
				loaderImage.displayImage(map.get("smdMainImg"), viewHolder.imgSmall,new ImageLoaderListener(itemWidth, itemWidth*2,(View) viewHolder.imgSmall.getParent()));
			else if (ToolUtil.stringNotNull(map.get("smdImgs")))
				loaderImage.displayImage(map.get("smdImgs").split(",")[0], viewHolder.imgSmall,new ImageLoaderListener(itemWidth, itemWidth*2,(View) viewHolder.imgSmall.getParent()));
			
			viewHolder.itemView.findViewById(R.id.contentSmallLongGraphicTip).setVisibility(View.VISIBLE);
		} else {

            if(ToolUtil.stringNotNull(map.get("videoGif"))) {

                // "videoGifSize" is read as "{width,height}"; e.g. "{320,240}" gives width 320 and
                // height 240.
                String videoSize = map.get("videoGifSize");
                int width = 0;
                try {
                    width = Integer.parseInt(videoSize.split(",")[0].replaceAll("\\{", "").trim());
                }catch (Exception e){}
                int height = 0;
                try {
                    height = Integer.parseInt(videoSize.split(",")[1].replaceAll("\\}", "").trim());
                }catch (Exception e){}

                // A missing or unparsable size falls back to itemWidth, which makes the box square
                // and avoids dividing by zero below.
                if(width == 0)
                    width = itemWidth;

                if(height == 0)
                    height = itemWidth;

                // Assumes the image's parent sits inside a LinearLayout, since its params are cast
                // to LinearLayout.LayoutParams.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((View) viewHolder.imgSmall.getParent()).getLayoutParams();
                // Box height keeps the GIF's aspect ratio at column width; with itemWidth 480 and
                // "{320,240}" this is 480*240/320 = 360.
                layoutParams.height = (itemWidth*height)/width;
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;

                ((View) viewHolder.imgSmall.getParent()).setLayoutParams(layoutParams);

                // The stored value is a path that gets appended to
                // SysConstant.SERVER_URL_SHOW_IMAGE.
                Glide.with(baseActivity)
                        .load(SysConstant.SERVER_URL_SHOW_IMAGE + map.get("videoGif"))
                        .placeholder(R.drawable.default_video_01)
                        .apply(options)
                        .into(viewHolder.imgSmall);
            }
            else {
                try{
                    loaderImage.displayImage(map.get("smdImgs").split(",")[0], viewHolder.imgSmall,new ImageLoaderListener(itemWidth, itemWidth*2,(View) viewHolder.imgSmall.getParent()));
                }catch (Exception e){

                }
            }
        }
		
        viewHolder.txtZanCountSmall.setText(map.get("praiseCount"));
        
        loader.displayImage(map.get("userImg"), viewHolder.imgHeadSmall);
        
        // A topic row shows the topic card instead of the content card, and tapping it opens the
        // topic page.
        if(ToolUtil.stringNotNull(map.get("isTopic"))) {
        	viewHolder.contentHuati.setVisibility(View.VISIBLE);
        	viewHolder.txtHuaTi.setText(map.get("topicTitle"));
        	viewHolder.txtHuaTiCount.setText(map.get("topicJoin")+ "条内容");
        	loaderImage.displayImage(map.get("icon"), viewHolder.imgHuaTi,new ImageLoaderListener(itemWidth,(View) viewHolder.imgSmall.getParent()));
        	viewHolder.contentHuati.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View arg0) {
        			toHuaTiDetail(map);
        		}
        	});
        }else {
			viewHolder.contentSmall.setVisibility(View.VISIBLE);
		}

        // Listeners are set again on every bind so they capture this row's map rather than one
        // from a recycled binding.
        viewHolder.contentZanSmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doZan(map,v);
            }
        });

        viewHolder.contentSmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDetail(map);
            }
        });

        viewHolder.txtSmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDetail(map);
            }
        });

        viewHolder.imgHeadSmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserDefaultPageActivity.start(baseActivity, map.get("userId"));
            }
        });

        if(ToolUtil.stringNotNull(map.get("topicTitle"))) {
            viewHolder.txtHuaTiSmall.setVisibility(View.GONE);
        }else {
            viewHolder.txtHuaTiSmall.setVisibility(View.GONE);
        }
        // "isPraise" equal to "1" shows the pressed icon; any other value or null shows the normal
        // one.
        if (map.get("isPraise") != null && map.get("isPraise").equals("1")) {
            viewHolder.imgZanSmall.setImageDrawable(baseActivity
                    .getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
        } else {
            viewHolder.imgZanSmall.setImageDrawable(baseActivity
                    .getResources().getDrawable(R.drawable.icon_list_guanzhu));
        }

        // Reset first because of recycling; the marker shows only when "choicenessStatus" is "1".
        viewHolder.itemView.findViewById(R.id.txtJingXuan).setVisibility(View.GONE);

        if (map.get("choicenessStatus") != null && map.get("choicenessStatus").equals("1")) {
            viewHolder.itemView.findViewById(R.id.txtJingXuan).setVisibility(View.VISIBLE);
        }
	}

    /**
     * Under a StaggeredGridLayoutManager, the header at position 0 is made to span both columns
     * and is shifted left by space pixels.
     */
    @Override
    public void onViewAttachedToWindow(LinearViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        int position = holder.getLayoutPosition();
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null
                && lp instanceof StaggeredGridLayoutManager.LayoutParams
                && (headView!=null&&position == 0)) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            p.setFullSpan(true);
            p.leftMargin = -space;
            holder.itemView.setLayoutParams(p);
        }
    }

    /**
     * view is the clicked contentZanSmall, so the icon and count are looked up among its children.
     * The current "isPraise" goes to ZanUtil.doPraise. On success, isPraise flips between "0" and
     * "1" and praiseCount moves by one; a non-numeric count is left unchanged. The map is updated
     * in place, so a rebind shows the same state. On failure, a toast is shown and nothing
     * changes.
     */
    private void doZan(final Map<String,String> map,View view){
        final ImageView imgZan=(ImageView) view.findViewById(R.id.imgZanSmall);
        final TextView txtZanCountSmall=(TextView) view.findViewById(R.id.txtZanCountSmall);

        ZanUtil.doPraise(baseActivity, map.get("smdId"), map.get("isPraise"), new ZanUtil.OnResultListener(){

            @Override
            public void onResult(boolean result) {
                if(result) {
                    if("1".equals(map.get("isPraise"))) {
                        map.put("isPraise", "0");

                        try {
                            map.put("praiseCount",
                                    (Integer.parseInt(map.get("praiseCount"))-1) + "");
                        } catch (Exception e) {
                        }
                        
                        imgZan.setImageDrawable(baseActivity
                                .getResources().getDrawable(R.drawable.icon_list_guanzhu));
                    }
                    else{
                        map.put("isPraise", "1");
                        
                        try {
                            map.put("praiseCount",
                                    (Integer.parseInt(map.get("praiseCount"))+1) + "");
                        } catch (Exception e) {
                        }

                        imgZan.setImageDrawable(baseActivity
                                .getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
                    }

                    txtZanCountSmall.setText(map.get("praiseCount"));
                }
                else
                    baseActivity.showToast("操作失败");
            }
        });
    }

    /**
     * Copies every map entry into the intent as a string extra before opening the topic page.
     */
    private void toHuaTiDetail(Map<String,String> map){
        Iterator ssIterator=map.keySet().iterator();
        Intent intent = new Intent(baseActivity, TopicPageActivity.class);
        while(ssIterator.hasNext()) {
            String key = (String) ssIterator.next();
            intent.putExtra(key, map.get(key));
        }
        baseActivity.startActivity(intent);
    }

    /**
     * "5" or "6" opens the long-graphic page and "4" the diary page, both with request code 100.
     * Other types open the video preview when "smdVideo" is set, and the article page otherwise.
     * The intent-based routes copy every map entry as an extra.
     */
    private void toDetail(Map<String,String> map){
        if(ToolUtil.stringNotNull(map.get("smdType"))&&
                (map.get("smdType").equals("5")||map.get("smdType").equals("6"))){
            Intent intent=new Intent(baseActivity,
                    LongGraphicInfoNewActivity.class);
            for(String item:map.keySet()) {
                intent.putExtra(item, map.get(item));
            }
            baseActivity.startActivityForResult(intent,100);
        }else if(ToolUtil.stringNotNull(map.get("smdType"))&&map.get("smdType").equals("4")){
            Intent intent=new Intent(baseActivity,
                    DiaryDetailActivity.class);
            for(String item:map.keySet()) {
                intent.putExtra(item, map.get(item));
            }
            baseActivity.startActivityForResult(intent,100);
        }else{
            if(ToolUtil.stringNotNull(map.get("smdVideo")))
                ArticleVideoPreviewDialog.start(baseActivity, map);
            else {
                Intent intent = new Intent(baseActivity, ArticleInfoActivity.class);
                for (String item : map.keySet()) {
                    intent.putExtra(item, map.get(item));
                }
                baseActivity.startActivity(intent);
            }
        }
    }

	/**
	 * One extra slot for the header, so an empty dataList with a header still has one row.
	 */
	@Override
	public int getItemCount() {
		if(headView!=null)
        	return dataList.size()+1;
		else
			return dataList.size();
	}

    /**
     * Wraps the header view; LinearViewHolder's constructor returns early for it, so its card
     * fields stay null.
     */
    class HeadHolder extends LinearViewHolder {
        public HeadHolder(View itemView) {
            super(itemView);
        }
    }
}
