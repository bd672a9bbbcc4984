// Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview, not served by any registry), written from the app's calls.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.List;

/**
 * A one-level option picker: a wheel over the items' toString() texts. Submit calls
 * onOptionsSelect(index, 0, 0, submitButton).
 */
public class OptionsPickerView<T> extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final OnOptionsSelectListener listener;
    private final NumberPicker wheel;

    private OptionsPickerView(Builder builder) {
        super(builder);
        this.listener = builder.listener;
        wheel = addWheel();
        wheel.setWrapSelectorWheel(false);
        setTexts(wheel, new String[0], 0);
    }

    private List<T> options;

    /** Keeps the list itself, as the library does: items added to it later are shown too. */
    public void setPicker(List<T> options) {
        this.options = options;
        showOptions();
        wheel.setValue(0);
    }

    private void showOptions() {
        String[] texts = new String[options.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = String.valueOf(options.get(i));
        }
        setTexts(wheel, texts, 0);
        wheel.setWrapSelectorWheel(false);
    }

    @Override
    public void show() {
        if (options != null) showOptions();
        super.show();
    }

    @Override
    protected void onSubmit(View submitButton) {
        if (listener != null) {
            listener.onOptionsSelect(wheel.getValue(), 0, 0, submitButton);
        }
    }

    public static class Builder extends BasePickerView.Builder<Builder> {
        private final OnOptionsSelectListener listener;

        public Builder(Context context, OnOptionsSelectListener listener) {
            super(context);
            this.listener = listener;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
