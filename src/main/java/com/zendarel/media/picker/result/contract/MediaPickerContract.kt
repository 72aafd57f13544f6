/*
 * Adapts MediaPickerActivity to the Activity Result API: the parameter goes out as an extra, and
 * the returned extras come back as a MediaPickerResult.
 */
package com.zendarel.media.picker.result.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.zendarel.media.picker.MediaPickerActivity
import com.zendarel.media.picker.model.MediaModel
import com.zendarel.media.picker.model.MediaPickerParameter
import com.zendarel.media.picker.result.MediaPickerResult

class MediaPickerContract : ActivityResultContract<MediaPickerParameter, MediaPickerResult>() {

    override fun createIntent(context: Context, input: MediaPickerParameter): Intent =
        Intent(context, MediaPickerActivity::class.java).putExtra(MediaPickerActivity.PARAMETER, input)

    override fun parseResult(resultCode: Int, intent: Intent?): MediaPickerResult {
        @Suppress("UNCHECKED_CAST")
        val data = intent?.getSerializableExtra(MediaPickerActivity.DATA) as ArrayList<MediaModel>?
        val requestCode = intent?.getIntExtra(MediaPickerActivity.REQUEST_CODE, 0) ?: 0
        // isPicker needs both RESULT_OK and a data list. A back press gives RESULT_CANCELED and no
        // intent, so the result is false, with code 0 and an empty list.
        return MediaPickerResult(resultCode == Activity.RESULT_OK && data != null, requestCode, data ?: ArrayList())
    }
}
