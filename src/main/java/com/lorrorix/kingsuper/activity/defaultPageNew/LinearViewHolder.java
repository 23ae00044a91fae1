/*
 * Holds references to the views of one grid card so the adapter can bind without repeated lookups.
 * A view that lacks R.id.txtHuaTi, such as the adapter's header, gets only itemView and txtHuaTi
 * set, and every other field stays null.
 */
package com.lorrorix.kingsuper.activity.defaultPageNew;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;

public class LinearViewHolder extends RecyclerView.ViewHolder {
    public ImageView imgSmall;
    public TextView txtSmall;
    public TextView txtHuaTiSmall;
    public ImageView imgHeadSmall;
    public TextView txtNickNameSmall;
    public TextView txtZanCountSmall;
    public ImageView imgZanSmall;
    public LinearLayout contentZanSmall;
    public LinearLayout contentSmall;
    public LinearLayout contentHuati;
    public ImageView imgHuaTi;
    public TextView txtHuaTi;
    public TextView txtHuaTiCount;
    /**
     * Declared here alongside RecyclerView.ViewHolder's own itemView and set to the same view.
     */
    public View itemView;
    /**
     * The two text parts of the diary card description: school name, then the type label.
     */
    public TextView txtSmallDiaryDesc;
    public TextView txtSmallDiaryDesc2;

    public LinearViewHolder(View view) {
        super(view);
        itemView=view;
        txtHuaTi=(TextView)view.findViewById(R.id.txtHuaTi);

        // header views don't contain the item layout
        if(view==null||txtHuaTi==null)
            return;
        // These lookups run only for the card layout, after the txtHuaTi probe succeeds.
        txtHuaTiCount=(TextView)view.findViewById(R.id.txtHuaTiCount);
        imgHuaTi=(ImageView)view.findViewById(R.id.imgHuaTi);
        contentHuati=(LinearLayout)view.findViewById(R.id.contentHuati);
        imgSmall = (ImageView) view.findViewById(R.id.imgSmall);
        contentSmall=(LinearLayout)view.findViewById(R.id.contentSmall);
        txtSmall=(TextView)view.findViewById(R.id.txtSmall);
        txtHuaTiSmall=(TextView)view.findViewById(R.id.txtHuaTiSmall);
        imgHeadSmall = (ImageView) view.findViewById(R.id.imgHeadSmall);
        txtNickNameSmall = (TextView) view.findViewById(R.id.txtNickNameSmall);
        txtZanCountSmall = (TextView) view.findViewById(R.id.txtZanCountSmall);
        contentZanSmall = (LinearLayout) view.findViewById(R.id.contentZanSmall);
        imgZanSmall = (ImageView) view.findViewById(R.id.imgZanSmall);
        txtSmallDiaryDesc=(TextView)view.findViewById(R.id.txtSmallDiaryDesc);
        txtSmallDiaryDesc2=(TextView)view.findViewById(R.id.txtSmallDiaryDesc2);
    }


}
