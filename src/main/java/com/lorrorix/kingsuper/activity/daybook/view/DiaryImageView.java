/*
 * Shows one picked photo or video cover for a diary being edited, with edit and delete buttons
 * whose taps go to an OnDiaryClickListener. setFilePath(path, listener) or setVideoCover(cover,
 * listener) stores the source and runs LoadImageTask, which decodes the bitmap and passes it with
 * a result string to OnDiaryListener.onCreate. The view does not display that bitmap itself; the
 * listener decides, for example by calling setImageBitmap. serverPath, oldFilePath, duration and
 * isCover are plain values that callers carry with the view.
 */
package com.lorrorix.kingsuper.activity.daybook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.pictag.ImageTagView;

import java.io.IOException;

public class DiaryImageView extends LinearLayout {
	public  ImageView  imageView = null;
	public ImageTagView imgTagView;
	private String filePath;
	private String cover;
	private String duration;
	private String oldFilePath;
	private String serverPath;
	/**
	 * This is read in init(), which runs from the constructor, and a later setNeedSetCover
	 * call updates the edit button's visibility.
	 */
	private boolean needSetCover = true; 
	private boolean isCover  = false;
	public DiaryImageView(Context context) {
		super(context);
		init();
	}

	public DiaryImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DiaryImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	public void setNeedSetCover(boolean needSetCover){
		this.needSetCover = needSetCover;
		findViewById(R.id.imgEdit).setVisibility(needSetCover ? View.VISIBLE : View.GONE);
	}
	private  void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.diary_image_view,this);
		imgTagView = (ImageTagView) findViewById(R.id.imgTagView);
		// The play icon always starts hidden; nothing in this class shows it again.
		findViewById(R.id.imgPlay).setVisibility(View.GONE);
		imageView = (ImageView) findViewById(R.id.imgIcon);
		if(needSetCover){
			findViewById(R.id.imgEdit).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.imgEdit).setVisibility(View.GONE);
		}
		findViewById(R.id.imgEdit).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The click listener is called without a null check, so setOnDiaryClickListener
				// must run before the user can tap edit or delete.
				onDiaryClickListener.onEdit(DiaryImageView.this);
			}
		});
		
		findViewById(R.id.imgDelete).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onDiaryClickListener.onDelete(DiaryImageView.this);
			}
		});
	}
	
	public void setIsCover(boolean isCover){
		this.isCover = isCover;
	}
	public boolean getIsCover(){
		return this.isCover;
	}
	public void setScaleType(ImageView.ScaleType scaleType){
		imageView.setScaleType(scaleType);
	}
	
	public void setImageBitmap(Bitmap bitmap){
		imageView.setImageBitmap(bitmap);
	}
	
	public void setOnDiaryClickListener(OnDiaryClickListener onDiaryClickListener){
		this.onDiaryClickListener = onDiaryClickListener;
	}
	
	public String getFilePath(){
		return this.filePath;
	}
	

	
	
	private OnDiaryListener  onDiaryListener;
	private OnDiaryClickListener onDiaryClickListener;
	/**
	 * Each call starts a fresh decode. The listener passed here replaces any earlier one and
	 * receives that task's result.
	 */
	public void setFilePath(String filePath,OnDiaryListener onDiaryListener){
		this.filePath = filePath;
		this.onDiaryListener =  onDiaryListener;
		LoadImageTask  task = new LoadImageTask();
		task.execute();
	}
	/**
	 * Once cover is non-empty, doInBackground loads the cover and ignores filePath.
	 */
	public void setVideoCover(String cover,OnDiaryListener onDiaryListener){
		this.cover = cover;
		this.onDiaryListener =  onDiaryListener;
		LoadImageTask  task = new LoadImageTask();
		task.execute();
	}
	/**
	 * Stores the path only; no decode runs, and no listener is notified.
	 */
	public void setFilePath(String filePath){
		this.filePath = filePath;
	}
	public void setDuration(String duration){
		this.duration = duration;
	}
	public String getCover(){
		return this.cover;
	}
	public String getDuration(){
		return this.duration;
	}
	public void setCover(String cover){
		 this.cover = cover;
	}
	public String getServerPath() {
		return serverPath;
	}
	public void setServerPath(String serverPath) {
		this.serverPath = serverPath;
	}
	
	public String getOldFilePath() {
		return oldFilePath;
	}
	public void setOldFilePath(String oldFilePath) {
		this.oldFilePath = oldFilePath;
	}
	public interface OnDiaryClickListener{
		void onDelete(DiaryImageView diaryImageView);
		void onEdit(DiaryImageView diaryImageView);
	}

	public interface OnDiaryListener{
		void onCreate(DiaryImageView diaryImageView,String  result,Bitmap  bitmap);
	}
	
   public  class LoadImageTask  extends  AsyncTask{
    	
    	Bitmap  bitmap=null;
    	@Override
    	public   String doInBackground(String[] params) {
    		try {
    			// A cover is decoded from its content Uri without EXIF rotation. A file path goes
    			// through loadBitmap, which applies the EXIF rotation.
    			if(ToolUtil.stringNotNull(cover)){
    				Uri  uri  = ToolUtil.getContentUri(getContext(), cover);
					bitmap = ToolUtil.getBitmapByUri(getContext(), uri);
				}else{
					bitmap  = loadBitmap(filePath);
				}
    		} catch (Exception e) {
    	    	// Any exception from either branch yields this fixed failure text instead of
    	    	// "success", and bitmap may still be null.
    	    	return "获取图片失败";
			}
    		return "success";
    	}
    	 @Override
    	protected void  onPostExecute(String  result){
    		 	// onDiaryListener must be non-null here. Clearing bitmap afterwards drops the
    		 	// task's reference once the listener has it.
    		 	onDiaryListener.onCreate(DiaryImageView.this,result,bitmap);
    		    bitmap  = null;
    	 }
    	 
    	 public Bitmap loadBitmap(String pic){
    			Uri  uri  = ToolUtil.getContentUri(getContext(), pic);
    			Bitmap bitmap = ToolUtil.getBitmapByUri(getContext(), uri);
    			ExifInterface ei = null;   
    		    try {
    				// EXIF data is read from the raw path string. If that fails, ei stays null,
    				// degree stays 0 and the bitmap is returned unrotated.
    				ei = new ExifInterface(pic);
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		    int degree = 0;  
    		    if(ei != null){
        		    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,   
        		            ExifInterface.ORIENTATION_UNDEFINED);  
        		    // Only the three plain rotation tags set an angle; mirrored or undefined
        		    // orientations leave degree at 0.
        		    switch (orientation) {   
        		        case ExifInterface.ORIENTATION_ROTATE_90:   
        		            degree = 90;   
        		            break;   
        		        case ExifInterface.ORIENTATION_ROTATE_180:   
        		            degree = 180;  
        		            break;  
        		        case ExifInterface.ORIENTATION_ROTATE_270:  
        		            degree = 270;  
        		            break;  
        		    }  
    		    }
    		    if(degree != 0){
	    		    Matrix m = new Matrix();     
	    		    m.postRotate(degree);   
	    		    // A rotated copy is made. For example, a 4000x3000 bitmap tagged ROTATE_90
	    		    // becomes a new 3000x4000 bitmap.
	    		    bitmap=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    		    }
    		    return bitmap;
    	 }
    }
}
