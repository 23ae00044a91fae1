/*
 * Holds a string map passed to setData and wraps it in a new PlaceHolder; onCreate adds nothing
 * beyond BaseView's own setup.
 */
package com.lorrorix.kingsuper.activity.org.rank;

import android.content.Context;

import com.lorrorix.kingsuper.model.PlaceHolder;
import com.lorrorix.kingsuper.view.BaseView;

import java.util.Map;

public class RankListItem extends BaseView {
    Map<String,String> data;
    /**
     * Stays null until setData has been called.
     */
    PlaceHolder placeHolder=null;
    public RankListItem(Context context){
        super(context);
    }
    public void setData(Map<String,String> d){
        data=d;
        placeHolder=new PlaceHolder(data);
    }
    @Override
    public void onCreate() {
        super.onCreate();

    }
}
