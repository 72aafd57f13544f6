/*
 * Stand-in for the wheel picker's OptionPicker (see entity.DateEntity): a single-choice AlertDialog.
 */
package com.github.gzuliyujiang.wheelpicker;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class OptionPicker {

    private final Activity activity;
    private List<?> options = new ArrayList<>();
    private int position = -1;
    private OnOptionPickedListener listener;

    public OptionPicker(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<?> options) {
        this.options = options;
    }

    public void setDefaultPosition(int position) {
        this.position = position;
    }

    public void setOnOptionPickedListener(OnOptionPickedListener listener) {
        this.listener = listener;
    }

    public void show() {
        CharSequence[] items = new CharSequence[options.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(options.get(i));
        }
        // A tap reports the choice and closes the dialog at once; the library's picker reports the
        // choice only when its confirm button is pressed.
        new AlertDialog.Builder(activity).setSingleChoiceItems(items, position, (dialog, which) -> {
            if (listener != null) {
                listener.onOptionPicked(which, options.get(which));
            }
            dialog.dismiss();
        }).show();
    }

    public interface OnOptionPickedListener {
        void onOptionPicked(int position, Object item);
    }
}
