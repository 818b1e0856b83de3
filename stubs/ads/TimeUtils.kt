// Stand-in for the ads library's TimeUtils.
package ads

object TimeUtils {
    /** True when more than [seconds] have passed since [lastTimeMillis]. */
    fun isExpired(lastTimeMillis: Long, seconds: Int): Boolean =
        System.currentTimeMillis() - lastTimeMillis > seconds * 1000L
}
