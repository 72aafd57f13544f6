package com.zendarel.media.picker.model

import java.io.Serializable

/**
 * A media file of the device.
 */
data class MediaModel(
    /** 1 image, 2 video, 3 audio */
    val type: Int,
    /** the file's content uri */
    val path: String,
    val name: String,
    val width: Int,
    val height: Int,
    /** ms */
    val lastModified: Long,
    /** mm:ss */
    val durationTransform: String,
    /** e.g. 1.5MB */
    val sizeTransform: String
) : Serializable
