package com.zendarel.media.picker.adapter

import android.view.View
import com.zendarel.media.picker.model.MediaModel

interface PickerListener {

    fun onPreview(view: View, item: MediaModel)

    /** A pick past the maximum was refused. */
    fun onMaxReached()
}
