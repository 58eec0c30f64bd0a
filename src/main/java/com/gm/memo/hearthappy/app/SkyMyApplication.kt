/*
 * Starts the app: stores itself as a static instance, starts Koin and the resource plugin, and
 * creates the notification channel. If consent was already given, it also starts the work that
 * waits on it.
 */
package com.gm.memo.hearthappy.app

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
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
        // Set first, so getInstance works for anything the later steps start.
        instance = this
        startKoin {
            androidContext(this@SkyMyApplication)
            modules(AppModules.allModules)
        }
        PluginManager.getInstance().init(this)
        // The app's notification channel, whose state the protection page shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating the channel again on later launches keeps the user's settings for it; only
            // its name and description can change.
            getSystemService(NotificationManager::class.java)
                .createNotificationChannel(NotificationChannel("zy", "提醒", NotificationManager.IMPORTANCE_DEFAULT))
        }
        // The splash runs this on the first consent; later launches run it here.
        if (AgreementManager.agreementStatus) {
            initAfterAgreement()
        }
    }

    fun getContext(): Context = applicationContext

    /** What may start only once the user has agreed: the device id and the session. */
    fun initAfterAgreement() {
        DeviceUtils.getUdid()
        // Turns the session on; AppSession clears stored values only when it is switched off.
        AppSession.setActive(true)
    }

    companion object {
        @JvmField
        var instance: SkyMyApplication? = null

        /**
         * Throws if called before onCreate has set the instance.
         */
        @JvmStatic
        fun getInstance(): SkyMyApplication = instance!!

        /** The context Room opens the database with. */
        @JvmStatic
        fun runningActivity(): Context = getInstance()
    }
}
