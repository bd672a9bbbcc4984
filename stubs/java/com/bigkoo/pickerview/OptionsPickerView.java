// Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview, not served by any registry), written from the app's calls.
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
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
        super(builder.context, builder.submitText, builder.cancelText, builder.titleText,
                builder.submitColor, builder.cancelColor, builder.titleColor, builder.bgColor, true);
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

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String submitText = "确定";
        private String cancelText = "取消";
        private String titleText = "";
        private int submitColor = 0xFF057DFF;
        private int cancelColor = 0xFF057DFF;
        private int titleColor = Color.BLACK;
        private int bgColor = Color.WHITE;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setSubmitText(String text) {
            submitText = text;
            return this;
        }

        public Builder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        public Builder setTitleText(String text) {
            titleText = text;
            return this;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
