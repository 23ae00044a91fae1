/*
 * Lets the user step through a list of picked images, one tag-editing page per image, and hands
 * the edited tags back through a static model list. onCreate builds a DealImagePagerView for each
 * path in the "imageList" extra and restores tags from the modelList entry at the same index when
 * its new or original path matches, then opens the pager at "selectIndex". The crop and label
 * actions work on the page currently shown, and every activity result is forwarded to that page.
 * submit rebuilds modelList from all pages in order, sets RESULT_CODE_DEAL_OK and finishes.
 */
package com.lorrorix.kingsuper.activity.dynamic;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.dynamic.model.DynamicImageModel;
import com.lorrorix.kingsuper.activity.dynamic.select.SelectLabelActivity;
import com.lorrorix.kingsuper.activity.dynamic.view.DealImagePagerView;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustViewPager;
import com.lorrorix.kingsuper.view.pictag.ImageTag;

import java.util.ArrayList;
import java.util.List;

public class ImageDealActivity extends BaseActivity {
    /**
     * Result code set by submit; submit passes no Intent, so the caller reads the edited tags from
     * modelList.
     */
    public static final int RESULT_CODE_DEAL_OK = 32993;
    CustViewPager viewPager;
    ArrayList<String> imageList=null;
    List<BaseView> viewList=new ArrayList<>();
    int screenWidth=0;
    /**
     * Shared across launches: onCreate reads it to restore tags and submit replaces it, so it
     * holds the last submitted state.
     */
    public static List<DynamicImageModel> modelList =new ArrayList<DynamicImageModel>();


    int selectIndex=0;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenWidth= ToolUtil.getScreentWidth(this);
        imageList=getIntent().getStringArrayListExtra("imageList");
        selectIndex=getIntent().getIntExtra("selectIndex",0);
        setContentView(R.layout.dynamic_image_deal);
        for (int i=0;i<imageList.size();i++){
            DealImagePagerView pagerView=new DealImagePagerView(ImageDealActivity.this);
            pagerView.addParam("imagePath",imageList.get(i));
            // When modelList has no entry at index i, get throws and the empty catch leaves that
            // page without restored tags; the path check runs once per tag but gives the same
            // answer each time.
            try {
                for (int t = 0; t < modelList.get(i).tagList.size(); t++) {
                    if(modelList.get(i).imagePath.equals(imageList.get(i)) ||modelList.get(i).oldImagePath.equals(imageList.get(i))){
                        pagerView.addItem(modelList.get(i).tagList.get(t));
                    }
                }
            }catch (Exception e){}
            viewList.add(pagerView);
            pagerView.onCreate();
        }


        viewPager = (CustViewPager) findViewById(R.id.viewPager);
        viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int position) {
                // Shows the 1-based page number over the total, e.g. position 0 of 3 pages gives
                // "1/3".
                setTextView(R.id.txtTitle,(position+1)+"/"+viewList.size());
            }
        });
        viewPager.setCurrentItem(selectIndex);

        setTextView(R.id.txtTitle,(viewPager.getCurrentItem()+1)+"/"+viewList.size());
        // The returned flag is ignored; without the permission on Android 6.0 and later this shows
        // the explanation dialog or requests the permission directly.
        checkPermissionREAD_EXTERNAL_STORAGE(this);
    }
    /**
     * Rebuilds the whole model list in page order. Each entry keeps both the cut path and the
     * picked file's path, so reopening with either path restores its tags.
     */
    public void submit(View view){
        final List<DynamicImageModel> modelList=new ArrayList<>();
        for (int i=0;i<viewList.size();i++){
            DealImagePagerView view2=(DealImagePagerView)viewList.get(i);
            List<ImageTag> tagList=view2.getTagList();
            DynamicImageModel imageModel=new DynamicImageModel();
            imageModel.tagList=tagList;
            imageModel.imagePath=view2.getCutImagePath();
            // The picked file stays the original through crops and re-edits of a cut copy, so the
            // picker's selection can still drop it.
            String start=imageList.get(i);
            // Example: a first submit with picked file "a" cut into "c" stores imagePath "c" and
            // oldImagePath "a"; reopened with "c" as entry 0, start matches the old imagePath, so
            // "a" is carried forward. Otherwise start itself is recorded.
            imageModel.oldImagePath=i<ImageDealActivity.modelList.size()&&start.equals(ImageDealActivity.modelList.get(i).imagePath)?ImageDealActivity.modelList.get(i).oldImagePath:start;
            modelList.add(imageModel);
        }
        // Assigns the static field through the instance, replacing it with the local list that
        // shadows it here.
        this.modelList=modelList;

        setResult(RESULT_CODE_DEAL_OK);
        finish();
    }


    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE=123;
    /**
     * Returns true below Android 6.0, where the permission is granted at install, or when it is
     * already held; otherwise it starts a request and returns false before the user answers. The
     * casts require an Activity.
     */
    public boolean checkPermissionREAD_EXTERNAL_STORAGE( final Context context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            //检查是否有访问外部存储的权限
            int readPhoneStatePermission = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            if (readPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    //向用户解释为什么需要这个权限
                    showDialog(context, Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    //申请权限
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
                return false;
            }else{
                return true;
            }
        }else{
            return true;
        }

    }
    public void showDialog(final  Context context,final String permission){
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setTitle("提示");
        builder.setMessage("需要获取存储权限");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions((Activity)context,
                        new String[]{permission},MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
        });
        builder.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // An interrupted request can deliver empty arrays, so an empty array counts as
                // denied; this request code then returns without reaching the base class.
                int permissionResult = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
                return;
            }
            default:{
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }


    /**
     * Blurred drawable of the current page, stored just before the label picker starts.
     */
    public static Drawable bitmapMoHu;
    public void selectLabel(View view){
        // The wait indicator is hidden only in the blur success callback, which then starts
        // SelectLabelActivity with request code 100023.
        showWaitTranslate("正在加载...");
        ((DealImagePagerView)viewList.get(viewPager.getCurrentItem())).executeBlur(new DealImagePagerView.OnBlurListener() {
            @Override
            public void onBlurSuccess(Drawable bitmap) {
                hideWait();
                bitmapMoHu=bitmap;
                Intent intent=new Intent(ImageDealActivity.this, SelectLabelActivity.class);
                startActivityForResult(intent,100023);
                overridePendingTransition(R.anim.bottom_in,R.anim.bottom_silent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the crop screen (100) and the label picker (100023) all go to the page
        // shown now, which is the requesting page only if the user has not changed pages.
        viewList.get(viewPager.getCurrentItem()).onActivityResult(requestCode,resultCode,data);
    }

    public void cutImage(View view){
        Intent intent=new Intent(this,ImageCutActivity.class);
        // Passes the path this page was opened with, from imageList, not its cut path.
        intent.putExtra("imagePath",imageList.get(viewPager.getCurrentItem()));
        startActivityForResult(intent,100);
        overridePendingTransition(R.anim.activity_alpha_in,R.anim.bottom_silent);
    }

    public void selectLvJing(View view){
        showToast("暂未开放");
    }

}
