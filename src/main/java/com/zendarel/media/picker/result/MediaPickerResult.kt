package com.zendarel.media.picker.result

import com.zendarel.media.picker.model.MediaModel

/**
 * isPicker is false when the picker was left without a pick.
 */
class MediaPickerResult(val isPicker: Boolean, val requestCode: Int, val data: ArrayList<MediaModel>) {

    val firstPath: String
        get() = data.firstOrNull()?.path ?: ""

    fun size(): Int = data.size
}
