/*
 * Stand-in for the wheel picker's DatePicker (see entity.DateEntity): hands on to Android's
 * DatePickerDialog, with the range and the default day honoured and the month reported 1-based.
 */
package com.github.gzuliyujiang.wheelpicker;

import android.app.Activity;
import android.app.DatePickerDialog;

import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;
import com.github.gzuliyujiang.wheelpicker.impl.UnitDateFormatter;

public class DatePicker {

    private final Activity activity;
    private final DateWheelLayout wheelLayout = new DateWheelLayout();
    private OnDatePickedListener listener;

    public DatePicker(Activity activity) {
        this.activity = activity;
    }

    public DateWheelLayout getWheelLayout() {
        return wheelLayout;
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        this.listener = listener;
    }

    public void show() {
        DateEntity day = wheelLayout.defaultValue != null ? wheelLayout.defaultValue : DateEntity.today();
        DatePickerDialog dialog = new DatePickerDialog(activity, (view, year, month, dayOfMonth) -> {
            if (listener != null) {
                listener.onDatePicked(year, month + 1, dayOfMonth);
            }
        }, day.getYear(), day.getMonth() - 1, day.getDay());
        if (wheelLayout.start != null) {
            dialog.getDatePicker().setMinDate(wheelLayout.start.toTimeInMillis());
        }
        if (wheelLayout.end != null) {
            dialog.getDatePicker().setMaxDate(wheelLayout.end.toTimeInMillis());
        }
        dialog.show();
    }

    public interface OnDatePickedListener {
        void onDatePicked(int year, int month, int day);
    }

    /** The picker's settings. The dialog always shows year, month and day with its own labels and wheels. */
    public static class DateWheelLayout {

        private DateEntity start;
        private DateEntity end;
        private DateEntity defaultValue;

        /**
         * An empty body in this stub; in the wheel picker library this mode chooses which of the
         * year, month and day wheels appear.
         */
        public void setDateMode(int dateMode) {
        }

        /**
         * Also ignored here; the library uses the formatter to label its wheels.
         */
        public void setDateFormatter(UnitDateFormatter formatter) {
        }

        public void setRange(DateEntity start, DateEntity end) {
            this.start = start;
            this.end = end;
        }

        public void setDefaultValue(DateEntity defaultValue) {
            this.defaultValue = defaultValue;
        }

        public void setResetWhenLinkage(boolean reset) {
        }
    }
}
