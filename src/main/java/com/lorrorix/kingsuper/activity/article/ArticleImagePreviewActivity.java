/*
 * Shows the image paths from the "imageList" extra as a swipeable pager, starting at
 * "selectIndex", with a "current/total" title. It offers a delete action and, when "isEdit" is
 * true, an edit button that opens LvJingActivity. Deletions and edits go back to the caller
 * through the two result codes and the returned intent.
 */
package com.lorrorix.kingsuper.activity.article;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.util.LvJingActivity;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.imageViewPager.ImageViewPager;
import com.lorrorix.kingsuper.view.imageViewPager.OnSelectListener;
import com.donkingliang.imageselector.ImageSelectorActivity2;

import java.util.ArrayList;

public class ArticleImagePreviewActivity extends BaseActivity{

    ImageViewPager viewPager;

    ArrayList<String> imageList;
    int selectIndex = 0;
    boolean isEdit = true;
    /**
     * The delete result carries "deleteImageList"; the refresh result passes on the editor's own
     * intent.
     */
    public static final int RESULT_CODE_DELETE_IMAGE = 999888777;
    public static final int RESULT_CODE_REFRESH_IMAGE = 999888776;
    ArrayList<String> deleteImageList = new ArrayList<>();
    /**
     * Reused across deletes, so the result always holds every path removed while this screen was
     * open.
     */
    Intent backIntent = new Intent();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_info_image_preview);

        isEdit = getIntent().getBooleanExtra("isEdit", true);
        if(isEdit){
            findViewById(R.id.btnEdit).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.btnEdit).setVisibility(View.GONE);
        }
        selectIndex = getIntent().getIntExtra("selectIndex", 0);
        imageList = getIntent().getStringArrayListExtra("imageList");

        viewPager = (ImageViewPager) findViewById(R.id.viewPager);
        viewPager.init(ToolUtil.listToArray(imageList), new OnSelectListener(){
            @Override
            public void onSelect(int pos){
                selectIndex = pos;
                // The title is 1-based: page 0 of 5 shows "1/5".
                setTextView(R.id.txtTitle, (selectIndex + 1) + "/" + imageList.size());
            }
        });
        viewPager.setCurrentItem(selectIndex);
        setTextView(R.id.txtTitle, (selectIndex + 1) + "/" + imageList.size());
    }

    /**
     * Also removes the same index from ImageSelectorActivity2.mSelectImageStatic and ignores any
     * exception from that. The result is set again on every delete. Deleting the last image
     * finishes the activity with that result; otherwise the pager gets the shortened array.
     */
    public void doDelete(View v){
        try{
            ImageSelectorActivity2.mSelectImageStatic.remove(viewPager.getCurrentItem());
        }catch (Exception e){}

        // The path is recorded before removal, because remove shifts later entries into this
        // index.
        deleteImageList.add(imageList.get(viewPager.getCurrentItem()));
        imageList.remove(viewPager.getCurrentItem());

        backIntent.putStringArrayListExtra("deleteImageList", deleteImageList);
        setResult(RESULT_CODE_DELETE_IMAGE, backIntent);

        if(imageList.size() <= 0){
            finish();
            return;
        }
        viewPager.refreshImageList(ToolUtil.listToArray(imageList));
    }

    /**
     * onActivityResult checks only the result code, not request code 100.
     */
    public void toEdit(View v){
        Intent intent = new Intent(this, LvJingActivity.class);
        intent.putStringArrayListExtra("imageList", imageList);
        intent.putExtra("selectIndex", selectIndex);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // LvJingActivity.RESULT_CODE_SELECT_OK from the editor is passed on unchanged as
        // RESULT_CODE_REFRESH_IMAGE. data is assumed non-null here.
        if(resultCode == LvJingActivity.RESULT_CODE_SELECT_OK){
            data.getStringArrayListExtra("imageList");
            setResult(RESULT_CODE_REFRESH_IMAGE, data);
            finish();
        }
    }
}
