/*
 * Stand-in for the IDCardCamera library's camera screen (com.wildma.idcardcamera), which no
 * registry serves. A camera is a device: this screen previews the picture the run provides as the
 * static setting picture (by default the file named by the system property "camera.picture") for
 * the card side asked (1 front, 2 back), and its shutter saves it as a new JPEG and returns the
 * path with result code 18 to request code 17. With no picture set it says so and can only cancel.
 */
package com.wildma.idcardcamera.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wildma.idcardcamera.utils.ImageUtils;

import java.io.File;

public class CameraActivity extends Activity {

    /** The picture this camera takes; null or missing means no camera. */
    public static File picture = System.getProperty("camera.picture") == null ? null : new File(System.getProperty("camera.picture"));

    public static void toCameraActivity(Activity activity, int type) {
        activity.startActivityForResult(new Intent(activity, CameraActivity.class).putExtra("take_type", type), 17);
    }

    public static String getImagePath(Intent data) {
        return data == null ? null : data.getStringExtra("image_path");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.BLACK);
        final Bitmap shot = picture == null ? null : BitmapFactory.decodeFile(picture.getPath());
        TextView title = new TextView(this);
        title.setTextColor(Color.WHITE);
        title.setText(shot == null ? "没有可用的相机" : getIntent().getIntExtra("take_type", 1) == 1 ? "身份证正面" : "身份证反面");
        root.addView(title);
        if (shot != null) {
            ImageView preview = new ImageView(this);
            preview.setAdjustViewBounds(true);
            preview.setImageBitmap(shot);
            root.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            Button take = new Button(this);
            take.setText("拍照");
            take.setOnClickListener(v -> {
                File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File file = new File(dir != null ? dir : getFilesDir(), "idcard_" + System.currentTimeMillis() + ".jpg");
                if (ImageUtils.save(shot, file, Bitmap.CompressFormat.JPEG)) {
                    setResult(18, new Intent().putExtra("image_path", file.getPath()));
                    finish();
                }
            });
            root.addView(take);
        }
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> finish());
        root.addView(cancel);
        setContentView(root);
    }
}
