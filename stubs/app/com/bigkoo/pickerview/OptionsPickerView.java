package com.bigkoo.pickerview;

// Replacement of Android-PickerView's option picker: a dialog of one to three wheels
// (NumberPickers), linked (setPicker) or not (setNPicker); confirming reports the chosen indexes
// to the listener. Colours and sizes are taken and ignored.

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

public class OptionsPickerView {
    private final Builder b;
    private List<?> o1, o2, o3;
    private boolean linked;

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        final Context context;
        final OnOptionsSelectListener listener;
        String submit = "确定", cancel = "取消", title = "";
        String[] labels = {"", "", ""};
        int[] select = new int[3];
        boolean outSideCancelable = true;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setSubmitText(String text) {
            submit = text;
            return this;
        }

        public Builder setCancelText(String text) {
            cancel = text;
            return this;
        }

        public Builder setTitleText(String text) {
            title = text;
            return this;
        }

        public Builder setSubCalSize(int size) {
            return this;
        }

        public Builder setTitleSize(int size) {
            return this;
        }

        public Builder setTitleColor(int color) {
            return this;
        }

        public Builder setSubmitColor(int color) {
            return this;
        }

        public Builder setCancelColor(int color) {
            return this;
        }

        public Builder setTitleBgColor(int color) {
            return this;
        }

        public Builder setBgColor(int color) {
            return this;
        }

        public Builder setContentTextSize(int size) {
            return this;
        }

        public Builder setLabels(String label1, String label2, String label3) {
            labels = new String[]{label1, label2, label3};
            return this;
        }

        /**
         * This is ignored in this stub. Each label is instead appended to the text of every item
         * on its wheel, whereas Android-PickerView shows the label on its own and uses this flag
         * to put it only on the centre line.
         */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        /**
         * These flags are ignored, so no wheel is made cyclic here, whereas Android-PickerView
         * uses them to make each wheel loop from its last item back to its first.
         */
        public Builder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
            return this;
        }

        public Builder setSelectOptions(int option1, int option2) {
            select = new int[]{option1, option2, 0};
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            outSideCancelable = cancelable;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private OptionsPickerView(Builder builder) {
        b = builder;
    }

    public void setPicker(List<?> options1) {
        setPicker(options1, null, null);
    }

    public void setPicker(List<?> options1, List<? extends List<?>> options2) {
        setPicker(options1, options2, null);
    }

    public void setPicker(List<?> options1, List<? extends List<?>> options2,
                          List<? extends List<? extends List<?>>> options3) {
        o1 = options1;
        o2 = options2;
        o3 = options3;
        linked = true;
    }

    public void setNPicker(List<?> options1, List<?> options2, List<?> options3) {
        o1 = options1;
        o2 = options2;
        o3 = options3;
        linked = false;
    }

    public void show() {
        final NumberPicker[] w = new NumberPicker[3];
        final LinearLayout row = new LinearLayout(b.context);
        final int n = o3 != null ? 3 : o2 != null ? 2 : 1;
        for (int i = 0; i < n; i++) {
            w[i] = new NumberPicker(b.context);
            w[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            row.addView(w[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        for (int i = 0; i < n; i++) {
            fill(w, i);
            w[i].setValue(Math.min(b.select[i], w[i].getMaxValue()));
            final int level = i;
            w[i].setOnValueChangedListener((p, old, value) -> {
                for (int j = level + 1; j < n; j++) fill(w, j);
            });
        }
        AlertDialog dialog = new AlertDialog.Builder(b.context).setTitle(b.title).setView(row)
                .setPositiveButton(b.submit, (d, which) -> b.listener.onOptionsSelect(w[0].getValue(),
                        n > 1 ? w[1].getValue() : 0, n > 2 ? w[2].getValue() : 0, row))
                .setNegativeButton(b.cancel, null).create();
        dialog.setCanceledOnTouchOutside(b.outSideCancelable);
        dialog.show();
    }

    /** Puts the items of one level on its wheel; linked levels follow the wheels before them. */
    private void fill(NumberPicker[] w, int level) {
        List<?> items = level == 0 ? o1 : level == 1 ? o2 : o3;
        for (int i = 0; linked && i < level; i++) items = (List<?>) at(items, w[i].getValue());
        String[] texts = new String[Math.max(1, items == null ? 0 : items.size())];
        for (int i = 0; i < texts.length; i++) {
            Object item = at(items, i);
            texts[i] = (item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText()
                    : item == null ? "" : item.toString()) + b.labels[level];
        }
        int value = w[level].getValue();
        w[level].setDisplayedValues(null);
        w[level].setMinValue(0);
        w[level].setMaxValue(texts.length - 1);
        w[level].setDisplayedValues(texts);
        w[level].setValue(Math.min(value, texts.length - 1));
    }

    private static Object at(List<?> list, int i) {
        return list != null && i < list.size() ? list.get(i) : null;
    }
}
