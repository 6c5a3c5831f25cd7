/*
 * Application subclass that plants a Timber debug tree whenever the process starts.
 */
package com.melvetia.mytv

import android.app.Application
import timber.log.Timber

class App : Application() {
    init {
        Timber.plant(Timber.DebugTree())
    }
}
