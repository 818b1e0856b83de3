package judi.com.kottlinbase.model

/** Root object of other_app.json. */
data class OtherAppWrapper(val otherApp: MutableList<OtherApp>?)
