/*
 * Shows a fixed-width, non-cancelable tip dialog holding a purchase-agreement line with a tappable
 * link and two buttons. onCreate sets the layout, sizes the window and then wires the views, so
 * views are looked up only after the content exists. Buy runs the listener's doBuy before closing,
 * while cancel only closes; the listener may be null, in which case buy just closes.
 */
package com.rentafen.njwu.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Display
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.rentafen.njwu.R
import com.rentafen.njwu.activity.PrivacyActivity
import com.rentafen.njwu.util.SpanUtils

import kotlinx.android.synthetic.main.layout_protocol_tips.*

class BuyProtocolTipDialog constructor(
    context: Context,
    private var mListener: TipListener?
) :
    Dialog(context, R.style.dialog_background) {

    companion object {
        /**
         * Builds and shows a new dialog on each call, so repeated calls stack separate dialogs.
         */
        fun showDialog(context: Context, listener: TipListener?) {
            BuyProtocolTipDialog(context, listener).show()
        }
    }

    private fun initEvent() {
        setProtocolStyle()
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tvOpenVip).setOnClickListener {
            mListener?.doBuy()
            dismiss()
        }
    }

    // The second appended segment gets the blue color and click span, so only the bracketed
    // agreement title is tappable and opens PrivacyActivity with 2.
    private fun setProtocolStyle() {
        val builder = SpanUtils()
        builder.append("我已阅读并同意")
        builder.append("《购买协议》")
        builder.setForegroundColor(ContextCompat.getColor(context, R.color.color_226DF5))
        builder.setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    PrivacyActivity.start(context, 2)
                }

                // Repaints the link in the same blue with an underline so the span draws as a
                // link.
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(context, R.color.color_226DF5)
                    ds.isUnderlineText = true
                }
            })
        tvContent.text = builder.create()
        // Without LinkMovementMethod the TextView ignores taps on the ClickableSpan; the
        // transparent highlight hides the pressed-state background.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        tvContent.highlightColor = Color.TRANSPARENT
    }

    private fun setWidth() {
        val d: Display? = window?.windowManager?.defaultDisplay //获取屏幕宽、高用
        val p: WindowManager.LayoutParams? = window?.attributes // 获取对话框当前的参数值
        val point = Point()
        d?.getSize(point)
        // For example a 1080 px wide screen gives a dialog 810 px wide; the height is left as it
        // was.
        p?.width = (point.x * 0.75).toInt() // 宽度设置为屏幕的0.75
        window?.setAttributes(p)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_protocol_tips)
        setWidth()
        // Back and outside taps are both disabled, so only the two buttons can close the dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initEvent()
    }

    interface TipListener {
        fun doBuy()
    }
}
