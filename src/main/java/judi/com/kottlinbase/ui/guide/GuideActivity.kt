/*
 * Shows a screen from a simple linear binding that closes at once unless its launch intent carries
 * a non-negative "arg_mode" extra; the close click also finishes it.
 */
package judi.com.kottlinbase.ui.guide

import android.view.View
import app.ui.base.BaseActivity
import app.ui.binding.SimpleLinearBinding

class GuideActivity : BaseActivity<SimpleLinearBinding>() {

    override fun initBinding() {
        binding = SimpleLinearBinding.inflate(layoutInflater)
    }

    override fun setupData() {
        if (intent == null || intent.extras == null ||
            !intent.extras!!.containsKey("arg_mode") || intent.extras!!.getInt("arg_mode") < 0) {
            finish()
        }
    }

    fun onCloseClick(view: View) {
        finish()
    }
}
