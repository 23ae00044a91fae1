/*
 * Binds product maps into the same card layout as the other product adapter, but the second price
 * line shows the pay count followed by "人付款" instead of an old price. Tapping a card opens a sport
 * user's shop when sportUserId is set to anything but "0". Otherwise items with productType "2"
 * open the activity-product detail and all others open the goods detail, each given productId and
 * the full map.
 */
package com.lorrorix.kingsuper.activity.org.view;

import android.content.Context;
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
import com.lorrorix.kingsuper.activity.org.productActivity.ProductActivityInfoActivity;
import com.lorrorix.kingsuper.activity.org.sportUser.OrgSportUserShopInfoActivity;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.List;
import java.util.Map;

public class OrgRecyclerAdapter extends RecyclerView.Adapter<OrgRecyclerAdapter.LinearViewHolder> {
    BaseActivity baseActivity;
    private List<Map<String,String>> list;
    int screenWidth=0;
    AsyncLoader loaderImage=null;
    public OrgRecyclerAdapter(Context context, List<Map<String,String>> list){
        baseActivity=(BaseActivity) context;
        screenWidth= ToolUtil.getScreentWidth(baseActivity);
        // Half of the screen width left after a 45 dp margin, converted by dip2px; e.g. with a 135
        // px margin on a 1080 px screen this gives (1080 - 135) / 2 = 472.
        imageHeight=(screenWidth-ToolUtil.dip2px(baseActivity,45))/2;
        this.list=list;
        loaderImage=new AsyncLoader(context,R.drawable.default_image_01,false);
    }
    int imageHeight=0;
    @Override
    public OrgRecyclerAdapter.LinearViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        OrgRecyclerAdapter.LinearViewHolder holder = new OrgRecyclerAdapter.LinearViewHolder(LayoutInflater.from(baseActivity).inflate(R.layout.org_home_1_view_list_render,parent, false));
        return holder;
    }

    /**
     * 绑定
     * @param holder
     */
    @Override
    public void onBindViewHolder(@NonNull OrgRecyclerAdapter.LinearViewHolder holder, int position) {
        View  this_ =holder.itemView;

        // Each item is a string map; this bind reads title, price, payCount, organName, distance
        // and logo, and the click handler reads sportUserId, productType and productId.
        final Map<String,String> map=list.get(position);

            ImageView imgIcon=(ImageView) this_.findViewById(R.id.imgIcon);
            baseActivity.setTextView(R.id.txtDesc,map.get("title"),this_);
            baseActivity.setTextView(R.id.txtPrice,"￥"+ToolUtil.getMoneyName(map.get("price")),this_);
            // The raw payCount is followed by the suffix, e.g. "12" is shown as "12人付款".
            baseActivity.setTextView(R.id.txtPayCount, map.get("payCount") + "人付款", this_);
        baseActivity.setTextView(R.id.txtOrgName,map.get("organName"), this_);
        baseActivity.setTextView(R.id.txtDistance, ToolUtil.getDistance(map.get("distance")),this_);

        loaderImage.displayImage(map.get("logo"),imgIcon);
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)
                imgIcon.getLayoutParams();
        // Every card's icon gets the same precomputed height, whatever the source image size.
        params.height=imageHeight;

        holder. itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A sportUserId counts only when it is non-empty and not "0" after trimming; in
                // that case productType is not consulted.
                if (ToolUtil.stringNotNull(map.get("sportUserId")) && !map.get("sportUserId").trim().equals("0")) {
                    OrgSportUserShopInfoActivity.start(baseActivity, map.get("sportUserId"));
                } else {
                    // productType is compared as a string; null or any value other than "2" goes
                    // to the goods detail.
                    if(map.get("productType")!=null&&map.get("productType").equals("2")){
                        ProductActivityInfoActivity.start(baseActivity, map.get("productId"), map);
                    }else {
                        OrgGoodsInfoActivity.start(baseActivity, map.get("productId"), map);
                    }

                }

            }
        });
        }

    /**
     * Counts the list passed to the constructor, which is kept by reference, not copied.
     */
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
