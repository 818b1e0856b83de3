/*
 * Binds the image_recycler layout to typed fields: a button with id panel_close and a RecyclerView
 * with id recycler_view. inflate passes the root to bind, which looks them up in that order and
 * throws with the first id not found. The root must be a LinearLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import judi.com.kottlinbase.R;

/**
 * Binding for the image_recycler layout: a confirm button over a horizontal list.
 */
public final class ImageRecyclerBinding implements ViewBinding {
    private final LinearLayout rootView;

    /**
     * Bound to the view with id panel_close.
     */
    public final ImageView imageView;

    public final RecyclerView recyclerView;

    private ImageRecyclerBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ImageRecyclerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Not attached during inflation, so inflate returns the layout's root, which bind then
        // casts. parent must be non-null if attachToParent is true.
        View root = inflater.inflate(R.layout.image_recycler, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageRecyclerBinding bind(@NonNull View rootView) {
        int id;
        // A failed lookup breaks out with id still naming that view, giving the exception below
        // its message.
        missingId: {
            id = R.id.panel_close;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root is not a LinearLayout.
            return new ImageRecyclerBinding((LinearLayout) rootView, imageView, recyclerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
