package judi.com.kottlinbase

import android.app.Application
import judi.com.Session
import nu.pattern.OpenCV

class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Session.getInstance().init(this)
        // Loads the OpenCV natives the cut-out work needs; openpnp's loader binds them once per
        // class loader and a repeated call returns at once.
        OpenCV.loadLocally()
    }
}
