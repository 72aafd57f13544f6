package com.zendarel.media.picker.model

import com.zendarel.media.picker.R
import java.io.Serializable

/**
 * What the picker is asked for: images unless video() or audio(), between min and max of them,
 * in spanCount columns.
 */
class MediaPickerParameter : Serializable {

    /** 1 image, 2 video, 3 audio */
    var type = 1
    var requestCode = 0
    var max = 1
    var min = 1
    var spanCount = 4

    /** the media picked before, shown as picked */
    val pickerData = ArrayList<MediaModel>()
    val audioIconColorRes = R.color.colorPrimary
    val numBorderColorRes = R.color.white
    /** a tap on a cover previews it, the number picks it */
    val needPreview = false
    /** picked items show their number, not a check box */
    val showNum = true
    val isLight = false

    fun requestCode(requestCode: Int) = apply { this.requestCode = requestCode }

    fun max(max: Int) = apply { this.max = max }

    fun min(min: Int) = apply { this.min = min }

    fun video() = apply { type = 2 }

    fun audio() = apply { type = 3 }

    fun spanCount(spanCount: Int) = apply { this.spanCount = spanCount }
}
