/*
 * Drives the media picker that a host fragment launches, end to end, against an in-memory
 * MediaStore. HostMediaStore stands in for the MediaStore authority and is registered before each
 * test. putMedia fills one collection, the test hosts TestFragment, and pick() clicks a launch
 * button, replays the started request into MediaPickerActivity, taps cells and confirms. When the
 * picker finishes, pick() passes its result back to the host activity, so the toast the host shows
 * afterwards is what most tests check. The last test binds MediaRowAdapter directly to check a
 * reused row.
 */
package com.rentafen.njwu

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.provider.MediaStore.MediaColumns
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.rentafen.njwu.fragment.TestFragment
import com.zendarel.media.picker.MediaPickerActivity
import com.zendarel.media.picker.adapter.MediaRowAdapter
import com.zendarel.media.picker.model.MediaModel
import com.zendarel.media.picker.model.MediaPickerParameter
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class MediaPickerTest : AppTest() {

    /** The host's MediaStore: the rows that a test puts in, by media kind. */
    class HostMediaStore : ContentProvider() {
        /**
         * Rows per collection, keyed by URI path such as /external/images/media; the list index i
         * holds the row whose _ID is i + 1.
         */
        private val rows = HashMap<String, MutableList<ContentValues>>()

        override fun onCreate() = true

        override fun insert(uri: Uri, values: ContentValues?): Uri {
            val list = rows.getOrPut(uri.path!!) { ArrayList() }
            values!!.put(MediaColumns._ID, list.size + 1L)
            list.add(values)
            return ContentUris.withAppendedId(uri, list.size.toLong())
        }

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
            val columns = arrayOf(MediaColumns._ID, MediaColumns.DISPLAY_NAME, MediaColumns.DATE_MODIFIED, MediaColumns.SIZE, MediaColumns.DURATION)
            val cursor = MatrixCursor(columns)
            // Projection, selection, args and order are ignored: each query returns all rows of
            // the path in insertion order with these five columns, and a path never inserted into
            // gives an empty cursor.
            rows[uri.path].orEmpty().forEach { row -> cursor.addRow(columns.map { row.get(it) }) }
            return cursor
        }

        override fun getType(uri: Uri): String? = null

        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    private lateinit var fragment: TestFragment

    @Before
    fun setUp() {
        // Registered anew before each test, so every test starts with an empty store.
        Robolectric.setupContentProvider(HostMediaStore::class.java, MediaStore.AUTHORITY)
        fragment = TestFragment()
    }

    /**
     * Rows are named media0, media1, and so on, and share one modified time, a 2048-byte size and
     * a 65000 ms duration, which the picker shows as 01:05 (65 s).
     */
    private fun putMedia(collection: Uri, count: Int) = repeat(count) {
        val values = ContentValues()
        values.put(MediaColumns.DISPLAY_NAME, "media$it")
        values.put(MediaColumns.DATE_MODIFIED, 1700000000L)
        values.put(MediaColumns.SIZE, 2048L)
        values.put(MediaColumns.DURATION, 65000L)
        RuntimeEnvironment.getApplication().contentResolver.insert(collection, values)
    }

    /** Clicks the button, opens the picker it launched, picks [items] and confirms. */
    private fun pick(button: Int, vararg items: Int): MediaPickerActivity {
        val host = fragment.requireActivity()
        click(fragment.requireView().findViewById(button))
        // Takes the request the click started without running it; start() then opens the picker
        // with that same intent, so the parameter extra reaches it.
        val request = shadowOf(host).nextStartedActivityForResult.intent
        val picker = start(MediaPickerActivity::class.java, request)
        val list = picker.findViewById<RecyclerView>(R.id.mediaPicker_list)
        // Items are adapter positions and must already be laid out; cover() chooses which view of
        // the cell takes the tap.
        items.forEach { click(list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById(cover(picker))) }
        click(picker.findViewById(R.id.mediaPicker_confirm))
        // The result is fed back only when the picker finished, so a refused confirm leaves the
        // host untouched; idle() lets the host's result handling run before the toast is read.
        if (picker.isFinishing) shadowOf(host).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idle()
        return picker
    }

    /**
     * With spanCount 1 the whole row is the click target; in a grid only the cover view is.
     */
    private fun cover(picker: MediaPickerActivity) = if (parameter(picker).spanCount == 1) R.id.mediaPicker_item else R.id.mediaPicker_cover

    private fun parameter(picker: MediaPickerActivity) = picker.intent.getSerializableExtra("parameter") as MediaPickerParameter

    @Test
    fun twoPickedImagesAreReportedWithATip() {
        putMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 3)
        host(fragment)
        val picker = pick(R.id.btn_picker2, 0, 2)
        // The request allows up to 9 images; two of the three, positions 0 and 2, are picked.
        assertEquals(9, parameter(picker).max)
        assertEquals("选择了2张图片", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fewerVideosThanTheMinimumAreRefused() {
        putMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1)
        host(fragment)
        val picker = pick(R.id.btn_picker3, 0)
        assertEquals("至少选择2个", ShadowToast.getTextOfLatestToast())
        // Only one video exists while the request needs at least two, so confirming shows the
        // refusal toast and the picker stays open for the duration check below.
        assertFalse(picker.isFinishing)
        val cell = picker.findViewById<RecyclerView>(R.id.mediaPicker_list).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("01:05", text(cell, R.id.mediaPicker_duration))
    }

    @Test
    fun audioIsListedInRows() {
        putMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 2)
        host(fragment)
        val picker = pick(R.id.btn_picker4, 0, 1)
        assertTrue(picker.isFinishing)
        assertEquals("选择了2个音频", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aSinglePickIsReplacedByTheNextAndRepeatedClicksLaunchOnce() {
        putMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2)
        val host = host(fragment)
        val button = fragment.requireView().findViewById<View>(R.id.btn_picker1)
        click(button)
        click(button)
        // Two quick clicks start only one request: the first poll takes it and the second finds
        // none.
        shadowOf(host).nextStartedActivityForResult
        assertNull(shadowOf(host).nextStartedActivityForResult)

        // Advances the main looper clock by 200 ms, so the next click on the same button starts a
        // launch again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        pick(R.id.btn_picker1, 0, 1)
        // In this mode picking position 1 replaces position 0, so the reported item is the second
        // row, whose _ID is 2.
        assertEquals("content://media/external/images/media/2", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun gatedButtonsLaunchThePicker() {
        host(fragment)
        // Each gated button is clicked in turn and only its request is read, with no picker
        // opened; each triple is requestCode, type, max.
        val asked = listOf(R.id.btn_vip1, R.id.btn_vip2, R.id.btn_vip3).map { button ->
            click(fragment.requireView().findViewById(button))
            val request = shadowOf(fragment.requireActivity()).nextStartedActivityForResult.intent
            val parameter = request.getSerializableExtra("parameter") as MediaPickerParameter
            listOf(parameter.requestCode, parameter.type, parameter.max)
        }
        assertEquals(listOf(listOf(1, 1, 1), listOf(2, 1, 9), listOf(3, 2, 9)), asked)
    }

    @Test
    fun aRowBoundAgainForAnImageHidesTheAudioButton() {
        // Type 3 is the audio row, and copy changes only type and path, so the two rows differ in
        // nothing else the row shows.
        val audio = MediaModel(3, "content://media/external/audio/media/1", "media0", 0, 0, 0, "01:05", "2.00KB")
        val image = audio.copy(type = 1, path = "content://media/external/images/media/1")
        val parameter = MediaPickerParameter().spanCount(1)
        val picker = start(MediaPickerActivity::class.java, Intent().putExtra("parameter", parameter))
        val list = picker.findViewById<RecyclerView>(R.id.mediaPicker_list)
        val adapter = MediaRowAdapter(parameter, picker)
        list.adapter = adapter
        adapter.setList(listOf(audio, image))
        // One holder is created and bound twice, as when a RecyclerView reuses a row; the second
        // bind must hide what the first one showed.
        val row = adapter.onCreateViewHolder(list, 0)
        adapter.onBindViewHolder(row, 0)
        assertEquals(View.VISIBLE, row.getView<View>(R.id.mediaPicker_audio_op).visibility)
        adapter.onBindViewHolder(row, 1)
        assertEquals(View.GONE, row.getView<View>(R.id.mediaPicker_audio_op).visibility)
    }
}
