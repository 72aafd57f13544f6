package com.rentafen.njwu

import android.app.Application
import com.blankj.utilcode.util.Utils
import org.litepal.LitePal

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // ToastUtils and ActivityUtils work through the app that Utils holds
        Utils.init(this)
        LitePal.initialize(this)
    }
}
