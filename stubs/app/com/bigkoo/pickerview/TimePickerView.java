package com.bigkoo.pickerview;

// Replacement of Android-PickerView's time picker: a dialog with one wheel (NumberPicker) for each
// field switched on by setType (year, month, day, hour, minute, second); confirming reports the
// chosen Date, kept inside the range, to the listener. Colours are taken and ignored.

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final Builder b;
    private Calendar date = Calendar.getInstance();

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        final Context context;
        final OnTimeSelectListener listener;
        boolean[] type = {true, true, true, true, true, true};
        String[] labels = {"年", "月", "日", "时", "分", "秒"};
        Calendar start, end;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setRangDate(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public Builder setCancelColor(int color) {
            return this;
        }

        public Builder setSubmitColor(int color) {
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private TimePickerView(Builder builder) {
        b = builder;
    }

    public void setDate(Calendar date) {
        this.date = (Calendar) date.clone();
    }

    public void show() {
        final NumberPicker[] w = new NumberPicker[6];
        final LinearLayout row = new LinearLayout(b.context);
        int year = date.get(Calendar.YEAR);
        int[] min = {b.start != null ? b.start.get(Calendar.YEAR) : year - 10, 1, 1, 0, 0, 0};
        // The day wheel always runs from 1 to 31 whatever the month, whereas Android-PickerView
        // fits the day count to the month. Calendar then rolls an impossible day over on confirm,
        // so 31 February 2023 becomes 3 March.
        int[] max = {b.end != null ? b.end.get(Calendar.YEAR) : year + 10, 12, 31, 23, 59, 59};
        for (int i = 0; i < 6; i++) {
            if (!b.type[i]) continue;
            final String label = b.labels[i];
            w[i] = new NumberPicker(b.context);
            w[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            w[i].setFormatter(v -> v + label);
            w[i].setMinValue(min[i]);
            w[i].setMaxValue(max[i]);
            w[i].setValue(date.get(FIELDS[i]) + (i == 1 ? 1 : 0));
            row.addView(w[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        new AlertDialog.Builder(b.context).setView(row).setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, which) -> {
                    Calendar c = (Calendar) date.clone();
                    for (int i = 0; i < 6; i++) {
                        if (w[i] != null) c.set(FIELDS[i], w[i].getValue() - (i == 1 ? 1 : 0));
                    }
                    // Only the year wheel follows the range. The other fields are clamped to the
                    // range ends here, on confirm, whereas Android-PickerView narrows the month
                    // and day wheels at the range boundaries.
                    if (b.start != null && c.before(b.start)) c = b.start;
                    if (b.end != null && c.after(b.end)) c = b.end;
                    b.listener.onTimeSelect(c.getTime(), row);
                }).show();
    }
}
