package dialogs

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import app.ui.binding.ProgressLabelBinding

/** A spinner with a message (layout progress_label) shown over a screen while it works. */
class LoadingDialog(context: Context) : Dialog(context) {

    private val binding = ProgressLabelBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)
        setCancelable(false)
    }

    fun setMessage(message: String) {
        binding.messageText.text = message
    }
}
