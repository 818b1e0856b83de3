/*
 * Binds the horizontal_scroll layout to typed fields: a button with id panel_close and a
 * LinearLayout with id ratio_list. inflate passes the inflated root to bind, which finds both
 * views in that order and throws naming the first one missing. The root is cast to LinearLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import judi.com.kottlinbase.R;

/**
 * Binding for the horizontal_scroll layout: a confirm button and a scrolling row whose direct children are the ratio buttons.
 */
public final class HorizontalScrollBinding implements ViewBinding {
    private final LinearLayout rootView;

    /**
     * Bound to the view with id panel_close.
     */
    public final ImageView imageView;

    /**
     * Bound to the view with id ratio_list.
     */
    public final LinearLayout layout;

    private HorizontalScrollBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView, @NonNull LinearLayout layout) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.layout = layout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HorizontalScrollBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated detached and added by hand so bind gets the layout's own root. parent must be
        // non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.horizontal_scroll, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HorizontalScrollBinding bind(@NonNull View rootView) {
        int id;
        // If panel_close is missing, ratio_list is never looked up and the error names
        // panel_close.
        missingId: {
            id = R.id.panel_close;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.ratio_list;
            LinearLayout layout = ViewBindings.findChildViewById(rootView, id);
            if (layout == null) {
                break missingId;
            }

            return new HorizontalScrollBinding((LinearLayout) rootView, imageView, layout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
