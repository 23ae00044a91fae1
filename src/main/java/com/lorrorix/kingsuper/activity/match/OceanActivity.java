/*
 * Sets up a draggable ocean canvas that is larger than the screen, shifting it up and left by half
 * its size. It places a screen-sized start view at the canvas centre. loadItem maps the deep value
 * to a depth bucket, advances a page counter kept per bucket, and posts the bucket and page to
 * apiOcean/getUserList. Its callback passes a list of ten maps, together with the target view, to
 * addItemList.
 */
package com.lorrorix.kingsuper.activity.match;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.match.view.OcPositionView;
import com.lorrorix.kingsuper.activity.match.view.OceanDragView;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OceanActivity extends BaseActivity{

    OceanDragView ocean;  //滚动组件
    /**
     * The ocean's own layout params, whose margins are edited in place.
     */
    FrameLayout.LayoutParams params=null;
    int screenWidth=0;
    int screenHeight;
    /**
     * Selects the depth bucket in loadItem; it starts at 500, which falls in the "500" bucket.
     */
    int deep=500; //深度参数
    /**
     * Maps each depth bucket to the last page requested for it.
     */
    Map<Integer,Integer> page=new HashMap<>();
    Integer currentPage=0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenWidth= ToolUtil.getScreentWidth(this);
        screenHeight=ToolUtil.getScreentHeight(this);
        setContentView(R.layout.match_ocean);
        ocean=findViewById(R.id.ocean);
        params=(FrameLayout.LayoutParams)ocean.getLayoutParams();
        // Works only if the layout gives the ocean fixed pixel sizes; MATCH_PARENT is -1, and -1/2
        // is 0 in integer division. A 4000 px wide canvas gets leftMargin -2000. The params are
        // changed before the first layout pass, so no setLayoutParams call is needed.
        params.leftMargin=- params.width/2;
        params.topMargin=-params.height/2;
        OcPositionView centerView=(OcPositionView)findViewById(R.id.startView);  //起始视窗
        FrameLayout.LayoutParams cparams=(FrameLayout.LayoutParams)centerView.getLayoutParams();
        cparams.width=screenWidth;
        cparams.height=screenHeight;
        // Centres the start view within the ocean: with a 4000 px canvas and a 1080 px screen,
        // leftMargin is 2000-540=1460.
        cparams.leftMargin=params.width/2-screenWidth/2;
        cparams.topMargin=params.height/2-screenHeight/2;
    }


    //加载内容
    private void loadItem(OcPositionView view){
        // A final copy so the anonymous callback below can capture the view.
        final OcPositionView screenView=view;
        Map<String,String> map= new HashMap<>();
        // Rounds deep up to the next of 100, 500, 1000, 2000, 3000, 4000, 5000, 7000 or 10000; for
        // example, 750 goes to "1000". Above 10000 no branch matches, so currentPage keeps its
        // previous value and the request carries no deep key.
        if(deep<=100){
            currentPage=page.get(100);
            map.put("deep","100");
        }else if(deep<=500){
            currentPage=page.get(500);
            map.put("deep","500");
        }else if(deep<=1000){
            currentPage=page.get(1000);
            map.put("deep","1000");
        }else if(deep<=2000){
            currentPage=page.get(2000);
            map.put("deep","2000");
        }else if(deep<=3000){
            currentPage=page.get(3000);
            map.put("deep","3000");
        }else if(deep<=4000){
            currentPage=page.get(4000);
            map.put("deep","4000");
        }else if(deep<=5000){
            currentPage=page.get(5000);
            map.put("deep","5000");
        }else if(deep<=7000){
            currentPage=page.get(7000);
            map.put("deep","7000");
        }else if(deep<=10000){
            currentPage=page.get(10000);
            map.put("deep","10000");
        }
        // The first request for a bucket finds no entry, so null becomes 0 and is then incremented
        // to page 1.
        if(currentPage==null) currentPage=0;
        currentPage++;
        // Stores the page under its bucket so the next call for the same bucket asks for the
        // following page.
        if(map.containsKey("deep")) page.put(Integer.valueOf(map.get("deep")),currentPage);
        map.put("page",currentPage+"");


        HttpUtil.doPost("apiOcean/getUserList", map, new OnHttpResultListener() {
            @Override
            public void onResult(final ActionResult actionResult) {
                List<Map<String,String>> users=new ArrayList<>();
                users.add(new HashMap<String,String>());
                users.add(new HashMap<String,String>());
                users.add(new HashMap<String,String>());
                users.add(new HashMap<String,String>());
                users.add(new HashMap<String,String>());
                users.add(new HashMap<String,String>());
                users.add(new HashMap<String,String>());
                users.add(new HashMap<String,String>());
                users.add(new HashMap<String,String>());
                users.add(new HashMap<String,String>());
                addItemList(users,screenView);
            }
        });
    }

    //添加现实项目
    private void addItemList(List<Map<String,String>> list,OcPositionView view){

    }


}
