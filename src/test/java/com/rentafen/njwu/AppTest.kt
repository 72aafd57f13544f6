/*
 * Base for Robolectric tests that drive the app through its real screens. Every started activity's
 * controller is kept so that @After closes them all, newest first. The helpers click views and
 * then run the main looper, so posted work and started screens settle before the asserts. next()
 * turns the last startActivity intent into a running activity. saveWage and saveOvertime write
 * LitePal rows that a screen will read.
 */
package com.rentafen.njwu

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.rentafen.njwu.entity.BasisModel
import com.rentafen.njwu.entity.OvertimeModel
import com.rentafen.njwu.fragment.OvertimeFragment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Runs the app as a user does: from the launcher intent, following the screens it starts.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    private val controllers = ArrayList<ActivityController<out Activity>>()

    @After
    fun closeActivities() {
        // Closing in reverse takes each activity down before the one that started it.
        controllers.asReversed().forEach { it.close() }
    }

    /** Starts the app through the manifest's launcher intent. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // The launcher activity is resolved from the manifest, so the test starts whatever class
        // the manifest declares for it.
        val info = app.packageManager.resolveActivity(intent, 0)!!
        return start(Class.forName(info.activityInfo.name).asSubclass(Activity::class.java), intent)
    }

    fun <T : Activity> start(activityClass: Class<T>, intent: Intent = Intent()): T {
        val controller = Robolectric.buildActivity(activityClass, intent)
        // The theme is set before setup, because setup runs onCreate, which inflates the layout
        // with this theme.
        controller.get().setTheme(R.style.AppTheme)
        // setup drives the activity through create, start, post-create, resume and visible.
        controllers.add(controller.setup())
        idle()
        return controller.get()
    }

    /** An activity holding [fragment], as the callers of the other version's pages hold them. */
    fun host(fragment: Fragment): AppCompatActivity {
        val activity = start(AppCompatActivity::class.java)
        // commitNow adds the fragment at once, so its view exists when this returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return activity
    }

    /** The overtime page of the started app. */
    fun overview(): View = (launch() as FragmentActivity).fragment<OvertimeFragment>().requireView()

    /** Starts the activity that the app asked for last. */
    fun <T : Activity> next(): T {
        // nextStartedActivity consumes the intent, so calls take the started intents one by one,
        // and the test fails when none is left.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: error("no activity started")
        @Suppress("UNCHECKED_CAST")
        return start(Class.forName(intent.component!!.className) as Class<T>, intent)
    }

    /**
     * Robolectric's paused main looper holds posted tasks until it is idled.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun click(view: View) {
        view.performClick()
        idle()
    }

    /** Clicks the visible view that shows [text]. */
    fun clickText(root: View, text: String) = click(find(root) { it is TextView && it.isShown && it.text.toString() == text })

    /**
     * The search runs inside the newest dialog's window.
     */
    fun clickDialogText(text: String) = clickText(ShadowDialog.getLatestDialog().window!!.decorView, text)

    /**
     * The view holder is null for rows that are not laid out, so only rows on screen can be
     * clicked.
     */
    fun clickItem(list: RecyclerView, position: Int) = click(list.findViewHolderForAdapterPosition(position)!!.itemView)

    fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()

    fun text(activity: Activity, id: Int): String = text(activity.window.decorView, id)

    fun input(activity: Activity, id: Int, value: String) {
        // Setting the text fires the view's text watchers, as typing would.
        activity.findViewById<TextView>(id).text = value
        idle()
    }

    /** The last toast's text; utilcode's ToastUtils shows it in its own layout. */
    fun toast(): String {
        val toast = ShadowToast.getLatestToast()
        // When the toast has no such view, the shadow's text is read instead.
        return toast.view?.findViewById<TextView>(android.R.id.message)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
    }

    /** yyyy-MM of today, and a day of it */
    val thisMonth: String = SimpleDateFormat("yyyy-MM", Locale.CHINA).format(Date())

    /**
     * For example, day(6) gives thisMonth followed by "-06".
     */
    fun day(day: Int): String = "%s-%02d".format(thisMonth, day)

    /**
     * Gives midnight of that day in the default time zone, the form that the records' date holds.
     */
    fun millis(day: String): Long = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(day)!!.time

    fun saveWage(monthWage: String, hoursWage: String) {
        val model = BasisModel()
        model.id = 1
        model.monthWage = monthWage
        model.hoursWage = hoursWage
        model.saveOrUpdate()
    }

    fun saveOvertime(day: String, hours: String, multiple: String): OvertimeModel {
        val model = OvertimeModel()
        model.date = millis(day)
        // The first seven characters of yyyy-MM-dd are the yyyy-MM month key.
        model.yearMonth = day.substring(0, 7)
        model.overtimeHours = hours
        model.multiple = multiple
        model.save()
        return model
    }

    /**
     * single() fails when the activity holds no fragment of type T, or more than one.
     */
    inline fun <reified T : Fragment> FragmentActivity.fragment(): T =
        supportFragmentManager.fragments.filterIsInstance<T>().single()

    private fun find(view: View, match: (View) -> Boolean): View {
        if (match(view)) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                // The search goes depth first and the parent comes before its children. A child's
                // subtree without a match throws, and runCatching swallows that so the search
                // moves on to the next sibling. The return leaves at the first hit.
                runCatching { return find(view.getChildAt(i), match) }
            }
        }
        throw NoSuchElementException("no such view")
    }
}
