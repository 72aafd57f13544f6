package com.rentafen.njwu.util

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils

/**
 * Views that a list shows while it is empty.
 */
object EmptyViewUtils {

    /** A plain "no records" line. */
    fun getEmptyView(recyclerView: RecyclerView): View {
        val view = TextView(recyclerView.context)
        view.text = "暂无记录"
        view.gravity = Gravity.CENTER
        view.setPadding(0, SizeUtils.dp2px(48f), 0, SizeUtils.dp2px(48f))
        return view
    }

    /** The layout, with the click on it. */
    fun getEmptyView(recyclerView: RecyclerView, layoutId: Int, click: (View) -> Unit): View {
        val view = LayoutInflater.from(recyclerView.context).inflate(layoutId, recyclerView, false)
        view.setOnClickListener(click)
        return view
    }
}
