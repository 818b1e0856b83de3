package judi.com.kottlinbase

import androidx.core.content.FileProvider

/**
 * FileProvider keeps each authority's roots in a static cache, but Robolectric gives every test a
 * new files folder: call [reset] before a test that makes FileProvider uris.
 */
object TestFileProvider {
    fun reset() {
        val cache = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
        (cache.get(null) as MutableMap<*, *>).clear()
    }
}
