package com.gm.memo.hearthappy.app

import android.app.Application
import android.content.Context
import app.core.memo.base.account.AppSession
import app.di.modules.AgreementManager
import app.di.modules.AppModules
import device.id.DeviceUtils
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import plugin.res.PluginManager

class SkyMyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        startKoin {
            androidContext(this@SkyMyApplication)
            modules(AppModules.allModules)
        }
        PluginManager.getInstance().init(this)
        // The splash runs this on the first consent; later launches run it here.
        if (AgreementManager.agreementStatus) {
            initAfterAgreement()
        }
    }

    fun getContext(): Context = applicationContext

    /** What may start only once the user has agreed: the device id and the session. */
    fun initAfterAgreement() {
        DeviceUtils.getUdid()
        AppSession.setActive(true)
    }

    companion object {
        @JvmField
        var instance: SkyMyApplication? = null

        @JvmStatic
        fun getInstance(): SkyMyApplication = instance!!

        /** The context Room opens the database with. */
        @JvmStatic
        fun runningActivity(): Context = getInstance()
    }
}
