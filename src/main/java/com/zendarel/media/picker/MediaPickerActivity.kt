/*
 * Reads the asked MediaStore collection once in onCreate, newest first, into MediaModel items and
 * gives them to a row or grid adapter. The adapter keeps the picks and calls back through
 * PickerListener for previews and for picks refused over max. The confirm button checks min, then
 * returns the picks and the caller's request code as extras and finishes. The parameter must
 * arrive in the intent under PARAMETER, because the cast fails without it.
 */
package com.zendarel.media.picker

import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.zendarel.media.picker.adapter.BaseMediaAdapter
import com.zendarel.media.picker.adapter.ImageGridAdapter
import com.zendarel.media.picker.adapter.MediaRowAdapter
import com.zendarel.media.picker.adapter.PickerListener
import com.zendarel.media.picker.model.MediaModel
import com.zendarel.media.picker.model.MediaPickerParameter

/**
 * Lists the device's media of the asked type from MediaStore, in a grid or, with spanCount 1, in
 * rows; the confirm button returns the picks once there are at least min of them.
 */
class MediaPickerActivity : AppCompatActivity(), PickerListener {

    /**
     * These extra keys are shared with MediaPickerContract, which writes PARAMETER and reads DATA
     * and REQUEST_CODE.
     */
    companion object {
        const val PARAMETER = "parameter"
        const val DATA = "data"
        const val REQUEST_CODE = "requestCode"
    }

    private lateinit var parameter: MediaPickerParameter
    private lateinit var adapter: BaseMediaAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.media_picker_activity)
        parameter = intent.getSerializableExtra(PARAMETER) as MediaPickerParameter
        // A count of one gets the row layout, and any other count gets the image grid. The same
        // count also sets the number of grid columns below.
        adapter = if (parameter.spanCount == 1) MediaRowAdapter(parameter, this) else ImageGridAdapter(parameter, this)
        val recyclerView = findViewById<RecyclerView>(R.id.mediaPicker_list)
        recyclerView.layoutManager = GridLayoutManager(this, parameter.spanCount)
        recyclerView.adapter = adapter
        adapter.setList(queryMedia())
        findViewById<View>(R.id.mediaPicker_confirm).setOnClickListener {
            // For example, with min 2 and one pick, the toast shows and the picker stays open.
            if (adapter.selectedCount < parameter.min) {
                Toast.makeText(this, "至少选择${parameter.min}个", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The request code goes back with the picks, so a caller with several pickers can tell
            // which one returned.
            setResult(
                RESULT_OK,
                Intent().putExtra(DATA, adapter.selectedData).putExtra(REQUEST_CODE, parameter.requestCode)
            )
            finish()
        }
    }

    private fun queryMedia(): List<MediaModel> {
        // Type 2 reads videos and type 3 reads audio; type 1 and any other value read images.
        val uri = when (parameter.type) {
            2 -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            3 -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            else -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }
        val list = ArrayList<MediaModel>()
        // A null cursor leaves the list empty, and use closes the cursor when the rows are read.
        contentResolver.query(uri, null, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC")?.use { cursor ->
            // a column that this kind of media or this Android version lacks reads as 0
            fun long(column: String) = cursor.getColumnIndex(column).let { if (it < 0) 0L else cursor.getLong(it) }
            while (cursor.moveToNext()) {
                // DURATION is in ms; for example, 125000 gives 125 s, shown as "02:05". Media
                // without the column show "00:00".
                val seconds = long(MediaStore.MediaColumns.DURATION) / 1000
                list.add(
                    MediaModel(
                        parameter.type,
                        ContentUris.withAppendedId(uri, long(MediaStore.MediaColumns._ID)).toString(),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)),
                        long(MediaStore.MediaColumns.WIDTH).toInt(),
                        long(MediaStore.MediaColumns.HEIGHT).toInt(),
                        long(MediaStore.MediaColumns.DATE_MODIFIED) * 1000,
                        String.format("%02d:%02d", seconds / 60, seconds % 60),
                        ConvertUtils.byte2FitMemorySize(long(MediaStore.MediaColumns.SIZE))
                    )
                )
            }
        }
        return list
    }

    /** Hands the item to the system's viewer. */
    override fun onPreview(view: View, item: MediaModel) {
        // The read grant lets the viewing app open the content uri.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.path)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }

    override fun onMaxReached() {
        Toast.makeText(this, "最多选择${parameter.max}个", Toast.LENGTH_SHORT).show()
    }
}
