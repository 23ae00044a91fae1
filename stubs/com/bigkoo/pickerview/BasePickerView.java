/*
 * Stand-in for the bigkoo Android-PickerView library, which no registry serves: a dialog at the
 * bottom of the screen with a bar (cancel, title, confirm) over a row of wheels; confirm closes
 * it and reports what the wheels show. The builder's colours and text size style bar and wheels
 * (the platform wheel has no setting for divider colour or line spacing: those two are taken and
 * not used).
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

public abstract class BasePickerView {
    private final Dialog dialog;
    private final LinearLayout wheels;
    private final Builder<?> builder;

    BasePickerView(Builder<?> builder) {
        this.builder = builder;
        Context context = builder.context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xffffffff);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(builder.titleBgColor);
        TextView cancel = text(bar, "取消", builder.cancelColor, 0), title = text(bar, "", builder.titleColor, 1),
                submit = text(bar, "确定", builder.submitColor, 0);
        title.setGravity(Gravity.CENTER);
        root.addView(bar);
        wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        root.addView(wheels);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            onSubmit(v);
        });
    }

    private static TextView text(LinearLayout bar, String text, int color, int weight) {
        TextView view = new TextView(bar.getContext());
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(16);
        view.setPadding(40, 30, 40, 30);
        bar.addView(view, new LinearLayout.LayoutParams(weight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : 0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return view;
    }

    /** Adds a wheel; a label given stands once beside it when the builder asks for a centre label. */
    NumberPicker addWheel(String label) {
        NumberPicker wheel = new NumberPicker(builder.context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setTextColor(builder.textColorCenter);
        wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, builder.contentSize, builder.context.getResources().getDisplayMetrics()));
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (label != null && builder.centerLabel) {
            TextView text = new TextView(builder.context);
            text.setText(label);
            text.setTextColor(builder.textColorCenter);
            wheels.addView(text);
        }
        return wheel;
    }

    /** Gives the wheel the values min to max, shown as names if there are names. */
    static void setValues(NumberPicker wheel, int min, int max, String[] names) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setDisplayedValues(names);
    }

    public void show() {
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    abstract void onSubmit(View v);

    public abstract static class Builder<B extends Builder<B>> {
        final Context context;
        int titleBgColor = 0xfff5f5f5, titleColor = 0xff000000, cancelColor = 0xff057dff, submitColor = 0xff057dff,
                textColorCenter = 0xff2a2a2a, contentSize = 18;
        boolean centerLabel = true;

        Builder(Context context) {
            this.context = context;
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        public B setTitleBgColor(int color) {
            titleBgColor = color;
            return self();
        }

        public B setTitleColor(int color) {
            titleColor = color;
            return self();
        }

        public B setCancelColor(int color) {
            cancelColor = color;
            return self();
        }

        public B setSubmitColor(int color) {
            submitColor = color;
            return self();
        }

        public B setTextColorCenter(int color) {
            textColorCenter = color;
            return self();
        }

        /** Text size of the wheels, in sp. */
        public B setContentSize(int size) {
            contentSize = size;
            return self();
        }

        /** Whether a wheel's label stands once beside it (true) or after every value (false). */
        public B isCenterLabel(boolean center) {
            centerLabel = center;
            return self();
        }

        public B setDividerColor(int color) {
            return self();
        }

        public B setLineSpacingMultiplier(float multiplier) {
            return self();
        }
    }
}
