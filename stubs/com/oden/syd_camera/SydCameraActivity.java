/*
 * Stand-in for the syd_camera library's camera screen (com.oden.syd_camera), which no registry
 * serves. A camera is a device: this screen previews the picture the run provides as the static
 * setting picture (by default the file named by the system property "camera.picture"), and its
 * shutter saves it as a new JPEG, CameraParaUtil.picWidth pixels wide at CameraParaUtil.picQuality.
 * Hosted as a tab of the app's picker it hands the new file to the host's
 * submitImageString(ArrayList<String>); started alone it returns the file as the result's data Uri
 * with RESULT_OK. With no picture set it says so and can only cancel.
 */
package com.oden.syd_camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oden.syd_camera.camera.CameraParaUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class SydCameraActivity extends Activity {

    /** The picture this camera takes; null or missing means no camera. */
    public static File picture = System.getProperty("camera.picture") == null ? null : new File(System.getProperty("camera.picture"));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.BLACK);
        final Bitmap shot = picture == null ? null : BitmapFactory.decodeFile(picture.getPath());
        if (shot == null) {
            TextView none = new TextView(this);
            none.setTextColor(Color.WHITE);
            none.setText("没有可用的相机");
            root.addView(none);
        } else {
            ImageView preview = new ImageView(this);
            preview.setAdjustViewBounds(true);
            preview.setImageBitmap(shot);
            root.addView(preview, new LinearLayout.LayoutParams(getIntent().getIntExtra(CameraParaUtil.previewWidth, ViewGroup.LayoutParams.MATCH_PARENT), 0, 1));
            Button take = new Button(this);
            take.setText("拍照");
            take.setOnClickListener(v -> take(shot));
            root.addView(take);
        }
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> finish());
        root.addView(cancel);
        setContentView(root);
    }

    private void take(Bitmap shot) {
        int w = getIntent().getIntExtra(CameraParaUtil.picWidth, shot.getWidth());
        Bitmap out = Bitmap.createScaledBitmap(shot, w, Math.round((float) shot.getHeight() * w / shot.getWidth()), true);
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(dir != null ? dir : getFilesDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream os = new FileOutputStream(file)) {
            out.compress(Bitmap.CompressFormat.JPEG, getIntent().getIntExtra(CameraParaUtil.picQuality, 90), os);
        } catch (Exception e) {
            Toast.makeText(this, "拍照失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Activity host = getParent();
        if (host != null) {
            try {
                ArrayList<String> paths = new ArrayList<>();
                paths.add(file.getPath());
                host.getClass().getMethod("submitImageString", ArrayList.class).invoke(host, paths);
                return;
            } catch (NoSuchMethodException e) {
                // not the app's picker: return a result instead
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }
}
