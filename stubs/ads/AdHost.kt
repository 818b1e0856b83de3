// Stand-in for the ads library's AdHost: a screen that says whether it shows ads.
package ads

interface AdHost {
    val isAdEnabled: Boolean
}
