/*
 * A vertical LinearLayout that creates its two buttons in code and forwards each tap to the
 * hosting Context.
 */
package dialog

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import judi.com.kottlinbase.R

/**
 * The rating choices placed in a screen's layout; the screen, as OnRateListener, gets the choice.
 */
class RateDialog(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface OnRateListener {
        fun onRateNow()
        fun onCancelRate()
    }

    init {
        orientation = VERTICAL
        // The host Context must implement OnRateListener. The cast happens on click, so a host
        // that does not implement it throws ClassCastException at the first tap rather than at
        // inflation.
        addButton(R.id.button_one, R.string.rate_now) { (context as OnRateListener).onRateNow() }
        addButton(R.id.button_two, R.string.rate_later) { (context as OnRateListener).onCancelRate() }
    }

    private fun addButton(id: Int, text: Int, action: () -> Unit) {
        val button = Button(context)
        button.id = id
        button.setText(text)
        button.setOnClickListener { action() }
        addView(button)
    }
}
