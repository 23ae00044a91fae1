/*
 * A FrameLayout that inflates match_ocean_position_screen_view into itself from all three
 * constructors, so it works both in code and from XML. It also exposes public frames for the
 * centre and four neighbouring directions, plus flags for load state.
 */
package com.lorrorix.kingsuper.activity.match.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.lorrorix.kingsuper.R;

//定义单位的视窗
public class OcPositionView extends FrameLayout {

    public FrameLayout bottomView;
    public FrameLayout centerView;
    public FrameLayout leftView;
    public FrameLayout rightView;
    public FrameLayout topView;
    public boolean isLoading=false;   //尚在加载数据
    public boolean isLoaded=false;   //已经加载过数据，保存在缓存

    public OcPositionView(@NonNull Context context) {
        super(context);
        initView();
    }

    public OcPositionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public OcPositionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Passing this as the root attaches the inflated views directly as children of this view.
     */
    private void initView(){
        //装载组件
        LayoutInflater.from(getContext()).inflate(R.layout.match_ocean_position_screen_view,this);
    }
}
