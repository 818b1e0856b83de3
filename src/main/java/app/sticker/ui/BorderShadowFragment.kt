/*
 * Edits the border and shadow of the editor's current subject through a two-tab panel of sliders
 * and a color list. On creation it reads the presenter's SubjectFx to place the sliders and loads
 * the solid colors in the background. It then registers itself as the listener for all four
 * sliders, both tab labels and the color list. Changes reach the EditorPresenter only when a drag
 * ends or a color is picked, since progress changes during a drag are ignored.
 */
package app.sticker.ui

import app.editor.EditorPresenter
import app.ui.base.BaseFragment
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import app.styles.LoadCallback
import app.ui.binding.SeekBarPanelBinding
import judi.com.kottlinbase.R
import judi.com.kottlinbase.model.GraColor
import judi.com.kottlinbase.model.SubjectFx
import judi.com.kottlinbase.ui.view.ColorListView

class BorderShadowFragment: BaseFragment<SeekBarPanelBinding>(), SeekBar.OnSeekBarChangeListener,
    ColorListView.OnColorSelectedListener, View.OnClickListener{

    override fun initViews(
        parent: ViewGroup?,
        attach: Boolean
    ) {
        binding = SeekBarPanelBinding.inflate(layoutInflater, parent, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // The close icon ends the panel through the presenter; with no presenter the tap does
        // nothing.
        binding.imageView.setOnClickListener { (presenter as EditorPresenter?)?.close() }
        if (presenter != null) {
            val subjectFx: SubjectFx = (presenter as EditorPresenter).getSubjectFx()
            // The sliders start from the current effect values; the weight slider sends progress / 3.
            binding.seekBar1.progress = subjectFx.borderWeight * 3
            binding.seekBar2.progress = subjectFx.normalShadowBlur()
            // The first two translate values go to seekBar3 and seekBar4, the same bars later sent
            // as the second and third arguments of setShadow, so an unchanged offset is sent back
            // as it was read.
            val shadows = subjectFx.normalShadowTranslate()
            binding.seekBar3.progress = shadows[0]
            binding.seekBar4.progress = shadows[1]
            // Colors load off the main thread, and onResult checks isAdded because the fragment
            // may have been removed before the list arrives.
            runTaskAsync<List<GraColor>>(object : LoadCallback<List<GraColor>> {
                override fun doInBackground(): List<GraColor> {
                    return (presenter as EditorPresenter).resourceLoader.solidColors
                }

                override fun onResult(result: List<GraColor>) {
                    if (isAdded) {
                        binding.colorListView.setColorList(result)
                        // The transparent choice goes in front of the loaded colors.
                        binding.colorListView.addTransparentItem()
                    }
                }
            })
        }
        binding.seekBar1.setOnSeekBarChangeListener(this@BorderShadowFragment)
        binding.colorListView.listener = this@BorderShadowFragment
        binding.textView1.setOnClickListener(this)
        binding.textView2.setOnClickListener(this)
        // Simulating a tap on the first label runs onClick, so the panel opens on the
        // linearLayout2 tab with textView1 selected.
        binding.textView1.performClick()
        binding.seekBar2.setOnSeekBarChangeListener(this@BorderShadowFragment)
        binding.seekBar3.setOnSeekBarChangeListener(this@BorderShadowFragment)
        binding.seekBar4.setOnSeekBarChangeListener(this@BorderShadowFragment)
    }


    override fun getLoadingView(): View? {
        return null
    }

    /**
     * Switches tabs: the tapped label is selected and its section shown, and the other section is
     * set GONE; clicks from any other view id change nothing.
     */
    override fun onClick(view: View?) {
        if (view == null) {
            return
        }
        when (view.id) {
            R.id.textView1 -> {
                binding.textView1.setSelected(true)
                binding.textView2.setSelected(false)
                binding.linearLayout2.setVisibility(View.VISIBLE)
                binding.linearLayout3.setVisibility(View.GONE)
            }

            R.id.textView2 -> {
                binding.textView1.setSelected(false)
                binding.textView2.setSelected(true)
                binding.linearLayout2.setVisibility(View.GONE)
                binding.linearLayout3.setVisibility(View.VISIBLE)
            }
        }
    }

    override fun onProgressChanged(
        seekBar: SeekBar?,
        progress: Int,
        fromUser: Boolean
    ) {
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * seekBar1 sends its progress divided by 3 with integer division, so a border weight of 4
     * starts the bar at 12 and a release at 14 still sends 4. Releasing any other slider sends
     * blur and both offsets together, so the shadow is always set as one.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        if (seekBar == null) {
            return
        }
        if (seekBar.id == R.id.seekBar1) {
            (presenter as EditorPresenter?)?.setBorderWeight(binding.seekBar1.progress / 3)
        } else {
            (presenter as EditorPresenter?)?.setShadow(
                binding.seekBar2.progress,
                binding.seekBar3.progress,
                binding.seekBar4.progress
            )
        }

    }

    override fun onColorSelected(graColor: GraColor) {
        (presenter as EditorPresenter?)?.onBorderColorChanged(graColor)
    }
}
