/*
 * Shows an image with draggable tag points over it and keeps the ImageTag list and the Point views
 * in step. One of the init methods (directly or through initServerTag) sets the bitmap, then one
 * second after layout resizes the image to the bitmap's aspect ratio and adds a Point per tag.
 * addPoint turns whichever position form a tag carries into view pixel offsets, and getTagList
 * reverses this, reading each Point's current location back into offsets, percentage rates and
 * bitmap coordinates. remove reports a deleted tag to the OnDeleteListener.
 */
package com.lorrorix.kingsuper.view.pictag;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.dynamic.model.ImgTag;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageTagView extends RelativeLayout
{
    public ImageView imageView;
    public boolean isTouch = true;
    List<ImageTag> tagList = new ArrayList<>();
    List<Point> pointList = new ArrayList<>();

    public OnDeleteListener onDeleteListener;
    public ImageTagDeleteView imgDeleteView;
    Bitmap bitmap;
    int dp30 = 0;
    int dp10;
    int dp15;
    public ImageTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    public ImageTagView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public ImageTagView(Context context) {
        super(context);

        initView();
    }

    public void initView()
    {
        // At construction the child may not exist yet, which is why the five-argument init reads
        // child 0 again.
        imageView = (ImageView) getChildAt(0);

        dp30 = ToolUtil.dip2px(getContext(), 30);
        dp15 = ToolUtil.dip2px(getContext(), 15);
        // Holds 9 dp despite its name; it is the vertical gap between a tag's top offset and its
        // bitmap y coordinate.
        dp10 = ToolUtil.dip2px(getContext(), 9);
    }

    /**
     * Converts server tags to ImageTag; a px or py that fails to parse leaves that coordinate at
     * -1, so addPoint falls back to another position form.
     */
    public void initServerTag(Bitmap bitmap, List<ImgTag> list)
    {
        List<ImageTag> imageTagList = new ArrayList<>();
        if (list != null)
        {
            for (int i = 0; i < list.size(); i++)
            {
                ImageTag imageTag = new ImageTag();
                ImgTag imgTag = list.get(i);
                imageTag.dataId = imgTag.getDataId();
                imageTag.text = imgTag.getDataName();
                imageTag.lat = imgTag.getLat();
                imageTag.lng = imgTag.getLng();
                try
                {
                    imageTag.x = Integer.parseInt(imgTag.getPx());
                }
                catch (Exception ex){}
                try
                {
                    imageTag.y = Integer.parseInt(imgTag.getPy());
                }
                catch (Exception ex){}

                imageTag.type = imgTag.getType();
                imageTag.direction = imgTag.getDirectionFlag();

                imageTagList.add(imageTag);
            }
        }

        init(bitmap, imageTagList);
    }

    /**
     * Clears the current tags and removes their point views, then shows the new list with no
     * delete view, no listener and touch disabled.
     */
    public void init(Bitmap bitmap, List<ImageTag> list)
    {
        this.tagList.clear();
        for (int i = 0; i < pointList.size(); i++)
        {
            this.removeView(pointList.get(i));
        }

        this.init(bitmap, list, null, false, null);
    }

    public void init(List<ImageTag> list)
    {
        this.tagList.clear();
        for (int i = 0; i < pointList.size(); i++)
        {
            this.removeView(pointList.get(i));
        }
        init(null, list, null, false, null);
    }

    /**
     * Work is posted so it runs after this view has a width, then delayed a further 1000 ms by a
     * Handler created on the UI thread.
     */
    public void init(final Bitmap bitmap, final List<ImageTag> list, ImageTagDeleteView imgDeleteView, boolean isTouch, OnDeleteListener onDeleteListener)
    {
        this.isTouch = isTouch;
        this.bitmap = bitmap;
        imageView = (ImageView) getChildAt(0);
        if (bitmap != null)
            imageView.setImageBitmap(bitmap);
        this.onDeleteListener = onDeleteListener;
        this.imgDeleteView = imgDeleteView;

        ImageTagView.this.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Resize to the bitmap's aspect ratio and place the tags after a delay
                Handler handler = new Handler()
                {
                    @Override
                    public void handleMessage(@NonNull Message msg)
                    {
                        try
                        {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                            // Keeps the bitmap aspect ratio: width 1080 and bitmap 800x600 give
                            // 1080*600/800 = 810; with a null bitmap this throws, the exception is
                            // swallowed and only sizing is skipped.
                            int h = getWidth() * ImageTagView.this.bitmap.getHeight() / ImageTagView.this.bitmap.getWidth();
                            layoutParams.height = h;
                            imageView.setLayoutParams(layoutParams);

                            // The container is made 10 dp taller than the image.
                            ImageTagView.this.getLayoutParams().height = h+ToolUtil.dip2px(getContext(), 10);
                        }
                        catch (Exception ex){}


                        if (list != null && list.size() > 0)
                        {
                            for (int i = 0; i < list.size(); i++)
                            {
                                addItem(list.get(i));
                            }
                        }
                    }

                };
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        });
    }

    /**
     * Rebuilds every position form from each Point's on-screen location: with left 540, view width
     * 1080 and bitmap width 800, xRate is 50 and x is 400; y adds dp10 back, inverting addPoint.
     * Tags are left untouched while the image has no width, and a failure for one tag is printed
     * without stopping the rest.
     */
    public List<ImageTag> getTagList()
    {
        for (int i = 0; i < tagList.size(); i++)
        {
            try
            {
                if (imageView.getWidth() > 0)
                {
                    ImageTag tag = tagList.get(i);
                    Point point = tag.point;
                    tag.direction = point.contentLeft.getVisibility() == View.VISIBLE ? ImageTag.DIRECTION_LEFT : ImageTag.DIRECTION_RIGHT;
                    if (tag.direction == ImageTag.DIRECTION_LEFT)
                    {
                        tag.left = point.location().left;
                    }
                    else
                    {
                        tag.left = point.location().left;
                    }
                    tag.top = point.location().top;
                    tag.xRate = tag.left * 100 / imageView.getWidth();
                    tag.yRate = tag.top * 100 / imageView.getHeight();
                    tag.x = tag.left * bitmap.getWidth() / imageView.getWidth();
                    tag.y = (tag.top + dp10) * bitmap.getHeight() / imageView.getHeight();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return tagList;
    }

    /**
     * The tag joins tagList before addPoint runs, so its default top offset counts this tag.
     */
    public void addItem(ImageTag tag)
    {
        tagList.add(tag);

        addPoint(tag);
    }

    public void refresh(List<ImageTag> list)
    {
        if (list == null) return;

        // Copies first because list may be tagList itself, which the clear would otherwise empty
        // before the addAll.
        List<ImageTag> copy = new ArrayList<>(list);
        tagList.clear();
        tagList.addAll(copy);

        for (int i = 0; i < pointList.size(); i++)
        {
            this.removeView(pointList.get(i));
        }

        for (int i = 0; i < tagList.size(); i++)
        {
            addPoint(tagList.get(i));
        }
    }

    private void addPoint(ImageTag tag)
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The layout's root view must be a Point, or the cast below throws.
        View v = inflater.inflate(R.layout.pictag_public_image_tag_view_point, null);
        final Point point = (Point) v;
        TextView txtDesc1 = (TextView) v.findViewById(R.id.txtDesc1);
        TextView txtDesc2 = (TextView) v.findViewById(R.id.txtDesc2);
        txtDesc1.setText(tag.text);
        txtDesc2.setText(tag.text);

        // Position from pixel offsets, then bitmap coordinates, then rates, else a default
        if (tag.left < 0 && tag.top < 0)
        {
            // Reached only when left and top are both negative; if either is set, the existing
            // offsets are used unchanged.
            if ((tag.x < 0 && tag.y < 0) || bitmap == null)
            {
                if (tag.xRate < 0 && tag.yRate < 0)
                {
                    // Here x/y are used only if the bitmap exists; with both rates unset, a tag
                    // with no position at all is stacked at half width minus 200 px (340 for width
                    // 1080) and 30 dp times the tag count down, while a tag whose x/y exist
                    // without a bitmap goes to the corner.
                    if (tag.left <=0 && tag.top < 0 && tag.xRate < 0 && tag.yRate < 0 && tag.x < 0 && tag.y < 0)
                    {
                        tag.left = getWidth() / 2 - 200;
                        tag.top = tagList.size() * ToolUtil.dip2px(getContext(), 30);
                    }
                    else
                    {
                        tag.left = 0;
                        tag.top = 0;
                    }
                }
                else
                {
                    tag.left = imageView.getWidth() * tag.xRate / 100;
                    tag.top = imageView.getHeight() * tag.yRate / 100;
                }
            }
            else
            {
                tag.left = imageView.getWidth()*tag.x/bitmap.getWidth();
                // Subtracts dp10 so getTagList, which adds it back, gives the same y; negative
                // results are clamped to 0.
                tag.top = imageView.getHeight()*tag.y/bitmap.getHeight()-dp10;
                if (tag.left < 0) tag.left = 0;
                if (tag.top < 0) tag.top = 0;
            }
        }


        tag.point = point;
        addView(point);
        // Point.init runs after addView, so the point is already a child of this view.
        point.init(this, tag);

        pointList.add(point);
    }

    /**
     * The listener sees the tag before it is dropped from tagList and the view is removed.
     */
    public void remove(Point point)
    {
        if (this.onDeleteListener != null)
            this.onDeleteListener.onDelete(point.tag);
        this.tagList.remove(point.tag);
        this.removeView(point);
    }
}
