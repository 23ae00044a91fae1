/*
 * Stand-in for the bigkoo Android-PickerView library, which no registry serves: picks one item of
 * a list on a wheel and reports its position when confirmed.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private final NumberPicker wheel;
    private int selected;

    private OptionsPickerView(Builder builder) {
        super(builder);
        listener = builder.listener;
        wheel = addWheel(null);
        wheel.setEnabled(false);
    }

    public void setPicker(List<T> items) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(items.get(i));
        }
        setValues(wheel, 0, Math.max(0, names.length - 1), names.length > 0 ? names : new String[]{""});
        wheel.setEnabled(names.length > 0);
        setSelectOptions(selected);
    }

    /** The position shown first; one outside the list shows the first item. */
    public void setSelectOptions(int option) {
        selected = option;
        wheel.setValue(option >= 0 && option <= wheel.getMaxValue() ? option : 0);
    }

    @Override
    void onSubmit(View v) {
        if (wheel.isEnabled()) {
            listener.onOptionsSelect(wheel.getValue(), 0, 0, v);
        }
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder extends BasePickerView.Builder<Builder> {
        private final OnOptionsSelectListener listener;

        public Builder(Context context, OnOptionsSelectListener listener) {
            super(context);
            this.listener = listener;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<>(this);
        }
    }
}
