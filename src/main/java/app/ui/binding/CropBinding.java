/*
 * Binds the crop layout to typed fields. The one-argument inflate uses no parent, the
 * three-argument one can attach to a parent, and both pass the root to bind. bind looks up the
 * crop view and the ratio row, throwing with the first missing id. The root is cast to
 * RelativeLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.canhub.cropper.CropImageView;

import judi.com.kottlinbase.R;

/**
 * Binding for the crop layout: the crop view and the row of ratio buttons.
 */
public final class CropBinding implements ViewBinding {
    private final RelativeLayout rootView;

    public final CropImageView cropImageView;

    public final LinearLayout ratioLayout;

    private CropBinding(@NonNull RelativeLayout rootView, @NonNull CropImageView cropImageView, @NonNull LinearLayout ratioLayout) {
        this.rootView = rootView;
        this.cropImageView = cropImageView;
        this.ratioLayout = ratioLayout;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CropBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root's layout_ attributes in the XML have no container to apply
        // to.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CropBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed only so layout params resolve. Attaching is done by hand so the
        // returned view is the inflated root that bind expects.
        View root = inflater.inflate(R.layout.crop, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CropBinding bind(@NonNull View rootView) {
        int id;
        // The crop view is looked up before the ratio row, so when both are missing the error
        // names crop_image_view.
        missingId: {
            id = R.id.crop_image_view;
            CropImageView cropImageView = ViewBindings.findChildViewById(rootView, id);
            if (cropImageView == null) {
                break missingId;
            }

            id = R.id.ratio_layout;
            LinearLayout ratioLayout = ViewBindings.findChildViewById(rootView, id);
            if (ratioLayout == null) {
                break missingId;
            }

            return new CropBinding((RelativeLayout) rootView, cropImageView, ratioLayout);
        }
        // Reached only by a break, with id set to the view that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
