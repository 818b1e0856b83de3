// Stand-in for the app's consent manager over Google's User Messaging Platform (not served here):
// consent is not required, so ads may be requested and gathering resolves at once.
package consent

import android.app.Activity
import android.content.Context
import com.google.android.ump.FormError

class ConsentManager private constructor() {

    fun canRequestAds(): Boolean = true

    fun gatherConsent(activity: Activity, onResult: (FormError?) -> Unit) = onResult(null)

    companion object {
        private val instance = ConsentManager()

        @JvmStatic
        fun getInstance(context: Context): ConsentManager = instance
    }
}
