/*
 * Wraps the progress_overlay layout: a RelativeLayout root around a single ProgressBar found by
 * progress_bar. Both inflate overloads end in bind, which checks that one child and casts the
 * root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import judi.com.kottlinbase.R;

public final class ProgressOverlayBinding implements ViewBinding {
    private final RelativeLayout rootView;

    /**
     * Bound from progress_bar; the view there must be a ProgressBar or a subclass, or the
     * assignment in bind throws ClassCastException.
     */
    public final ProgressBar progressBar;

    private ProgressOverlayBinding(@NonNull RelativeLayout rootView,
            @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.progressBar = progressBar;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProgressOverlayBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProgressOverlayBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent while keeping attachToRoot false gives the root proper LayoutParams
        // without attaching it. attachToParent then decides, through addView on a non-null parent.
        View root = inflater.inflate(R.layout.progress_overlay, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProgressOverlayBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Only one id is checked, so any break from this block means progress_bar was not
            // found below the root.
            id = R.id.progress_bar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            return new ProgressOverlayBinding((RelativeLayout) rootView, progressBar);
        }
        // The message reads Missing required view with ID followed by package:id/progress_bar.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
