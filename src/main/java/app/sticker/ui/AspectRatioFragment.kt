/*
 * Shows a row of aspect-ratio options and forwards the chosen ratio to the editor presenter. Every
 * direct child of the layout gets this fragment as its click listener, and onClick turns the
 * tapped view's id into a width/height pair for setAspectRatio. The separate image view closes the
 * editor instead. If no EditorPresenter is found, taps change nothing.
 */
package app.sticker.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.editor.EditorPresenter
import app.ui.base.BaseFragment
import app.ui.binding.HorizontalScrollBinding
import judi.com.kottlinbase.R

class AspectRatioFragment : BaseFragment<HorizontalScrollBinding>(), View.OnClickListener {

    private fun notifyConfirm(v: View) {
        presenter<EditorPresenter>()?.close()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.imageView.setOnClickListener(::notifyConfirm)
        // Registers each direct child, so a child whose id has no branch in onClick is clickable
        // but has no effect.
        for (i in 0 until binding.layout.childCount) {
            val child = binding.layout.getChildAt(i)
            child.setOnClickListener(this)
        }
    }

    override fun getLoadingView(): View? {
        return null
    }

    override fun initViews(parentViewGroup: ViewGroup?, attachToRoot: Boolean) {
        // The attachToRoot flag is ignored and nothing is attached here; the parent only supplies layout
        // params.
        binding = HorizontalScrollBinding.inflate(layoutInflater, parentViewGroup, false)
    }

    override fun onClick(v: View?) {
        if (v == null) return

        // Looked up on every click; when it is null the safe calls below skip the ratio change.
        val editorPresenter = presenter<EditorPresenter>()
        when (v.id) {
            R.id.ar_1_1 -> {
                editorPresenter?.setAspectRatio(1f, 1f)
            }

            R.id.ar_9_16 -> {
                editorPresenter?.setAspectRatio(9f, 16f)
            }

            R.id.ar_3_5 -> {
                editorPresenter?.setAspectRatio(3f, 5f)
            }

            R.id.ar_3_4 -> {
                editorPresenter?.setAspectRatio(3f, 4f)
            }

            // Ratios are passed exactly as labelled and never reduced, so 4:6 is sent as 4f, 6f
            // rather than 2f, 3f.
            R.id.ar_4_6 -> {
                editorPresenter?.setAspectRatio(4f, 6f)
            }

            R.id.ar_4_5 -> {
                editorPresenter?.setAspectRatio(4f, 5f)
            }

            R.id.ar_16_9 -> {
                editorPresenter?.setAspectRatio(16f, 9f)
            }

            R.id.ar_5_3 -> {
                editorPresenter?.setAspectRatio(5f, 3f)
            }

            R.id.ar_6_4 -> {
                editorPresenter?.setAspectRatio(6f, 4f)
            }

            R.id.ar_4_3 -> {
                editorPresenter?.setAspectRatio(4f, 3f)
            }

            R.id.ar_2_1 -> {
                editorPresenter?.setAspectRatio(2f, 1f)
            }
        }
    }
}
