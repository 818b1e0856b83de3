/*
 * Builds a plain Dialog from the dialog_buttons layout. Each setter on AlertDialogBuilder stores a
 * string resource id, a flag or a listener and returns the builder, so calls chain. create() then
 * inflates the binding and applies everything in one pass. A resource id of 0 means unset.
 */
package dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import app.ui.binding.DialogButtonsBinding

class DialogBuilder {

    /**
     * Receives the tapped button view. As a fun interface, it can be passed as a lambda.
     */
    fun interface DialogClickListener {
        fun onClick(v: View)
    }

    /** A title, a message and up to two buttons (layout dialog_buttons); a tap on a button closes it. */
    class AlertDialogBuilder(private val context: Context) {
        @StringRes private var title = 0
        @StringRes private var message = 0
        private var cancelable = true
        private var canceledOnTouchOutside = true
        @StringRes private var positiveText = 0
        private var positiveListener: DialogClickListener? = null
        @StringRes private var negativeText = 0
        private var negativeListener: DialogClickListener? = null

        fun setTitle(@StringRes title: Int) = apply { this.title = title }

        fun setMessage(@StringRes message: Int) = apply { this.message = message }

        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        fun setCanceledOnTouchOutside(cancel: Boolean) = apply { canceledOnTouchOutside = cancel }

        fun setPositiveButton(@StringRes text: Int, listener: DialogClickListener?) = apply {
            positiveText = text
            positiveListener = listener
        }

        fun setNegativeButton(@StringRes text: Int, listener: DialogClickListener?) = apply {
            negativeText = text
            negativeListener = listener
        }

        /**
         * Each call inflates a fresh layout and builds a new Dialog from the current settings, so
         * later setter calls affect only dialogs created afterwards.
         */
        fun create(): Dialog {
            val dialog = Dialog(context)
            val binding = DialogButtonsBinding.inflate(LayoutInflater.from(context))
            dialog.setContentView(binding.root)
            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
            bindText(binding.titleText, title)
            bindText(binding.messageText, message)
            bindButton(dialog, binding.buttonOne, positiveText, positiveListener)
            bindButton(dialog, binding.buttonTwo, negativeText, negativeListener)
            return dialog
        }

        /**
         * An unset id of 0 sets the view GONE so it takes no space. For example, a builder given
         * only setPositiveButton shows no title, no message and no second button.
         */
        private fun bindText(view: TextView, @StringRes text: Int) {
            if (text == 0) view.visibility = View.GONE else view.setText(text)
        }

        private fun bindButton(dialog: Dialog, button: Button, @StringRes text: Int, listener: DialogClickListener?) {
            bindText(button, text)
            button.setOnClickListener {
                // Dismisses before the listener runs, so the dialog closes even when the listener
                // is null.
                dialog.dismiss()
                listener?.onClick(it)
            }
        }
    }
}
