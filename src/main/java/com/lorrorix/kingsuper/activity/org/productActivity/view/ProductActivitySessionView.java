/*
 * Shows a bottom pop-up sheet where the user picks one session of a product activity and confirms
 * it. showPop builds the layout, fills the product header and posts the activity id to the
 * session-list endpoint. Each returned session becomes a tappable button whose tag holds its row
 * map. Tapping a button restores every button to the unselected look, highlights the tapped one
 * and stores its map in selectSession. submit passes that map to the listener and dismisses the
 * window, or shows a toast when nothing is chosen, while the activity background stays dimmed
 * until the window is dismissed.
 */
package com.lorrorix.kingsuper.activity.org.productActivity.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgTipListView;
import com.lorrorix.kingsuper.model.ProductActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.AutoLinefeedLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductActivitySessionView {

    /**
     * Created anew by each showPop and set to null after the close button or a successful submit,
     * so both of those handlers assume a window is still showing.
     */
    PopupWindow popupWindow = null;

    AsyncLoader loader = null;

    View popLayout = null;

    AsyncLoader loaderUserHead = null;

    BaseActivity baseActivity;

    ProductActivity productActivity;

    AutoLinefeedLayout contentSessionList;

    private OnProductActivitySessionListener onShoppingCartListener;

    /**
     * Row map of the last tapped session; null until a button is tapped, and reset at the start of
     * each showPop so an earlier choice is not carried into a new window.
     */
    Map<String, String> selectSession = null;

    /**
     * Receives the chosen session's row map, as it came from the server, once submit finds a
     * non-empty selection.
     */
    public interface OnProductActivitySessionListener {

        void onResult(Map<String, String> selectSession);
    }

    public ProductActivitySessionView(BaseActivity activity, ProductActivity productActivity , OnProductActivitySessionListener listener) {
        super();
        this.baseActivity = activity;
        this.productActivity = productActivity;

        this.onShoppingCartListener = listener;

    }

    public void show() {
        showPop();
    }

    /**
     * Restores every session button to gray text on a gray bordered background; each child is an
     * inflated item whose contentButton holds txtTime, so the lookup goes through contentButton
     * first.
     */
    private void resetSessionList(){
        for (int i = 0; i < contentSessionList.getChildCount(); i++) {
            View itemView =  contentSessionList.getChildAt(i).findViewById(R.id.contentButton);
            TextView txtTime = (TextView) itemView.findViewById(R.id.txtTime);
            txtTime.setTextColor(baseActivity.getResources().getColor(R.color.gray_text));
            itemView.setBackgroundDrawable(baseActivity.getResources().getDrawable(R.drawable.bg_gray_border_touming_15dp_normal) );
        }
    }

    private void showPop() {
        selectSession = null;
        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal,true);
        loader = new AsyncLoader(baseActivity, R.drawable.default_image_01 , false );
        popLayout = LayoutInflater.from(baseActivity).inflate(
                R.layout.org_product_activity_session_list_select, null);

        OrgTipListView tipListView = (OrgTipListView) popLayout.findViewById( R.id.orgTipListView );

        // A price of zero or less forces flagApply to "0" in the map given to the tip list and
        // hides the price label; INVISIBLE keeps the label's space in the layout, unlike GONE.
        Map<String, String> tipMap = productActivity.toMap();
        if(productActivity.getPrice() <= 0){
            tipMap.put("flagApply","0");
            popLayout.findViewById(R.id.txtPrice).setVisibility(View.INVISIBLE);
        }
        tipListView.init( tipMap );

        contentSessionList = (AutoLinefeedLayout)popLayout.findViewById(R.id.contentSessionList);
        // Cleared before the request so the list holds only the sessions from this response.
        contentSessionList.removeAllViews();
        popLayout.findViewById( R.id.contentSession ).setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<String, String>();
        params.put( "productActivityId", productActivity.getProductActivityId() );
        // Session buttons are built inside the result callback; on failure the server message is
        // shown as a toast and the list stays empty.
        HttpUtil.doPost("apiProductActivitySession/selectProductActivitySessionList",params,new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if( result.isSuccess() ){
                    List<Map<String,String>> list = result.getResultList();
                    for (int j = 0; j <  list.size(); j++) {
                        View orgCounselorItem = baseActivity.getLayoutInflater().inflate(
                            R.layout.org_product_activity_info_session_item_button, null);
                        Map<String,String> itemMap = list.get(j);
                        // Each button shows the session's begin and end times, both formatted as
                        // year/month/day hour:minute and joined by a dash.
                        baseActivity.setTextView(R.id.txtTime,ToolUtil.getTime("yyyy/MM/dd HH:mm",itemMap.get("beginTime")) + "-" + ToolUtil.getTime("yyyy/MM/dd HH:mm",itemMap.get("endTime")),orgCounselorItem);

                        LinearLayout contentButton = (LinearLayout)orgCounselorItem.findViewById( R.id.contentButton );
                        // The row map is kept as the tag so the click handler can read back which
                        // session was tapped.
                        contentButton.setTag( itemMap );
                        contentButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Resetting all buttons first keeps at most one highlighted at a
                                // time.
                                resetSessionList();
                                view.setBackgroundDrawable(baseActivity.getResources().getDrawable(R.drawable.bg_blue_corner_15dp_normal) );

                                TextView txtTime = (TextView) view.findViewById(R.id.txtTime);
                                txtTime.setTextColor(baseActivity.getResources().getColor(R.color.white));
                                selectSession = (Map)view.getTag();
                            }
                        });
                        contentSessionList.addView(orgCounselorItem);
                    }

                    // Gives every newly added button the unselected look.
                    resetSessionList();
                }else{
                   baseActivity.showToast( result.getMessage() );
                }
            }
        });

        baseActivity.setTextView(R.id.txtProductTitle, productActivity.getTitle(), popLayout );
        // The price is converted to a long before being formatted and shown after a yuan sign.
        baseActivity.setTextView(R.id.txtPrice, "￥" + ToolUtil.getMoneyName(productActivity.getPrice().longValue()), popLayout );
        ImageView imgIcon = (ImageView)popLayout.findViewById( R.id.imgIcon );
        loader.displayImage(productActivity.getLogo(), imgIcon );

        popLayout.findViewById( R.id.imgClose ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        });
        popLayout.findViewById( R.id.btnSubmit ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit( v );
            }
        });

        popupWindow = new PopupWindow( popLayout,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable( true );
        // Returning false leaves touch handling to the window itself.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                baseActivity.setBackgroundAlpha( 1f );
            }
        });
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Focusable and outside-touchable with a non-null background lets an outside tap or back
        // press dismiss the window, and the dismiss listener then restores full background alpha.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable( Color.TRANSPARENT ));
        popupWindow.setAnimationStyle(R.style.pop_anim);
        // Anchored to the activity's rootView at the bottom, full width; the background is dimmed
        // to 0.6 right after, and the dismiss listener sets it back to 1.
        popupWindow.showAtLocation((View) baseActivity.findViewById(R.id.rootView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        baseActivity.setBackgroundAlpha( 0.6f );
    }

    /**
     * A null or empty selection only shows a toast asking the user to pick a session; otherwise
     * the listener gets the map before the window is dismissed.
     */
    public void submit(View v) {
        if( this.selectSession != null && this.selectSession.size() > 0 ){
            onShoppingCartListener.onResult(selectSession);
            popupWindow.dismiss();
            popupWindow = null;
        }else{
            baseActivity.showToast("请选择场次");
        }
    }

}
