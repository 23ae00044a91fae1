/*
 * Shows up to four topic cells in two rows, each filled from one map's topicTitle, topicCount and
 * topicImg entries. setData only stores the maps, and onCreate inflates the layout and reads them,
 * so maps set after onCreate has run leave the built cells unchanged. Each filled cell carries its
 * map as its view tag. A null first map of a row hides the whole row, while a null second map only
 * makes its own cell invisible.
 */
package com.lorrorix.kingsuper.activity.defaultPageView;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;

import java.util.Map;

public class ZuiXinHeadItemView extends BaseView {

    /**
     * The maps feed the cells in order: map1 and map2 the first row, map3 and map4 the second row.
     */
    Map<String,String> map1;
    Map<String,String> map2;
    Map<String,String> map3;
    Map<String,String> map4;

    /**
     * Stays null until onCreate, which builds it with the default image resource before any cell
     * is filled.
     */
    AsyncLoader loader = null;
    public ZuiXinHeadItemView(Context context) {
        super(context);
    }

    public ZuiXinHeadItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ZuiXinHeadItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns this so the call can be chained straight after the constructor.
     */
    public ZuiXinHeadItemView setData(Map<String,String> map1, Map<String,String> map2, Map<String,String> map3, Map<String,String> map4){
        this.map1 = map1;
        this.map2 = map2;
        this.map3 = map3;
        this.map4 = map4;
        return this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        loader = new AsyncLoader(getContext(), R.drawable.default_image_01, false);
        // Inflates into this view itself, so the findViewById calls below search the item layout.
        LayoutInflater.from(getContext()).inflate(R.layout.app_default_page_zuixin_list_head_view_item,this);

        LinearLayout l1 = (LinearLayout)findViewById(R.id.contentLine1);
        LinearLayout l2 = (LinearLayout)findViewById(R.id.contentLine2);

        // When map1 is null the whole first row is GONE, which also hides the second cell whatever
        // map2 holds.
        if (map1!=null){
            // A leading '#' is added to the title; string concatenation turns a missing key into
            // the text "null".
            setTextView(R.id.txtZuiXin1,"#"+map1.get("topicTitle"));
            setTextView(R.id.txtZuiXinDesc1,map1.get("topicCount")+"条内容");
            ImageView imgZuiXin1 = (ImageView)findViewById(R.id.imgZuiXin1);
            // topicImg may hold a comma-separated list, and only the first entry is shown:
            // "a.jpg,b.jpg" loads "a.jpg".
            if (ToolUtil.stringNotNull(map1.get("topicImg"))){
                String[] img1s = map1.get("topicImg").split(",");
                loader.displayImage(img1s[0],imgZuiXin1);
            } else {
                // A missing or empty image still goes through the loader, as an empty address.
                loader.displayImage("",imgZuiXin1);
            }

            // The cell's tag carries its map, so code that holds only the view can get the topic
            // back.
            l1.getChildAt(0).setTag(map1);
        } else {
            l1.setVisibility(View.GONE);
        }

        if (map2!=null){
            setTextView(R.id.txtZuiXin2,"#"+map2.get("topicTitle"));
            setTextView(R.id.txtZuiXinDesc2,map2.get("topicCount")+"条内容");
            ImageView imgZuiXin2 = (ImageView)findViewById(R.id.imgZuiXin2);
            if (ToolUtil.stringNotNull(map2.get("topicImg"))){
                String[] img1s = map2.get("topicImg").split(",");
                loader.displayImage(img1s[0],imgZuiXin2);
            } else {
                loader.displayImage("",imgZuiXin2);
            }

            l1.getChildAt(1).setTag(map2);
        } else {
            // INVISIBLE rather than GONE keeps the cell's space in the row, so the first cell
            // keeps its place.
            l1.getChildAt(1).setVisibility(View.INVISIBLE);
        }

        if (map3!=null){
            setTextView(R.id.txtZuiXin3,"#"+map3.get("topicTitle"));
            setTextView(R.id.txtZuiXinDesc3,map3.get("topicCount")+"条内容");
            ImageView imgZuiXin3 = (ImageView)findViewById(R.id.imgZuiXin3);
            if (ToolUtil.stringNotNull(map3.get("topicImg"))){
                String[] img1s = map3.get("topicImg").split(",");
                loader.displayImage(img1s[0],imgZuiXin3);
            } else {
                loader.displayImage("",imgZuiXin3);
            }

            l2.getChildAt(0).setTag(map3);
        } else {
            // As with the first row, a null map3 hides the whole second row, map4 included.
            l2.setVisibility(View.GONE);
        }

        if (map4!=null){
            setTextView(R.id.txtZuiXin4,"#"+map4.get("topicTitle"));
            setTextView(R.id.txtZuiXinDesc4,map4.get("topicCount")+"条内容");
            ImageView imgZuiXin4 = (ImageView)findViewById(R.id.imgZuiXin4);
            if (ToolUtil.stringNotNull(map4.get("topicImg"))){
                String[] img1s = map4.get("topicImg").split(",");
                loader.displayImage(img1s[0],imgZuiXin4);
            } else {
                loader.displayImage("",imgZuiXin4);
            }

            l2.getChildAt(1).setTag(map4);
        } else {
            l2.getChildAt(1).setVisibility(View.INVISIBLE);
        }
    }
}
