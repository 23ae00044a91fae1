/*
 * Binds a list of string maps to RecyclerView rows of diary entries, with an optional fixed header
 * view at position 0. When headView is non-null, getItemViewType, getItemCount and
 * onBindViewHolder all shift by one, so row position p reads dataList index p - 1. Each row shows
 * a praise count, an avatar, the first comma-separated entry of smdImgs as a thumbnail, and a
 * school and diary-count line. Tapping the row's content area opens DiaryDetailActivity with every
 * map entry passed as an extra.
 */
package com.lorrorix.kingsuper.activity.daybook.view;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.ImageLoaderListener;
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryDetailActivity;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DiaryAdapter extends RecyclerView.Adapter<DiaryAdapter.LinearViewHolder> {
		int  TYPE_HEADER = 0;
		int  TYPE_ITEM = 1;
		int space = 0;
		/**
		 * Thumbnails and avatars use separate loaders so each gets its own placeholder:
		 * default_image_01 for thumbnails and user_head_normal for avatars.
		 */
		AsyncLoader  loaderImage = null;
		AsyncLoader  loader  = null;
		private List<Map<String,String>> dataList = new ArrayList<>();
		int itemWidth = 0;
		View  headView;
		private BaseActivity baseActivity;
    	RequestOptions options;
	    public DiaryAdapter(BaseActivity baseActivity,View headView,List<Map<String,String>> dataList) {
	    	space = ToolUtil.dip2px(baseActivity, 10);
	    	this.headView = headView;
	    	this.baseActivity  = baseActivity;
	    	this.dataList = dataList;
	        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01,10);
	        loader = new AsyncLoader(baseActivity, R.drawable.user_head_normal,true);
	        int w = ToolUtil.getScreentWidth(baseActivity);
			// Width of one of two columns: screen width minus 40dp, halved. For example, a 1080px
			// screen where dip2px(40) gives 120 yields (1080 - 120) / 2 = 480.
			itemWidth  = ( w - ToolUtil.dip2px(baseActivity, 40)) / 2;
			
		    options = new RequestOptions().override(Integer.MIN_VALUE,Integer.MIN_VALUE).diskCacheStrategy(DiskCacheStrategy.NONE);
	    }
	    
	    @Override
		public int getItemViewType(int position) {
	    	// The header type is returned only for position 0 and only when a header exists; every
	    	// other position is an item.
	    	if(this.headView != null){
		    	if(position == 0){
					return TYPE_HEADER;
		    	}
	    	}
			return TYPE_ITEM;
		}

		 @Override
	    public LinearViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	    	if(this.headView != null){
	    		  if(viewType == TYPE_HEADER){
	    			  // The same headView instance backs the header holder. HeadHolder extends
	    			  // LinearViewHolder, so it satisfies the adapter's holder type.
	    			  return  new HeadHolder(headView);
	    		  }
	    	}
	    	
	        RecyclerView.ViewHolder viewHolder = null;
	        viewHolder = new LinearViewHolder(LayoutInflater.from(baseActivity).inflate(R.layout.app_default_page_diary_list_render, parent, false));
	        return (LinearViewHolder) viewHolder;
	    }
		 
		private void setTextView(int id,String text,View  view){
			baseActivity.setTextView(id, text, view);
		}
		
	    @Override
	    public void onBindViewHolder(final LinearViewHolder holder, final int position) {
	    	// The header is already populated by its owner, so it needs no binding.
	    	if(getItemViewType(position) == TYPE_HEADER){
	    		return;
	    	}
	    	View headView = this.headView;
	        View itemView = holder.itemView;
	        // Removes the header offset from the position. With a header, position 3 reads
	        // dataList.get(2).
	        final Map<String,String> map = dataList.get(headView != null ? position - 1 : position);
	        
	        
	        setTextView(R.id.txtPraiseCount, map.get("praiseCount"),itemView);
	        
	        ImageView imgHead = (ImageView) itemView.findViewById(R.id.imgHead);
			loader.displayImage(map.get("userImg"), imgHead);
	        
	        ImageView imgSmall =  (ImageView) itemView.findViewById(R.id.imgSmall);
			try {
		        String smdImgs = map.get("smdImgs");
		        // Only the first comma-separated URL is shown. If smdImgs is null, split throws,
		        // and the catch shows the loader's placeholder instead.
		        String[] arrImgs = smdImgs.split(",");
		        String imgUrl = arrImgs[0];
		        loaderImage.displayImage(imgUrl, imgSmall,new ImageLoaderListener(itemWidth,(View)imgSmall.getParent()));
			} catch (Exception e) {
				loaderImage.displayImage(null, imgSmall);
			}
			itemView.findViewById(R.id.contentSmall).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent  intent = new Intent(baseActivity, DiaryDetailActivity.class);
					// The listener reads the map when it is clicked, not when it is bound, so it
					// copies every entry present at that moment. Request code 100 returns the
					// result to baseActivity's onActivityResult.
					for (String key : map.keySet()) {
						intent.putExtra(key, map.get(key));
					}
					baseActivity.startActivityForResult(intent, 100);
				}
			});
				itemView.findViewById(R.id.contentDiaryTip).setVisibility(View.VISIBLE);
				TextView txtDiaryDesc =  (TextView) itemView.findViewById(R.id.txtDiaryDesc);
				TextView txtDiaryDesc2 =  (TextView) itemView.findViewById(R.id.txtDiaryDesc2);
				// A non-empty isGraduation writes an empty isGraduationStr into the shared row
				// map, so that key is also sent to the detail screen. Without the flag, a fixed
				// status text follows the school name.
				if(ToolUtil.stringNotNull(map.get("isGraduation"))){
					map.put("isGraduationStr", "");
					txtDiaryDesc.setText(map.get("schoolName")+map.get("isGraduationStr")+" ");
					txtDiaryDesc2.setText("| "+map.get("diaryCount") + "篇日记"); 
				}else{
					txtDiaryDesc.setText(map.get("schoolName") + "未知状态 ");
					txtDiaryDesc2.setText("| "+map.get("diaryCount") + "篇日记"); 
				}
	    }

	    @Override
	    public int getItemCount() {
	    	// Adds one slot for the header, so 5 entries give 6 rows.
	    	if(this.headView != null){
	    		return dataList.size() +1;
	    	}
	        return dataList.size();
	    }

	    class LinearViewHolder extends RecyclerView.ViewHolder {
	    	 View  itemView;
	         public LinearViewHolder(View itemView) {
	        	super(itemView);
	        	this.itemView = itemView;
	         }
	    }
	    
	      class HeadHolder extends LinearViewHolder{
	    	 public HeadHolder(View view) {
	 			super(view);
	     }
	    }
}
