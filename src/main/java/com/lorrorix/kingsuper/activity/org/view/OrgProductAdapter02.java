/*
 * Binds a list of product maps into cards showing title, price, a struck-through old price,
 * organisation name, distance and logo. The constructor computes one image height from the screen
 * width, and every bind applies it to the card's icon. Tapping a card opens a sport user's shop
 * when the item carries a real sportUserId; otherwise it opens the goods detail screen with every
 * map entry passed as an intent extra.
 */
package com.lorrorix.kingsuper.activity.org.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.product.OrgGoodsInfoActivity;
import com.lorrorix.kingsuper.activity.org.sportUser.OrgSportUserShopInfoActivity;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrgProductAdapter02 extends RecyclerView.Adapter<OrgProductAdapter02.LinearViewHolder> {
    BaseActivity baseActivity;
    private List<Map<String,String>> list;
    int screenWidth=0;
    AsyncLoader loaderImage=null;
    public OrgProductAdapter02(Context context, List<Map<String,String>> list){
        baseActivity=(BaseActivity) context;
        screenWidth= ToolUtil.getScreentWidth(baseActivity);
        // Half of the screen width left after a 45 dp margin, converted by dip2px; e.g. if that
        // margin is 135 px on a 1080 px screen, the height is (1080 - 135) / 2 = 472 after integer
        // division.
        imageHeight=(screenWidth-ToolUtil.dip2px(baseActivity,45))/2;
        this.list=list;
        loaderImage=new AsyncLoader(context,R.drawable.default_image_01,5);
    }
    int imageHeight=0;
    @Override
    public OrgProductAdapter02.LinearViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        OrgProductAdapter02.LinearViewHolder holder = new OrgProductAdapter02.LinearViewHolder(LayoutInflater.from(baseActivity).inflate(R.layout.org_home_1_view_list_render,parent, false));
        return holder;
    }

    /**
     * 绑定
     * @param holder
     */
    @Override
    public void onBindViewHolder(@NonNull OrgProductAdapter02.LinearViewHolder holder, int position) {
        View  this_ =holder.itemView;

        // Each item is a string map; the keys read here are title, price, oldPrice, organName,
        // distance, logo and sportUserId.
        final Map<String,String> map=list.get(position);

            ImageView imgIcon=(ImageView) this_.findViewById(R.id.imgIcon);
            baseActivity.setTextView(R.id.txtDesc,map.get("title"),this_);
            baseActivity.setTextView(R.id.txtPrice,"￥"+ToolUtil.getMoneyName(map.get("price")),this_);
            baseActivity.setTextView(R.id.txtPayCount,"￥"+ToolUtil.getMoneyName(map.get("oldPrice")),this_);
            ((TextView)this_.findViewById(R.id.txtPayCount)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG| Paint.ANTI_ALIAS_FLAG);
        baseActivity.setTextView(R.id.txtOrgName,map.get("organName"), this_);
        baseActivity.setTextView(R.id.txtDistance, ToolUtil.getDistance(map.get("distance")),this_);

        loaderImage.displayImage(map.get("logo"),imgIcon);
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)
                imgIcon.getLayoutParams();
        // Sets the icon's height on its current layout params to the precomputed value, e.g. 472
        // px in the example above.
        params.height=imageHeight;

        holder. itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A sportUserId counts only when it is non-empty and not "0" after trimming, so "
                // 0 " also falls through to the goods page.
                if (ToolUtil.stringNotNull(map.get("sportUserId")) && !map.get("sportUserId").trim().equals("0")) {
                    OrgSportUserShopInfoActivity.start(baseActivity, map.get("sportUserId"));
                } else {
                    Intent intent = new Intent(baseActivity, OrgGoodsInfoActivity.class);
                    // Every map entry is copied as a string extra so the goods screen gets the
                    // full row, and it is started for a result with request code 100.
                    Iterator iter = map.keySet()
                            .iterator();
                    String key = "";
                    while (iter.hasNext()) {
                        key = (String) iter.next();
                        intent.putExtra(key, map.get(key));
                    }
                    baseActivity.startActivityForResult(intent, 100);
                }

            }
        });
        }

    @Override
    public int getItemCount()
    {
        return list.size();
    }

    /**
     * recyclerView 中item的数据
     */
    class LinearViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Keeps the inflated card root; onBindViewHolder finds its child views from this root on
         * each bind.
         */
        View itemView;
        TextView txtDesc;
        public LinearViewHolder(View view)
        {
            super(view);
            this.itemView=view;
            txtDesc= (TextView) view.findViewById(R.id.txtDesc);


        }
    }


}
