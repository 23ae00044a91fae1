/*
 * Shows a read-only preview of a diary before it is published, built from the intent data map and
 * an optional order passed as JSON in the "orderData" extra. onCreate fills the product card from
 * the order and builds the diary body with initView. About 300 ms later it requests the daybook
 * header and fills it through initHeadView. toProductInfo, toZiXun and submit all read the shared
 * order field. submit posts the same intent data plus the order ids and, on success, returns
 * RESULT_CODE_RELEASE_OK and finishes.
 */
package com.lorrorix.kingsuper.activity.daybook.diary;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.daybook.model.DiaryItemModel;
import com.lorrorix.kingsuper.activity.dynamic.model.ImgTag;
import com.lorrorix.kingsuper.activity.org.product.OrgGoodsInfoActivity;
import com.lorrorix.kingsuper.activity.org.productActivity.ProductActivityInfoActivity;
import com.lorrorix.kingsuper.activity.org.sportUser.OrgSportUserShopInfoActivity;
import com.lorrorix.kingsuper.activity.org.util.ZiXunUtil;
import com.lorrorix.kingsuper.model.Dynamic;
import com.lorrorix.kingsuper.model.Order;
import com.lorrorix.kingsuper.model.SportUser;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.JCView;
import com.lorrorix.kingsuper.view.pictag.ImageTagView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 预览日志
 */
public class DiaryPreviewActivity extends BaseActivity {
    /**
     * Result code set only after a successful publish in submit, so the launching screen can tell
     * the diary was released.
     */
    public static final int RESULT_CODE_RELEASE_OK = 9332;
    LinearLayout contentList;
    CustListView listView;
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo;
    AsyncLoader loaderSportUser;
    Map<String,String> data;
    int screenWidth = 0;//屏幕宽度减去左右边距
    int dp15 = 0;

    Map<String,String> orderData;
    Order order;
    Dynamic dynamic;
    UserInfo userInfo;
    User user;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.day_book_diary_preview);

        // The order is created only when the parsed map is non-null and non-empty; otherwise order
        // stays null and the product card below is hidden.
        orderData=ToolUtil.jsonToMap(getIntent().getStringExtra("orderData"));
        data = getIntentData();
        if(orderData!=null&&orderData.size()>0){
            order=new Order(orderData);
        }
        dynamic=new Dynamic(data);
        contentList =findViewById(R.id.contentList);
        listView =findViewById(R.id.listView);
        
        userInfo=getCurrentUserInfo();
        user=getCurrentUser();
        //专用来加载个人头像
        loaderUserHead =new AsyncLoader(this, R.drawable.user_head_normal,true);
        loaderImage =new AsyncLoader(this, R.drawable.default_image_01,false);
        loaderVideo =new AsyncLoader(this,R.drawable.bg_video3,false);
        loaderSportUser =new AsyncLoader(this,R.drawable.default_image_sport_user,false);

        if(order!=null){
            findViewById(R.id.contentProduct).setVisibility(View.VISIBLE);
            setTextView(R.id.txtProductTitle,order.getProductTitle());
            setTextView(R.id.txtOrgName,order.getCounselorName()+" | "+order.getOrganName());
            setTextView(R.id.txtPrice,"￥"+ToolUtil.getMoneyName(order.getPrice().intValue()));
            ImageView imgLogo=findViewById(R.id.imgLogo);
            loaderSportUser.displayImage(order.getProductLogo(),imgLogo);
            // For a sport-user order, the "counselor | organ" text set above is overwritten with
            // the service time followed by a per-session suffix, and the sport user's name is
            // shown.
            if(ToolUtil.stringNotNull(order.getSportUserName())){
                setTextView(R.id.txtOrgName,ToolUtil.getTimeNameByS(order.getProductServiceTime())+"/次");
                setTextView(R.id.txtSportUserName,order.getSportUserName());
            }
        }else{
            findViewById(R.id.contentProduct).setVisibility(View.GONE);
        }

        // Exceptions from building the body are only printed, so malformed diary JSON leaves a
        // partly built preview instead of closing the screen.
        try{
            initView();
        }catch (Exception e){
            e.printStackTrace();
        }
        // The no-argument Handler binds to the main thread's looper here, so the delayed message
        // runs handleMessage on the UI thread 300 ms after onCreate.
        Handler handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Map<String,String> data=new HashMap<String, String>();
                data.put("userId",getCurrentUserId());
                data.put("daybookId",getIntent().getStringExtra("daybookId"));
                HttpUtil.doPost("apiDaybook/selectDaybookByDaybookId", data, new OnHttpResultListener() {
                    @Override
                    public void onResult(ActionResult result) {
                        if(result.isSuccess()){
                            // The header data arrives as a JSON string under "daybookVo" in the
                            // result map and is parsed before being shown.
                            Map<String,String> detail = ToolUtil.jsonToMap(result.getMapList().get("daybookVo"));
                            initHeadView(detail);
                        }else{
                            showToast(result.getMessage());
                        }
                    }
                });
            }
        };
        handler.sendEmptyMessageDelayed(0,300);

    }

    public void toProductInfo(View v){
        // A non-empty sport user name selects the sport user's shop page. Otherwise product type
        // "1" opens the goods page and any other type opens the activity page, both receiving the
        // order as a map.
        if(ToolUtil.stringNotNull(order.getSportUserName())){
            OrgSportUserShopInfoActivity.start(this,order.getSportUserId());
        }else{
            if(order.getProductType().equals("1")){
                OrgGoodsInfoActivity.start(this,order.getProductId(),order.toMap());
            }else{
                ProductActivityInfoActivity.start(this,order.getProductId(),order.toMap());
            }
        }
    }

    public void toZiXun(View v){
        // Both branches fetch details first and then open a RongIM private chat. The sport-user
        // chat uses the user id and real name from the response, while the counselor chat uses the
        // order's counselorId and the name from the response. ZiXunUtil.insert is tagged "3" or
        // "2" respectively.
        if(ToolUtil.stringNotNull(order.getSportUserName())){
            Map<String,String> data=new HashMap<String, String>();
            data.put("sportUserId",order.getSportUserId());
            data.put("userId",getCurrentUserId());
            HttpUtil.doPost("apiSportUser/selectSportUserInfo", data, new OnHttpResultListener("正在获取达人信息...") {
                @Override
                public void onResult(ActionResult result) {
                    if(result.isSuccess()){
                        final SportUser sportUser = new SportUser(result.getMapList());

                        RongIM.getInstance().startPrivateChat(DiaryPreviewActivity.this, sportUser.getUserId(), sportUser.getRealName());
                        ZiXunUtil.insert(sportUser.getSportUserId(),"3");

                    }else{
                        showToast(result.getMessage());
                    }
                }
            });
        }else{
            Map<String,String> data=new HashMap<String, String>();
            data.put("counselorId",order.getCounselorId());
            data.put("userId",getCurrentUserId());
            HttpUtil.doPost("apiCounselor/getCounselorDetails", data, new OnHttpResultListener("正在获取顾问信息...") {
                @Override
                public void onResult(ActionResult result) {
                    if(result.isSuccess()){
                        RongIM.getInstance().startPrivateChat(DiaryPreviewActivity.this, order.getCounselorId(), result.getMapList().get("counselorName"));
                        ZiXunUtil.insert(order.getCounselorId(),"2");
                    }else{
                        showToast(result.getMessage());
                    }
                }
            });
        }
    }


    private void initHeadView(Map<String,String> detail){
        int diaryCount=0;
        try{
            // A missing or non-numeric diaryCount throws inside the try and leaves the count at 0.
            diaryCount=Integer.parseInt(detail.get("diaryCount"));
        }catch (Exception e){

        }

        setTextView(R.id.txtUserNickName, detail.get("userNickName"));
        ImageView imgHead= findViewById(R.id.imgHead);
        loaderUserHead.displayImage(detail.get("userImg"), imgHead);
        // The creation date comes from the daybook detail, but the edit time below is the current
        // device time formatted as date plus hours and minutes.
        setTextView(R.id.txtDesc, ToolUtil.getTime("yyyy-MM-dd",detail.get("createTime"))+"创建");
        setTextView(R.id.txtCreateTime,ToolUtil.getTime("yyyy-MM-dd HH:mm",System.currentTimeMillis()+"")+" 编辑");
    }

    /**
     * Diary image tags grouped by their image URL. initView fills this map, and each image's load
     * callback reads it by the item's serverPath, so tags show only where the tag URL equals that
     * path.
     */
    Map<String, List<ImgTag>> tagList=new HashMap<String, List<ImgTag>>();

        /**
         * Builds the body in order: it groups the tags, computes sizes, parses "diaryDetails" into
         * DiaryItemModel entries, then adds one view per entry with a 10dp spacer before each and
         * one after the last. Types other than video, image, text and line add only their spacer.
         */
        private void initView(){
            // Clearing first keeps a repeated call from appending the same tags twice to each
            // URL's list.
            tagList.clear();
            List<Map<String,String>> tmpImgTagJsonList=ToolUtil.jsonToList(data.get("imgTagJson"));
            for(int i=0;i < tmpImgTagJsonList.size();i++){
                ImgTag imgTag=new ImgTag(tmpImgTagJsonList.get(i));
                List<ImgTag> tmpList=tagList.get(imgTag.getImgUrl());
                if(tmpList==null){
                    tmpList=new ArrayList<ImgTag>();
                    tagList.put(imgTag.getImgUrl(),tmpList);
                }
                tmpList.add(imgTag);
            }

            dp15= ToolUtil.dip2px(this,15);

            // Example: a 1080 px wide screen at density 3 gives dp15 = 45, so screenWidth = 1080 -
            // 90 = 990.
            screenWidth= ToolUtil.getScreentWidth(this)-dp15*2;

            final Map<String,String> detail = data;

            List<DiaryItemModel> modelList=new ArrayList<DiaryItemModel>();

            // A null or empty "diaryDetails" yields no items, leaving only the trailing spacer in
            // the list.
            List<Map<String, String>> tmpList = ToolUtil.jsonToList(detail.get("diaryDetails"));
            if(tmpList!=null && tmpList.size()>0){
                for(Map<String, String> map:tmpList){
                    DiaryItemModel itemModel=new DiaryItemModel(map);
                    modelList.add(itemModel);
                }
            }
            // Old views are removed so a rebuild does not stack a second copy of the body.
            contentList.removeAllViews();
            View view;
            for(int i=0;i<modelList.size();i++){
                view=new View(this);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ToolUtil.dip2px(this,10)));
                contentList.addView(view);

                final DiaryItemModel model = modelList.get(i);
                // A video occupies a square screenWidth box with 15dp side margins. Its URL is the
                // server prefix plus serverPath, and its cover image loads separately into the
                // player's thumbnail.
                if(model.getType().equals("video")){
                    JCView jcView=new JCView(this);
                    LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(screenWidth,screenWidth);
                    layoutParams.leftMargin=dp15;
                    layoutParams.rightMargin=dp15;
                    jcView.setLayoutParams(layoutParams);
                    jcView.setUp(SysConstant.SERVER_URL_SHOW_IMAGE+model.getServerPath(),"");
                    //加载视频封面
                    loaderVideo.displayImage(model.getCover(),jcView.thumbImageView);
                    contentList.addView(jcView);
                }else if(model.getType().equals("image")){
                    // The image view starts as a screenWidth square placeholder with 15dp side
                    // padding, and its tags are not touch-interactive. When the bitmap arrives,
                    // the callback resizes it to match the bitmap's aspect ratio and attaches the
                    // tags.
                    final ImageTagView img= (ImageTagView) getLayoutInflater().inflate(R.layout.diary_image_tag_view,null);
                    img.initView();

                    img.setLayoutParams(new LinearLayout.LayoutParams((screenWidth), screenWidth));
                    img.setPadding(dp15,0,dp15,0);
                    img.isTouch=false;
                    ToolUtil.getIntentImage(SysConstant.SERVER_URL_SHOW_IMAGE+model.getServerPath(), new ToolUtil.OnLoadCompleteListener() {
                        @Override
                        public void onResult(Bitmap newB) {
                            // The height scales to the width inside the padding, which is
                            // screenWidth. For example, an 800x600 bitmap with screenWidth 990
                            // gives 600*990/800 = 742. Multiplying before dividing keeps
                            // integer precision.
                            int adjustH=newB.getHeight()*screenWidth/newB.getWidth();
                            // The width switches to MATCH_PARENT while the 15dp padding stays, so
                            // the drawable area is still screenWidth, the width adjustH was scaled
                            // against.
                            img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, adjustH));
                            img.initServerTag(newB,tagList.get(model.getServerPath()));
                        }
                    });
                    contentList.addView(img);
                }else if(model.getType().equals("text")){
                    TextView txt=new TextView(this);
                    txt.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    txt.setTextColor(getResources().getColor(R.color.black_text));
                    // The size comes from a pixel dimension and is applied with COMPLEX_UNIT_PX,
                    // so it is not scaled a second time. The 1.5 multiplier spaces lines at one
                    // and a half times the font height.
                    txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.normal_text_size));
                    txt.setText(model.getText());
                    txt.setLineSpacing(0,1.5F);
                    txt.setPadding(dp15,0,dp15,0);
                    contentList.addView(txt);
                }else if(model.getType().equals("line")){
                    // A "line" item draws nothing; it is only a 20dp blank gap.
                    View line=new View(this);
                    line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ToolUtil.dip2px(this,20)));
                    contentList.addView(line);
                }
            }
            view=new View(this);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ToolUtil.dip2px(this,10)));
            contentList.addView(view);

            //点赞图标
            ImageView imgZan=findViewById(R.id.imgZan2);
            // stringNotNull runs before equals to avoid a null dereference. Only the exact value
            // "1" shows the praised icon, and any other value shows the plain one.
            if(ToolUtil.stringNotNull(data.get("isPraise"))&&data.get("isPraise").equals("1")){
                imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
            }else{
                imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
            }
            //收藏标志
            ImageView imgFav=findViewById(R.id.imgFav);
            // The same rule applies here: only "1" marks the diary as collected.
            if(ToolUtil.stringNotNull(data.get("isCollect"))&&data.get("isCollect").equals("1")){
                imgFav.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_03));
            }else{
                imgFav.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_02));
            }

            setTextView(R.id.txtPraiseCount,data.get("praiseCount"));
            setTextView(R.id.txtCommentsCount,data.get("commentsCount"));
            setTextView(R.id.txtCollectCount,data.get("collectCount"));

        }

    /**
     * submit takes a fresh copy of the intent data and adds the order's ids only when an order
     * exists with a non-empty orderId, so diaries without an order are saved with the plain data.
     */
    public void submit(View v){
        Map<String,String> data=getIntentData();
        if(order!=null&&ToolUtil.stringNotNull(order.getOrderId())){
            data.put("orderId",order.getOrderId());
            data.put("productId",order.getProductId());
            data.put("organId",order.getOrganId());
            data.put("counselorId",order.getCounselorId());
            data.put("sportUserId",order.getSportUserId());
        }
        HttpUtil.doPost("apiDiary/saveMyDiary", data, new OnHttpResultListener("正在发布日记...") {
            @Override
            public void onResult(ActionResult result) {
                if(result.isSuccess()){
                    showToast("发布成功");
                    // The result code is set before finish so it reaches the caller when this
                    // activity closes.
                    DiaryPreviewActivity.this.setResult(RESULT_CODE_RELEASE_OK);
                    DiaryPreviewActivity.this.finish();
                }else{
                    showToast(result.getMessage());
                }
            }
        });
    }
}
