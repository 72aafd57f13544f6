/*
 * Writes debug lines to logcat under the tag "njwu".
 */
package com.rentafen.njwu.util

import android.util.Log

object LogUtil {

    fun log(text: String) {
        Log.d("njwu", text)
    }
}
