package com.lorrorix.kingsuper.view.navRight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;

/**
 * The letter column at the right of a name list. Touching or sliding over it reports each new
 * letter to the listener, draws that letter in the selected colour and shows it in the tip view
 * until the finger lifts.
 */
public class RightCharacterListView extends View {

    private String[] letters = new String[0];
    private int choose = -1;
    private int normalColor = 0xFF666666, selectedColor = 0xFF3F7BD0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView tipView;
    private OnTouchingLetterChangedListener listener;

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public RightCharacterListView(Context context) {
        this(context, null);
    }

    public RightCharacterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setData(String[] letters) {
        this.letters = letters;
        invalidate();
    }

    /**
     * Colour resources for the letters and for the touched letter.
     */
    public void setTextColor(int normalColorRes, int selectedColorRes) {
        normalColor = getResources().getColor(normalColorRes);
        selectedColor = getResources().getColor(selectedColorRes);
        invalidate();
    }

    /**
     * The touched letter is shown in the tip view, which is hidden again when the finger lifts.
     */
    public void setOnTouchingLetterChangedListener(TextView tipView, OnTouchingLetterChangedListener listener) {
        this.tipView = tipView;
        this.listener = listener;
    }

    /**
     * The tip view is the activity's txtNavTip, if it has one.
     */
    public void setOnTouchingLetterChangedListener(Activity activity, OnTouchingLetterChangedListener listener) {
        setOnTouchingLetterChangedListener((TextView) activity.findViewById(R.id.txtNavTip), listener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (letters.length == 0) return;
        float cell = (float) getHeight() / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? selectedColor : normalColor);
            canvas.drawText(letters[i], getWidth() / 2f, cell * i + (cell - paint.ascent() - paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (tipView != null) tipView.setVisibility(GONE);
        } else if (letters.length > 0) {
            int index = Math.max(0, Math.min(letters.length - 1, (int) (event.getY() / getHeight() * letters.length)));
            if (index != choose) {
                choose = index;
                if (tipView != null) {
                    tipView.setText(letters[index]);
                    tipView.setVisibility(VISIBLE);
                }
                if (listener != null) listener.onTouchingLetterChanged(letters[index]);
            }
        }
        invalidate();
        return true;
    }
}
