/*
 * Filter panel with two multi-select chip groups, a price range, and confirm and cancel buttons.
 * Tapping a chip toggles its tag string in typeData or jianguanData and recolors the chip. Confirm
 * joins each list with commas, parses and checks the prices, passes all four values to the
 * OnMoreConditionListener set through init, and then hides the OrgConditionView found through the
 * tag. Only the one-argument constructor inflates the layout and wires the buttons, so init and
 * the other methods depend on it having run.
 */
package com.lorrorix.kingsuper.activity.org.view.condition;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MoreConditionView extends BaseCondition {

    /**
     * Tags of the selected chips in the type group, in tap order. A tag is never stored twice
     * because a second tap removes it.
     */
    List<String> typeData = new ArrayList<>();
    /**
     * Same as typeData, for the group formed by btnBaoZhengJin and btnZiJinTuoGuan.
     */
    List<String> jianguanData=new ArrayList<>();


    /**
     * The context cast to BaseActivity and used for showToast. The cast throws if this view is
     * created from any other kind of context.
     */
    BaseActivity baseActivity;

    private OnMoreConditionListener onMoreConditionListener;


    public MoreConditionView(Context context) {
        super(context);
        baseActivity = (BaseActivity) context;
        initView();
    }

    /**
     * Unlike the one-argument constructor, this one and the next neither set baseActivity nor call
     * initView, so they set up no layout and no click handlers.
     */
    public MoreConditionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MoreConditionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    TextView btnBaoZhengJin;
    TextView btnZiJinTuoGuan;
    TextView btnTypeOffline;
    TextView btnTypeOnline;
    EditText txtPriceMax;
    EditText txtPriceMin;

    /**
     * Toggles one chip of the type group, or clears the whole group when given null.
     */
    private void setType(View view) {

        TextView textView = (TextView) view;
        // Null resets every child of contentTypeItem to the unselected look and empties typeData.
        // Every child must be a TextView.
        if (view == null) {
            LinearLayout contentItem = (LinearLayout) findViewById(R.id.contentTypeItem);
            typeData.clear();
            for (int i = 0; i < contentItem.getChildCount(); i++) {
                contentItem.getChildAt(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gray_light_corner_15dp_normal));
                ((TextView) contentItem.getChildAt(i)).setTextColor(getResources().getColor(R.color.gray_text));
            }
            return;
        }

        // The chip's tag must be set, and its string form is the value stored. Example: tapping a
        // chip tagged "1" twice first adds "1" and then removes it.
        if (typeData.contains(textView.getTag().toString())) {
            typeData.remove(textView.getTag().toString());
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gray_light_corner_15dp_normal));
            textView.setTextColor(getResources().getColor(R.color.gray_text));
        } else {
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_blue_corner_15dp_normal));
            textView.setTextColor(getResources().getColor(R.color.white));
            typeData.add(textView.getTag().toString());
        }

    }

    /**
     * Mirror of setType for the contentJianGuanItem group and jianguanData.
     */
    private void setJianGuan(View view) {

        TextView textView = (TextView) view;
        if (view == null) {
            LinearLayout contentItem = (LinearLayout) findViewById(R.id.contentJianGuanItem);
            jianguanData.clear();
            for (int i = 0; i < contentItem.getChildCount(); i++) {
                contentItem.getChildAt(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gray_light_corner_15dp_normal));
                ((TextView) contentItem.getChildAt(i)).setTextColor(getResources().getColor(R.color.gray_text));
            }
            return;
        }

        if (jianguanData.contains(textView.getTag().toString())) {
            jianguanData.remove(textView.getTag().toString());
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gray_light_corner_15dp_normal));
            textView.setTextColor(getResources().getColor(R.color.gray_text));
        } else {
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_blue_corner_15dp_normal));
            textView.setTextColor(getResources().getColor(R.color.white));
            jianguanData.add(textView.getTag().toString());
        }

    }


    private void initView() {
        // Inflated with this view as the parent, so the ids below are looked up inside this panel.
        LayoutInflater.from(getContext()).inflate(R.layout.org_condition_view_more, this);

        btnBaoZhengJin = (TextView) findViewById(R.id.btnBaoZhengJin);
        btnZiJinTuoGuan = (TextView) findViewById(R.id.btnZiJinTuoGuan);
        btnTypeOffline = (TextView) findViewById(R.id.btnTypeOffline);
        btnTypeOnline = (TextView) findViewById(R.id.btnTypeOnline);
        txtPriceMax = (EditText) findViewById(R.id.txtPriceMax);
        txtPriceMin = (EditText) findViewById(R.id.txtPriceMin);
        // Both of these chips feed the jianguanData group, and the two chips below feed typeData.
        findViewById(R.id.btnZiJinTuoGuan).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setJianGuan(v);
            }
        });
        findViewById(R.id.btnBaoZhengJin).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setJianGuan(v);
            }
        });
        findViewById(R.id.btnTypeOffline).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setType(v);
            }
        });
        findViewById(R.id.btnTypeOnline).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setType(v);
            }
        });
        findViewById(R.id.btnOk).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, nothing is validated or sent, but the panel still hides.
                if (onMoreConditionListener != null) {
                    String jianguanStr = "";
                    if(jianguanData!=null&&jianguanData.size()>0){
                        for (int i = 0 ;i<jianguanData.size();i++){
                            jianguanStr = jianguanStr + jianguanData.get(i)+",";
                        }
                        // Drops the trailing comma. For example, ["2","1"] builds "2,1," and
                        // becomes "2,1". An empty list stays "".
                        jianguanStr = jianguanStr.substring(0,jianguanStr.length()-1);
                    }
                    String typeStr = "";
                    if(typeData!=null&&typeData.size()>0){
                        for (int i = 0 ;i<typeData.size();i++){
                            typeStr = typeStr + typeData.get(i)+",";
                        }
                        typeStr = typeStr.substring(0,typeStr.length()-1);
                    }
                    // Empty or non-numeric input leaves 0.0. An empty maximum is not compared
                    // against the minimum.
                    Double priceMin= 0.0;
                    Double priceMax= 0.0;
                    boolean hasMax = false;

                    try{
                        priceMin = Double.parseDouble(txtPriceMin.getText().toString());
                    }catch (Exception ignored){}
                    try{
                        priceMax = Double.parseDouble(txtPriceMax.getText().toString());
                        hasMax = true;
                    }catch (Exception ignored){}
                    // Example: min 50 and max 20 fails the check, clears both fields and returns,
                    // so the listener is not called and the panel stays open. Min 50 with an empty
                    // max passes and sends max 0.0.
                    if(hasMax&&priceMin>priceMax){
                        baseActivity.showToast("最低价格不能超过最高价格，请重新输入");
                        txtPriceMax.setText("");
                        txtPriceMin.setText("");
                        return;
                    }

                    // Arguments go in this order: minimum, maximum, the comma list of the second
                    // group, then the type list.
                    onMoreConditionListener.onConfirm(priceMin,priceMax, jianguanStr, typeStr);
                }
                getOrgConditionView().hide();
            }
        });

        // Cancel clears both groups and both price fields, but it neither notifies the listener
        // nor hides the panel.
        findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setJianGuan(null);
                setType(null);
                if (txtPriceMin != null) {
                    txtPriceMin.setText("");
                }
                if (txtPriceMax != null) {
                    txtPriceMax.setText("");
                }
            }
        });


    }

    /**
     * Must be called after the one-argument constructor. It stores the listener used by the
     * confirm button, shows or hides the contentJianGuan section, and returns this for chaining.
     */
    public MoreConditionView init(boolean showJianGuan, OnMoreConditionListener onMoreConditionListener) {
        this.onMoreConditionListener = onMoreConditionListener;
        if (showJianGuan) {
            findViewById(R.id.contentJianGuan).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.contentJianGuan).setVisibility(GONE);
        }
        return this;
    }

    /**
     * A false argument returns at once, so the contentProductActivityType section keeps whatever
     * visibility the layout gave it. True makes the section visible.
     */
    public void setShowProductActivityType(boolean showProductActivityType) {
        if (!showProductActivityType) {
            return;
        }

        if (showProductActivityType) {
            findViewById(R.id.contentProductActivityType).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.contentProductActivityType).setVisibility(GONE);
        }
    }

    /**
     * Receives the confirmed filter. jianguan and type are comma-joined tag strings and are empty
     * when nothing in that group is selected.
     */
    public interface OnMoreConditionListener {
        public void onConfirm(Double priceMin,Double priceMax,String jianguan,String type);
    }


}
