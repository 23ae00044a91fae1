/*
 * Shows an image tag marker: a circle with a text label (and an optional icon) that slides out to
 * the left or the right of the circle. init must run after the layout is inflated and given
 * MarginLayoutParams; it measures the label into maxWidth, positions the marker with margins and
 * shows the label on the tag's side. When the container allows touch, events on the circle are
 * forwarded to onTouchEvent, which drags the marker by its margins within the container. A tap
 * flips the label to the other side, and a release over the delete view collapses the label and
 * then asks the container to remove the marker. maxWidth and dp40 set how far every label
 * animation travels.
 */
package com.lorrorix.kingsuper.view.pictag;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.util.ToolUtil;

@SuppressLint("NewApi")
public class Point extends LinearLayout {
    /**
     * Parent view; supplies the width and height limits, the isTouch switch, the delete view, the
     * image height check and removal.
     */
    private ImageTagView container;
    LinearLayout contentRight;
    LinearLayout contentLeft;
    /**
     * Extra label width for the icon: 15dp when the tag has an icon, otherwise 0.
     */
    int dpOffset = 0;
    int dp30 = 0;
    /**
     * Label width in pixels: text width plus dpOffset plus dp30, capped at two thirds of the
     * container width. It is also the horizontal shift applied when the label changes side.
     */
    int maxWidth = 0;
    /**
     * Set to 35dp in init; maxWidth + dp40 is the distance every label animation slides.
     */
    int dp40;
    int dp24;
    ImageTagDeleteView imgDeleteView;
    /**
     * Position at press time, restored on release when the marker is dropped too low on the image.
     */
    int downLeftMargin = 0;
    int downTopMargin = 0;
    TextView txtDesc1;
    ImageView imgIcon1;
    ImageView imgIcon2;
    ImageTag tag;
    TouchClickContainer circle;
    /**
     * Press position in this view's coordinates; shifted by maxWidth whenever the label switches
     * side.
     */
    int lastX;
    int lastY;

    public Point(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Point(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Point(Context context) {
        super(context);
    }

    /**
     * Wires the circle's touch and click handling, sizes the label from the tag's text and icon,
     * and places the marker. Both tag.left and the layout params are changed, so the tag keeps the
     * adjusted position.
     */
    public void init(final ImageTagView container, ImageTag tag) {
        dp30 = ToolUtil.dip2px(getContext(), 30);
        this.imgDeleteView = container.imgDeleteView;
        this.container = container;
        this.tag = tag;
        this.circle = (TouchClickContainer) findViewById(R.id.circle);
        this.circle.init(this);
        if (container.isTouch) {
            this.circle.setOnTouchListener(new OnTouchListener() {
                // These shadow the outer lastX/lastY and hold raw screen coordinates for tap
                // detection only.
                int lastX;
                int lastY;
                int moveDownX;
                int moveDownY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {  //在控件上按下
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        moveDownX = (int) event.getRawX();
                        moveDownY = (int) event.getRawY();
                    }
                    // A tap is an up event within 6 raw pixels of the down point on both axes. The
                    // listener is called directly because TouchClickContainer only stores it.
                    if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(((int) event.getRawX()) - moveDownX) < 6
                            && Math.abs(((int) event.getRawY()) - moveDownY) < 6) {//如果整体移动小于6就触发Click
                        Log.e("点击了", "点击了");
                        circle.onClickListener.onClick(circle);
                        // Returning here keeps a tap's up event out of onTouchEvent, so no delete
                        // or drop check runs on a tap.
                        return false;
                    }
                    // All other events go to this view's own handler, which does the dragging.
                    return onTouchEvent(event);
                }
            });

            // Flips the label side. contentLeft and contentRight are read only at click time,
            // after init has looked them up below.
            this.circle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contentLeft.getVisibility() == View.VISIBLE) {
                        animToLeft(View.GONE, new OnAnimEndListener() {
                            @Override
                            public void onEnd() {
                                // The label on the left pushed the margin left by maxWidth, so it
                                // is added back to keep the circle in place, then capped so the
                                // right label fits. Example: container 1080, maxWidth 400, dp40
                                // 105 gives a cap of 1080 - 400 - 52 = 628.
                                MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
                                params.leftMargin = params.leftMargin + maxWidth;
                                int maxLeftMargin = container.getWidth() - maxWidth - dp40 / 2;
                                if (params.leftMargin > maxLeftMargin) {
                                    params.leftMargin = maxLeftMargin;
                                }
                                animToRight(View.VISIBLE, null);
                            }
                        });
                    }
                    // The collapse above is asynchronous, so contentRight is still hidden here
                    // after the left branch starts; at most one branch runs per click.
                    if (contentRight.getVisibility() == View.VISIBLE) {
                        animToRight(View.GONE, new OnAnimEndListener() {
                            @Override
                            public void onEnd() {
                                MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
                                // Shifts the margin back by maxWidth for the left label, flooring
                                // at 0.
                                params.leftMargin = params.leftMargin - maxWidth;
                                if (params.leftMargin < 0) {
                                    params.leftMargin = 0;
                                }
                                animToLeft(View.VISIBLE, null);
                            }
                        });
                    }
                }
            });
        }

        contentLeft = (LinearLayout) findViewById(R.id.contentLeft);
        contentRight = (LinearLayout) findViewById(R.id.contentRight);
        txtDesc1 = (TextView) findViewById(R.id.txtDesc1);
        imgIcon1 = (ImageView) findViewById(R.id.imgIcon1);
        imgIcon2 = (ImageView) findViewById(R.id.imgIcon2);

        // tag.icon is a drawable resource id; 0 means no icon, so both icons are hidden and
        // dpOffset stays 0.
        if (tag.icon != 0) {
            imgIcon1.setImageDrawable(getResources().getDrawable(tag.icon));
            imgIcon2.setImageDrawable(getResources().getDrawable(tag.icon));
            dpOffset = ToolUtil.dip2px(getContext(), 15);
        } else {
            imgIcon1.setVisibility(GONE);
            imgIcon2.setVisibility(GONE);
        }


        // Both labels start hidden so the animTo calls below pass their already-in-this-state
        // check and actually animate.
        contentLeft.setVisibility(View.GONE);
        contentRight.setVisibility(View.GONE);

        dp40 = ToolUtil.dip2px(getContext(), 35);
        dp24 = ToolUtil.dip2px(getContext(), 24);

        // Example: text 250px, icon offset 45 and dp30 90 give 385. With container width 1000, the
        // cap is 1000 / 3 * 2 = 666 (integer division first). When the cap applies, both label
        // boxes are narrowed to maxWidth - dp30.
        maxWidth = (int) txtDesc1.getPaint().measureText(txtDesc1.getText().toString()) + dpOffset;
        maxWidth += dp30;
        if (maxWidth > container.getWidth() / 3 * 2) {
            maxWidth = container.getWidth() / 3 * 2;
            contentLeft.getLayoutParams().width = maxWidth - dp30;
            contentRight.getLayoutParams().width = maxWidth - dp30;
        }

        // Requires that this view already has MarginLayoutParams from its parent.
        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        params.topMargin = tag.top;
        // For DIRECTION_LEFT, the label sits left of the circle, so tag.left is raised to at least
        // maxWidth to keep leftMargin >= 0. Example: left 100, maxWidth 190 gives tag.left 190 and
        // margin 0.
        if (tag.direction == ImageTag.DIRECTION_LEFT) {
            params.leftMargin = tag.left;
            if (tag.left < maxWidth) {
                tag.left = maxWidth;
            }
            params.leftMargin = tag.left - maxWidth;
            animToLeft(VISIBLE, null);
        } else {
            // When the circle's half width plus the label would pass the container's right edge
            // (checked only once the width is known), tag.left moves left by the overflow plus
            // dp40 / 2. Example: width 1000, maxWidth 400, dp30 90, dp40 105, left 700: 700 + 45 +
            // 400 > 1000, so left becomes 700 - (1100 - 1000 + 52) = 548.
            params.leftMargin = tag.left;
            if (tag.left + dp30 / 2 + maxWidth > container.getWidth() && container.getWidth() > 0) {
                tag.left = tag.left - ((tag.left + maxWidth) - container.getWidth() + dp40 / 2);
                params.leftMargin = tag.left;
            }
            animToRight(View.VISIBLE, null);
        }
        setLayoutParams(params);
    }

    /**
     * left is the circle's x on screen, while top is the circle's top in its parent plus the top
     * of the circle's grandparent in its own parent.
     */
    public ImageTagPointLocation location() {
        ImageTagPointLocation pl = new ImageTagPointLocation();
        int[] pos = new int[2];
        circle.getLocationOnScreen(pos);
        pl.left = pos[0];
        pl.top = circle.getTop() + ((View) circle.getParent().getParent()).getTop();
        return pl;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (!container.isTouch) {
            return super.onTouchEvent(event);
        }
        final int action = event.getAction();

        int x = (int) event.getX();
        int y = (int) event.getY();
        MarginLayoutParams params = (MarginLayoutParams) this.getLayoutParams();
        switch (action) {
            // dx and dy are zero here because lastX/lastY were just set, so the saved margins
            // equal the current left and top.
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                int dx = x - lastX;
                int dy = y - lastY;
                downLeftMargin = dx + this.getLeft();
                downTopMargin = dy + this.getTop();
                break;
            // lastX/lastY are not updated on move, so each step adds the offset from the press
            // point to the view's current left and top.
            case MotionEvent.ACTION_MOVE:
                dx = x - lastX;
                dy = y - lastY;
                int left = this.getLeft() + dx;
                int top = this.getTop() + dy;
                // Clamps the marker inside the container. Example: container 1000 wide, view 300
                // wide, left 800 becomes 700.
                if (left <= 0) {
                    left = 0;
                }
                if (top <= 0) {
                    top = 0;
                }
                if (left + this.getWidth() >= container.getWidth()) {
                    left = container.getWidth() - this.getWidth();
                }
                if (top + this.getHeight() >= container.getHeight()) {
                    top = container.getHeight() - this.getHeight();
                }

                // The delete view is shown during any drag and highlighted when the circle's
                // top-left screen point is inside it.
                if (imgDeleteView != null) {
                    int[] pos = new int[2];
                    circle.getLocationOnScreen(pos);
                    if (isTouchPointInView(imgDeleteView, pos[0], pos[1])) {
                        imgDeleteView.showBackground();
                    }
                    imgDeleteView.setVisibility(View.VISIBLE);
                }

                params.leftMargin = left;
                params.topMargin = top;
                setLayoutParams(params);
                break;
            case MotionEvent.ACTION_UP:
                int[] pos = new int[2];
                circle.getLocationOnScreen(pos);
                // Dropped on the delete view: the visible label collapses first and the marker is
                // removed only when that animation ends; isTouchPointInView returns false when
                // there is no delete view.
                if (isTouchPointInView(imgDeleteView, pos[0], pos[1])) {
                    if (contentLeft.getVisibility() == View.VISIBLE) {
                        animToLeft(View.GONE, new OnAnimEndListener() {
                            @Override
                            public void onEnd() {
                                if (imgDeleteView != null) {
                                    imgDeleteView.hideBackground();
                                }
                                container.remove(Point.this);
                            }
                        });
                    }
                    if (contentRight.getVisibility() == View.VISIBLE) {
                        animToRight(View.GONE, new OnAnimEndListener() {
                            @Override
                            public void onEnd() {
                                if (imgDeleteView != null) {
                                    imgDeleteView.hideBackground();
                                }
                                container.remove(Point.this);
                            }
                        });
                    }
                    return true;
                }

                if (imgDeleteView != null) {
                    imgDeleteView.hideBackground();
                }

                // A drop whose top margin is more than 24dp below the image's top height limit
                // reverts to the press position. Example: image height 1200 and dp24 72 revert any
                // topMargin above 1128.
                if (params.topMargin > container.imageView.getHeight() - dp24) {
                    params.leftMargin = downLeftMargin;
                    params.topMargin = downTopMargin;
                    setLayoutParams(params);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Uses inclusive bounds from the view's screen position and measured size; a null view is
     * never hit.
     */
    private boolean isTouchPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int[] pos = new int[2];
        view.getLocationOnScreen(pos);
        int left = pos[0];
        int top = pos[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        if (y >= top && y <= bottom && x >= left
                && x <= right) {
            return true;
        }
        return false;
    }


    /**
     * Called once a label animation reaches its end value.
     */
    public interface OnAnimEndListener {
        void onEnd();
    }

    /**
     * visible is View.VISIBLE or View.GONE. If contentLeft is already in that state, nothing
     * happens and the callback is not called. Showing slides contentLeft's left edge from maxWidth
     * + dp40 to 0 over one second; hiding slides it the other way and then sets GONE.
     */
    private void animToLeft(int visible, final OnAnimEndListener onAnimEndListener) {
        if (contentLeft.getVisibility() == visible) {
            return;
        }

        if (visible == View.VISIBLE) {
            if (contentRight.getVisibility() == View.VISIBLE) {
                contentRight.setVisibility(View.GONE);
                // The press reference moves with the label switch so a drag already in progress
                // stays consistent.
                lastX = lastX + maxWidth;
            }
            contentLeft.clearAnimation();
            contentLeft.setVisibility(View.VISIBLE);
            ValueAnimator animator = ValueAnimator.ofInt(maxWidth + dp40, 0);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    // Sets the child's bounds directly through layout() rather than through its
                    // layout params.
                    contentLeft.layout(value, contentLeft.getTop(), contentLeft.getRight(),
                            contentLeft.getBottom());
                    // ValueAnimator delivers the exact end value on its final frame, so this fires
                    // once, at the end.
                    if (value == 0 && onAnimEndListener != null) {
                        onAnimEndListener.onEnd();
                    }
                }

            });
            animator.setDuration(1000);
            animator.start();
        } else {
            ValueAnimator animator = ValueAnimator.ofInt(0, maxWidth + dp40);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    contentLeft.layout(value, contentLeft.getTop(), contentLeft.getRight(),
                            contentLeft.getBottom());
                    if (value == (maxWidth + dp40)) {
                        contentLeft.setVisibility(View.GONE);
                        if (onAnimEndListener != null) {
                            onAnimEndListener.onEnd();
                        }
                    }
                }
            });
            animator.setDuration(1000);
            animator.start();
        }
    }

    /**
     * Mirrors animToLeft for the right label: showing slides contentRight's right edge from 0 to
     * maxWidth + dp40; hiding slides it back to 0 and then sets GONE. Nothing happens, and no
     * callback runs, when contentRight is already in the requested state.
     */
    private void animToRight(int visible, final OnAnimEndListener onAnimEndListener) {
        if (contentRight.getVisibility() == visible) {
            return;
        }
        if (visible == View.VISIBLE) {
            if (contentLeft.getVisibility() == View.VISIBLE) {
                contentLeft.setVisibility(View.GONE);
                // Reverses the lastX shift made when the label moved to the left.
                lastX = lastX - maxWidth;
            }
            contentRight.setVisibility(View.VISIBLE);
            ValueAnimator animator = ValueAnimator.ofInt(0, maxWidth + dp40);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    contentRight.layout(contentRight.getLeft(), contentRight.getTop(), value,
                            contentRight.getBottom());
                    if (value == (maxWidth + dp40) && onAnimEndListener != null) {
                        onAnimEndListener.onEnd();
                    }
                }
            });
            animator.setDuration(1000);
            animator.start();
        } else {
            ValueAnimator animator = ValueAnimator.ofInt(maxWidth + dp40, 0);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    contentRight.layout(contentRight.getLeft(), contentRight.getTop(), value,
                            contentRight.getBottom());
                    if (value == 0) {
                        contentRight.setVisibility(View.GONE);
                        if (onAnimEndListener != null) {
                            onAnimEndListener.onEnd();
                        }
                    }
                }
            });
            animator.setDuration(1000);
            animator.start();
        }
    }
}
