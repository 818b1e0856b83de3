/*
 * Wraps the progress_label layout: a LinearLayout root holding a progress bar and a message
 * TextView. inflate builds the tree and passes it to bind, which looks up both ids in order. bind
 * fails with the first missing id's name, or returns the binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import judi.com.kottlinbase.R;

public final class ProgressLabelBinding implements ViewBinding {
    private final LinearLayout rootView;

    /**
     * Bound from loading_bar. ProgressOverlayBinding's field with the same name is bound from
     * progress_bar instead.
     */
    public final ProgressBar progressBar;

    /**
     * Bound from message_text, unlike DialogButtonsBinding's messageText, which comes from
     * label_text.
     */
    public final TextView messageText;

    private ProgressLabelBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar progressBar,
            @NonNull TextView messageText) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.messageText = messageText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProgressLabelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProgressLabelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only shapes the root's LayoutParams here. The explicit addView below attaches
        // it and needs parent to be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.progress_label, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProgressLabelBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The progress bar is checked first, so a layout missing both views reports
            // loading_bar.
            id = R.id.loading_bar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.message_text;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            // The root cast to LinearLayout comes after both lookups; another root type throws
            // ClassCastException.
            return new ProgressLabelBinding((LinearLayout) rootView, progressBar, messageText);
        }
        // id still holds whichever of the two lookups failed, and getResourceName turns it into
        // package:id/name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
