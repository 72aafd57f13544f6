package com.rentafen.njwu.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.greenrobot.eventbus.EventBus

/**
 * Inflates getLayoutId(), then calls initView() and initData(). Fragments with @Subscribe methods
 * are on EventBus's default bus while their view lives.
 */
abstract class BaseFragment : Fragment() {

    protected lateinit var mContext: Context

    abstract fun getLayoutId(): Int

    open fun initView() {}

    open fun initData() {}

    /**
     * The gate of the function that [key] names: the fragment goes on with it in onLazyLoad().
     */
    fun requestFunc(key: String = "") {
        onLazyLoad()
    }

    open fun onLazyLoad() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        if (hasSubscribers()) EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
}
