package com.rentafen.njwu.util.ext

import android.os.SystemClock
import android.view.View

/** A click that ignores the clicks that follow it within [ms]. */
fun View.singleClick(ms: Long, onClick: (View) -> Unit) {
    var lastClick = -ms
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick >= ms) {
            lastClick = now
            onClick(it)
        }
    }
}
