package judi.com.kottlinbase.model

/** One entry of the other-apps list: store package, title and banner image URL. */
data class OtherApp(val packageName: String, val title: String, val thumb: String)
