/*
 * Binds the editor_activity layout to typed fields for the sticker canvas, the background view,
 * the top bar with its toggle button, the toolbar and the panel container. The one-argument
 * inflate uses no parent, and the three-argument form may attach to one. Both hand the root to
 * bind, which finds six required views by id in order and throws on the first one missing. The
 * root is cast to RelativeLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.xiaopo.flying.sticker.StickerView;

import judi.com.kottlinbase.R;

/**
 * Binding for the editor_activity layout: the sticker canvas over its pattern, the top bar, the toolbar and the panel slot.
 */
public final class EditorActivityBinding implements ViewBinding {
    private final RelativeLayout rootView;

    public final StickerView stickerView;

    public final ImageView backgroundView;

    public final LinearLayout topBar;

    public final ImageView bgToggleButton;

    public final LinearLayout toolbarView;

    public final FrameLayout panelContainer;

    private EditorActivityBinding(@NonNull RelativeLayout rootView, @NonNull StickerView stickerView, @NonNull ImageView backgroundView, @NonNull LinearLayout topBar, @NonNull ImageView bgToggleButton, @NonNull LinearLayout toolbarView, @NonNull FrameLayout panelContainer) {
        this.rootView = rootView;
        this.stickerView = stickerView;
        this.backgroundView = backgroundView;
        this.topBar = topBar;
        this.bgToggleButton = bgToggleButton;
        this.toolbarView = toolbarView;
        this.panelContainer = panelContainer;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EditorActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root's layout_ attributes have no container to resolve against.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EditorActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated detached and attached afterwards, so the returned view is the layout's root and
        // not the parent. parent must be non-null if attachToParent is true.
        View root = inflater.inflate(R.layout.editor_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EditorActivityBinding bind(@NonNull View rootView) {
        int id;
        // Six lookups in field order. A break leaves id holding the first id not found; for
        // example, a layout lacking top_bar fails at that step even if later views are also
        // missing.
        missingId: {
            id = R.id.sticker_view;
            StickerView stickerView = ViewBindings.findChildViewById(rootView, id);
            if (stickerView == null) {
                break missingId;
            }

            id = R.id.background_view;
            ImageView backgroundView = ViewBindings.findChildViewById(rootView, id);
            if (backgroundView == null) {
                break missingId;
            }

            id = R.id.top_bar;
            LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
            if (topBar == null) {
                break missingId;
            }

            id = R.id.bg_toggle_button;
            ImageView bgToggleButton = ViewBindings.findChildViewById(rootView, id);
            if (bgToggleButton == null) {
                break missingId;
            }

            id = R.id.toolbar_view;
            LinearLayout toolbarView = ViewBindings.findChildViewById(rootView, id);
            if (toolbarView == null) {
                break missingId;
            }

            id = R.id.panel_container;
            FrameLayout panelContainer = ViewBindings.findChildViewById(rootView, id);
            if (panelContainer == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout's root is not a RelativeLayout.
            return new EditorActivityBinding((RelativeLayout) rootView, stickerView, backgroundView, topBar, bgToggleButton, toolbarView, panelContainer);
        }
        // The message carries the resource name of the missing id, not its number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
