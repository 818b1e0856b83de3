package callback

/**
 * Runs once the ad step in front of a navigation is over.
 */
fun interface BackPressCallback {
    fun onComplete()
}
