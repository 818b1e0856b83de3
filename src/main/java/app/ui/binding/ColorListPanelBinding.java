/*
 * Binds the color_list_panel layout to typed fields. inflate inflates the layout and hands the
 * root to bind. bind looks up five required child views by id in a fixed order and throws on the
 * first one missing. The root must be a LinearLayout, since bind casts it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import judi.com.kottlinbase.ui.view.ColorListView;

import judi.com.kottlinbase.R;

/**
 * Binding for the color_list_panel layout: a close button, the colour row, the background grid, the category strip and a progress view.
 */
public final class ColorListPanelBinding implements ViewBinding {
    private final LinearLayout rootView;

    /**
     * Bound to the view with id panel_close.
     */
    public final ImageView imageView;

    public final ColorListView colorListView;

    public final RecyclerView recyclerView;

    public final RecyclerView recyclerView2;

    /**
     * Bound to the view with id progressBar.
     */
    public final ProgressBar loadingView;

    private ColorListPanelBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView, @NonNull ColorListView colorListView, @NonNull RecyclerView recyclerView, @NonNull RecyclerView recyclerView2, @NonNull ProgressBar loadingView) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.colorListView = colorListView;
        this.recyclerView = recyclerView;
        this.recyclerView2 = recyclerView2;
        this.loadingView = loadingView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ColorListPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attachToRoot false and adds the root afterwards, because with true inflate
        // would return the parent instead of the layout's own root and bind would cast the wrong
        // view. parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.color_list_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ColorListPanelBinding bind(@NonNull View rootView) {
        int id;
        // Labelled block: each failed lookup breaks out while id still holds the id being
        // searched, so the error below names the first missing view.
        missingId: {
            id = R.id.panel_close;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.color_list_view;
            ColorListView colorListView = ViewBindings.findChildViewById(rootView, id);
            if (colorListView == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.recycler_view2;
            RecyclerView recyclerView2 = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView2 == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout's root is not a LinearLayout.
            return new ColorListPanelBinding((LinearLayout) rootView, imageView, colorListView, recyclerView, recyclerView2, loadingView);
        }
        // getResourceName turns the numeric id into its package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
