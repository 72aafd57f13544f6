/*
 * A centered row of a left arrow, the month text and a right arrow. Callers fetch the arrows to
 * attach their own month-change clicks, and they read or set the text. setTopMargin works only
 * after the view has a parent that gave it margin params.
 */
package com.rentafen.njwu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.rentafen.njwu.R;

/**
 * The month in view, yyyy-MM, between the arrows to the month before and after.
 */
public class MonthTitleView extends LinearLayout {

    private final ImageView ivArrowLeft;
    private final ImageView ivArrowRight;
    private final TextView tvTime;

    public MonthTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Each arrow is a 44dp square, so 12dp padding on every side leaves 20dp for the icon.
        int size = QMUIDisplayHelper.dp2px(context, 44);
        int padding = QMUIDisplayHelper.dp2px(context, 12);
        ivArrowLeft = new ImageView(context);
        ivArrowLeft.setImageResource(R.drawable.ic_back);
        ivArrowLeft.setPadding(padding, padding, padding, padding);
        ivArrowRight = new ImageView(context);
        ivArrowRight.setImageResource(R.drawable.ic_back);
        ivArrowRight.setPadding(padding, padding, padding, padding);
        // Both arrows use the same back icon, and mirroring this one horizontally makes it point
        // right.
        ivArrowRight.setScaleX(-1f);
        tvTime = new TextView(context);
        tvTime.setTextSize(18);
        tvTime.setTextColor(ContextCompat.getColor(context, R.color.colorBlack21));
        addView(ivArrowLeft, size, size);
        // The text keeps the default wrap-content params, so the row's width follows the text's
        // length.
        addView(tvTime);
        addView(ivArrowRight, size, size);
    }

    public ImageView getIvArrowLeft() {
        return ivArrowLeft;
    }

    public ImageView getIvArrowRight() {
        return ivArrowRight;
    }

    /** yyyy-MM */
    public String getTime() {
        return tvTime.getText().toString();
    }

    public void setTime(String time) {
        tvTime.setText(time);
    }

    /** Leaves room for the status bar above the title. */
    public void setTopMargin() {
        // The params come from the parent, and the cast holds only when the parent gives margin
        // params.
        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        params.topMargin = QMUIStatusBarHelper.getStatusbarHeight(getContext());
        setLayoutParams(params);
    }
}
