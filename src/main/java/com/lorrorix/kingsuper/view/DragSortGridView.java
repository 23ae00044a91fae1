package com.lorrorix.kingsuper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * A grid whose items can be put in another order by dragging. With drag model 1 a long press
 * lifts an item; while the finger moves, a copy of it follows the finger in the anim frame and the
 * item moves to the position under the finger through DragAdapter.onDataModelMove. The last
 * footNoPositionChangeItemCount items (such as an add tile) neither move nor take a dragged item.
 * The grid sits in a scrolling page, so it is as tall as all its rows.
 */
public class DragSortGridView extends GridView {

    public static final int DRAG_BY_LONG_CLICK = 1;

    private int dragModel = 0;
    private int footNoPositionChangeItemCount = 0;
    private FrameLayout animFrame;
    private ImageView dragImage;
    private int dragPosition = INVALID_POSITION;
    private float touchX, touchY, offsetX, offsetY;

    public DragSortGridView(Context context) {
        this(context, null);
    }

    public DragSortGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return startDrag(view, position);
            }
        });
    }

    public void setDragModel(int dragModel) {
        this.dragModel = dragModel;
    }

    public void setAnimFrame(FrameLayout animFrame) {
        this.animFrame = animFrame;
    }

    public void setFootNoPositionChangeItemCount(int count) {
        this.footNoPositionChangeItemCount = count;
    }

    private boolean movable(int position) {
        return position != INVALID_POSITION && position < getAdapter().getCount() - footNoPositionChangeItemCount;
    }

    private boolean startDrag(View view, int position) {
        if (dragModel != DRAG_BY_LONG_CLICK || !movable(position)) return false;
        dragPosition = position;
        getParent().requestDisallowInterceptTouchEvent(true);
        if (animFrame != null) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            dragImage = new ImageView(getContext());
            dragImage.setImageBitmap(bitmap);
            dragImage.setAlpha(0.8f);
            animFrame.addView(dragImage, new FrameLayout.LayoutParams(view.getWidth(), view.getHeight()));
            offsetX = touchX - view.getLeft();
            offsetY = touchY - view.getTop();
            moveDragImage();
        }
        hideDragged();
        return true;
    }

    private void moveDragImage() {
        if (dragImage == null) return;
        int[] grid = new int[2], frame = new int[2];
        getLocationOnScreen(grid);
        animFrame.getLocationOnScreen(frame);
        dragImage.setTranslationX(grid[0] - frame[0] + touchX - offsetX);
        dragImage.setTranslationY(grid[1] - frame[1] + touchY - offsetY);
    }

    private void stopDrag() {
        dragPosition = INVALID_POSITION;
        if (dragImage != null) {
            animFrame.removeView(dragImage);
            dragImage = null;
        }
        hideDragged();
    }

    /** The dragged item's own cell stays empty while its copy follows the finger. */
    private void hideDragged() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(getFirstVisiblePosition() + i == dragPosition ? INVISIBLE : VISIBLE);
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        hideDragged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        touchX = ev.getX();
        touchY = ev.getY();
        if (dragPosition == INVALID_POSITION) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveDragImage();
                int position = pointToPosition((int) touchX, (int) touchY);
                if (position != dragPosition && movable(position)) {
                    DragAdapter adapter = (DragAdapter) getAdapter();
                    adapter.onDataModelMove(dragPosition, position);
                    dragPosition = position;
                    adapter.notifyDataSetChanged();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
