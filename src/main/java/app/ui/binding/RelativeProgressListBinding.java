/*
 * Binds the relative_progress_list layout, whose RelativeLayout root holds one required
 * RecyclerView. inflate passes the inflated root to bind, which throws with the view's resource
 * name if recycler_view is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import judi.com.kottlinbase.R;

/**
 * Binding for the relative_progress_list layout: a RelativeLayout root holding one required RecyclerView.
 */
public final class RelativeProgressListBinding implements ViewBinding {
    private final RelativeLayout rootView;

    public final RecyclerView recyclerView;

    private RelativeProgressListBinding(@NonNull RelativeLayout rootView, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RelativeProgressListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated without attaching so the returned view is the layout's root. parent must be
        // non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.relative_progress_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RelativeProgressListBinding bind(@NonNull View rootView) {
        // Only one required view, so a plain null check replaces the labelled block used where
        // several lookups share one error path.
        int id = R.id.recycler_view;
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
        if (recyclerView == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The cast throws ClassCastException if the layout's root is not a RelativeLayout.
        return new RelativeProgressListBinding((RelativeLayout) rootView, recyclerView);
    }
}
