/*
 * Shows a comment's images as thumbnails in the preset slots of the inflated AutoLinefeedLayout,
 * one slot per path that ToolUtil.stringToList splits out of a string. A tap on a thumbnail opens
 * ImageViewActivity at that image's index.
 */
package com.lorrorix.kingsuper.activity.article;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.util.ImageViewActivity;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.AutoLinefeedLayout;

import java.util.ArrayList;

public class ArticlePingImageListView extends LinearLayout{

    AutoLinefeedLayout contentList;
    AsyncLoader loader = null;
    ArrayList<String> imageList = null;

    public ArticlePingImageListView(Context context){
        super(context);
        init();
    }

    public ArticlePingImageListView(Context context, @Nullable AttributeSet attrs){
        super(context, attrs);
        init();
    }

    private void init(){
        loader = new AsyncLoader(getContext(), R.drawable.default_image_01, false);
        LayoutInflater.from(getContext()).inflate(R.layout.article_info_ping_list_render_ping_image_list, this);
        contentList = (AutoLinefeedLayout)findViewById(R.id.contentLineFeed);
    }

    /**
     * Hides the whole view and every slot first, so a null or empty string leaves it gone. Slot i
     * shows path i, so three paths show slots 0 to 2 and leave the rest hidden. The layout needs
     * at least as many slots as paths.
     */
    public void refresh(String imgList){
        setVisibility(View.GONE);
        setGone();
        if(ToolUtil.stringIsNull(imgList)){
            return;
        }
        setVisibility(View.VISIBLE);
        imageList = ToolUtil.stringToList(imgList);
        for(int i=0; i<imageList.size(); i++){
            contentList.getChildAt(i).setVisibility(View.VISIBLE);
            // Each slot is a ViewGroup whose first child is the thumbnail ImageView.
            ImageView imgCFiles = (ImageView)((ViewGroup)contentList.getChildAt(i)).getChildAt(0);
            imgCFiles.setClickable(true);
            // index copies i because the listener needs a final value. imageList is read at tap
            // time, so a later refresh changes which list opens.
            final int index = i;
            imgCFiles.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    ImageViewActivity.start(getContext(), v, imageList, index);
                }
            });
            loader.displayImage(imageList.get(i), imgCFiles);
        }
    }

    private void setGone(){
        for(int i=0; i<contentList.getChildCount(); i++){
            contentList.getChildAt(i).setVisibility(View.GONE);
        }
    }
}
