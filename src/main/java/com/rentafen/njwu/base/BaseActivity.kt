package com.rentafen.njwu.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Sets the layout of getLayoutId(), then calls init(). Activities with @Subscribe methods are on
 * EventBus's default bus while they live.
 */
abstract class BaseActivity : AppCompatActivity() {

    protected lateinit var mContext: Context
    protected lateinit var mActivity: Activity

    abstract fun getLayoutId(): Int

    abstract fun init()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        mActivity = this
        setContentView(getLayoutId())
        init()
        if (hasSubscribers()) EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}

/** EventBus refuses to register an object without @Subscribe methods. */
internal fun Any.hasSubscribers() = javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) }
