/*
 * Shows a fixed-width, non-cancelable dialog whose buy image and close text each call the matching
 * listener method and then dismiss it. onCreate sets the layout before sizing the window and
 * wiring the views, so the views exist when they are looked up. If the listener is null, either
 * button just closes the dialog.
 */
package com.rentafen.njwu.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.Display
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.rentafen.njwu.R

class BuyExitTipsDialog constructor(
    context: Context,
    private var mListener: VipTipListener?
) :
    Dialog(context, R.style.dialog_background) {

    companion object {
        fun showVipDialog(context: Context, listener: VipTipListener?) {
            BuyExitTipsDialog(context, listener).show()
        }
    }

    private fun initEvent() {
        findViewById<ImageView>(R.id.ivBuy).setOnClickListener {
            mListener?.doBuy()
            dismiss()
        }
        findViewById<TextView>(R.id.tvClose).setOnClickListener {
            mListener?.doClose()
            dismiss()
        }
    }

    private fun setWidth() {
        val d: Display? = window?.windowManager?.defaultDisplay //获取屏幕宽、高用
        val p: WindowManager.LayoutParams? = window?.attributes // 获取对话框当前的参数值
        val point = Point()
        d?.getSize(point)
        // For example a 720 px wide screen gives a 540 px wide dialog.
        p?.width = (point.x * 0.75).toInt() // 宽度设置为屏幕的0.75
        window?.setAttributes(p)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_vip_tip)
        setWidth()
        // Back and outside taps are ignored, so only ivBuy or tvClose can close it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initEvent()
    }

    interface VipTipListener {
        /**
         * Has an empty default body, so an implementer only has to supply doClose.
         */
        fun doBuy() {}
        fun doClose()
    }

}
