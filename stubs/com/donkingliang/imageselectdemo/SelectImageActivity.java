/*
 * Stand-in for the ImageSelector demo's picker screen (com.donkingliang.imageselectdemo), which no
 * registry serves: the library's picker grid for up to MAX_NUM_KEY images, nothing ticked at
 * first; with CROP_FLAG the first pick goes through ClipImageActivity. Returns the picked (or
 * cropped) paths as the string array "data" with result code 997987332; cancelling returns none.
 */
package com.donkingliang.imageselectdemo;

import android.content.Intent;

import com.donkingliang.imageselector.ClipImageActivity;
import com.donkingliang.imageselector.ImageSelectorActivity2;
import com.donkingliang.imageselector.entry.Image;

import java.util.ArrayList;

public class SelectImageActivity extends ImageSelectorActivity2 {

    public static final String MAX_NUM_KEY = "max_select_count";
    public static final String CROP_FLAG = "crop";

    @Override
    protected void preselect() {
    }

    @Override
    protected void submit(ArrayList<Image> picked) {
        ArrayList<String> paths = new ArrayList<>();
        for (Image i : picked) paths.add(i.getPath());
        if (getIntent().getBooleanExtra(CROP_FLAG, false)) {
            paths.subList(1, paths.size()).clear();
            startActivityForResult(new Intent(this, ClipImageActivity.class).putStringArrayListExtra("select_result", paths), 1);
        } else {
            done(paths);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) done(data.getStringArrayListExtra("select_result"));
    }

    private void done(ArrayList<String> paths) {
        setResult(997987332, new Intent().putExtra("data", paths.toArray(new String[0])));
        finish();
    }
}
