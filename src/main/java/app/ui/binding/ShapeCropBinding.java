/*
 * Wraps the shape_crop layout: a LinearLayout root holding an ImageView and the app's custom crop
 * view. inflate builds the tree and hands it to bind. bind resolves image_view and then crop_view,
 * casts the root and builds the binding, or throws naming the first id it could not find.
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
import judi.com.kottlinbase.ui.view.ShapeCropView;

public final class ShapeCropBinding implements ViewBinding {
    private final LinearLayout rootView;

    /**
     * Bound from image_view, the same id VideoPlayerBinding binds to its previewImage.
     */
    public final ImageView imageView;

    /**
     * Bound from crop_view. The view at that id must be the app's ShapeCropView, the same type
     * EditorScreenBinding expects for its cropView.
     */
    public final ShapeCropView shapeCropView;

    private ShapeCropBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView,
            @NonNull ShapeCropView shapeCropView) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.shapeCropView = shapeCropView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ShapeCropBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ShapeCropBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies LayoutParams for the root. addView below performs the attach
        // and needs parent to be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.shape_crop, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ShapeCropBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // image_view is checked first, so if both views are missing the message names
            // image_view.
            id = R.id.image_view;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.crop_view;
            ShapeCropView shapeCropView = ViewBindings.findChildViewById(rootView, id);
            if (shapeCropView == null) {
                break missingId;
            }

            // Reached only when both children exist. The root must be a LinearLayout, or this cast
            // throws ClassCastException.
            return new ShapeCropBinding((LinearLayout) rootView, imageView, shapeCropView);
        }
        // id still holds the failed lookup's value and is turned into package:id/name for the
        // exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
