// Stand-in for the ads library's AdBanner: an ad view the screen switches on/off and releases.
package ads

interface AdBanner {
    fun setActive(active: Boolean)
    fun destroy()
}
