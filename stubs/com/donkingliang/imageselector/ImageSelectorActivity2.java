/*
 * Stand-in for the ImageSelector library's picker screen (com.donkingliang.imageselector), which no
 * registry serves: a grid of the images (and, with "showVideo" or "onlyVideo", the videos) found in
 * a folder, newest first, where the user ticks up to "max_select_count" items and confirms.
 * The paths in mSelectImageStatic and the "selected" extra start ticked. Hosted as a tab of the
 * app's picker it hands the picks, in the order ticked, to the host's submitImage(ArrayList<Image>);
 * started alone it returns their paths as the "select_result" string list with RESULT_OK.
 * The folder is a static setting: folder, by default the directory named by the system property
 * "imageselector.dir", else the device's Pictures and DCIM directories.
 */
package com.donkingliang.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.donkingliang.imageselector.entry.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ImageSelectorActivity2 extends Activity {

    /** The last confirmed picks; the app's screens keep it in step with their own lists. */
    public static ArrayList<String> mSelectImageStatic = new ArrayList<>();
    /** The folder listed (searched with its sub-folders); null lists Pictures and DCIM. */
    public static File folder = System.getProperty("imageselector.dir") == null ? null : new File(System.getProperty("imageselector.dir"));

    protected final ArrayList<String> selected = new ArrayList<>();
    private final ArrayList<Image> items = new ArrayList<>();
    private final LruCache<String, Bitmap> thumbs = new LruCache<>(60);
    private BaseAdapter adapter;
    private Button ok;
    private int max, cell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        max = getIntent().getIntExtra("max_select_count", 9);
        boolean onlyVideo = getIntent().getBooleanExtra("onlyVideo", false);
        boolean video = onlyVideo || getIntent().getBooleanExtra("showVideo", false);
        preselect();
        ArrayList<File> files = new ArrayList<>();
        if (folder != null) {
            collect(folder, files);
        } else {
            collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
            collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
        }
        Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (String p : selected) {
            items.add(new Image(p, 0, new File(p).getName(), "", 0));
        }
        for (File f : files) {
            String name = f.getName().toLowerCase();
            boolean isVideo = name.matches(".*\\.(mp4|3gp|mkv|webm|mov)");
            if (isVideo ? !video : onlyVideo || !name.matches(".*\\.(jpe?g|png|gif|webp|bmp)")) continue;
            if (!selected.contains(f.getPath())) {
                items.add(new Image(f.getPath(), f.lastModified(), f.getName(), "", isVideo ? duration(f.getPath()) : 0));
            }
        }

        cell = getResources().getDisplayMetrics().widthPixels / 3;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> finish());
        ok = new Button(this);
        ok.setOnClickListener(v -> {
            ArrayList<Image> picked = new ArrayList<>();
            for (String p : selected) {
                for (Image i : items) if (i.getPath().equals(p)) picked.add(i);
            }
            submit(picked);
        });
        bar.addView(cancel);
        bar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(ok);
        root.addView(bar);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(adapter = new BaseAdapter() {
            public int getCount() {
                return items.size();
            }

            public Object getItem(int position) {
                return items.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) view = cellView();
                Image image = items.get(position);
                String p = image.getPath();
                Bitmap b = thumbs.get(p);
                if (b == null) {
                    b = image.getVideoDuration() > 0 ? ThumbnailUtils.createVideoThumbnail(p, MediaStore.Images.Thumbnails.MINI_KIND) : decode(p, cell);
                    if (b != null) thumbs.put(p, b);
                }
                ((ImageView) ((ViewGroup) view).getChildAt(0)).setImageBitmap(b);
                int n = selected.indexOf(p);
                long s = image.getVideoDuration() / 1000;
                ((TextView) ((ViewGroup) view).getChildAt(1)).setText((n < 0 ? "○" : String.valueOf(n + 1))
                        + (image.getVideoDuration() > 0 ? String.format(" ▶%d:%02d", s / 60, s % 60) : ""));
                return view;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            String p = items.get(position).getPath();
            if (!selected.remove(p)) {
                if (selected.size() >= max) {
                    Toast.makeText(this, "最多选择" + max + "项", Toast.LENGTH_SHORT).show();
                    return;
                }
                selected.add(p);
            }
            refresh();
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        refresh();
    }

    /** Ticks the paths picked before. */
    protected void preselect() {
        ArrayList<String> extra = getIntent().getStringArrayListExtra("selected");
        if (mSelectImageStatic != null) selected.addAll(mSelectImageStatic);
        if (extra != null) {
            for (String p : extra) if (!selected.contains(p)) selected.add(p);
        }
    }

    protected void submit(ArrayList<Image> picked) {
        Activity host = getParent();
        if (host != null) {
            try {
                host.getClass().getMethod("submitImage", ArrayList.class).invoke(host, picked);
                return;
            } catch (NoSuchMethodException e) {
                // not the app's picker: return a result instead
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        ArrayList<String> paths = new ArrayList<>();
        for (Image i : picked) paths.add(i.getPath());
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        finish();
    }

    private void refresh() {
        ok.setText("完成(" + selected.size() + "/" + max + ")");
        ok.setEnabled(!selected.isEmpty());
        adapter.notifyDataSetChanged();
    }

    private View cellView() {
        FrameLayout f = new FrameLayout(this);
        f.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cell));
        ImageView iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        f.addView(iv, -1, -1);
        TextView mark = new TextView(this);
        mark.setTextColor(Color.WHITE);
        mark.setBackgroundColor(0x66000000);
        f.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return f;
    }

    private static void collect(File dir, ArrayList<File> out) {
        File[] list = dir == null ? null : dir.listFiles();
        if (list == null) return;
        for (File f : list) {
            if (f.getName().startsWith(".")) continue;
            if (f.isDirectory()) collect(f, out);
            else out.add(f);
        }
    }

    /** The video's length in ms, or 1 when it cannot be read, so that it still counts as a video. */
    private static long duration(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            return Math.max(1, Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
        } catch (Exception e) {
            return 1;
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                // nothing to free
            }
        }
    }

    /** Decodes the image at path, halved until its longer side is under twice maxSide. */
    static Bitmap decode(String path, int maxSide) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        o.inSampleSize = 1;
        while (Math.max(o.outWidth, o.outHeight) / (o.inSampleSize * 2) >= maxSide) o.inSampleSize *= 2;
        o.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, o);
    }
}
