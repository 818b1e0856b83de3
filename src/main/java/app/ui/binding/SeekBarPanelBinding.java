/*
 * Gives typed access to the views of the seek_bar_panel layout. inflate creates the layout and
 * passes its root to bind, which looks up ten required views in a fixed order and stores them with
 * the root through the private constructor. Nothing is looked up later, so the fields are usable
 * as soon as inflate or bind returns. A layout lacking any of those ids fails at bind time instead
 * of when a field is first used.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import judi.com.kottlinbase.ui.view.ColorListView;

import judi.com.kottlinbase.R;

/**
 * Binding for the seek_bar_panel layout: two tabs, the border group (weight bar, colours) and the shadow group (blur, x, y bars).
 */
public final class SeekBarPanelBinding implements ViewBinding {
    private final LinearLayout rootView;

    /**
     * Bound from R.id.panel_close.
     */
    public final ImageView imageView;

    public final TextView textView1;

    public final TextView textView2;

    /**
     * Bound from R.id.border_group; linearLayout3 below is bound from R.id.shadow_group.
     */
    public final LinearLayout linearLayout2;

    public final LinearLayout linearLayout3;

    public final SeekBar seekBar1;

    public final SeekBar seekBar2;

    public final SeekBar seekBar3;

    public final SeekBar seekBar4;

    /**
     * Bound from R.id.color_list_view.
     */
    public final ColorListView colorListView;

    private SeekBarPanelBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView, @NonNull TextView textView1, @NonNull TextView textView2, @NonNull LinearLayout linearLayout2, @NonNull LinearLayout linearLayout3, @NonNull SeekBar seekBar1, @NonNull SeekBar seekBar2, @NonNull SeekBar seekBar3, @NonNull SeekBar seekBar4, @NonNull ColorListView colorListView) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.textView1 = textView1;
        this.textView2 = textView2;
        this.linearLayout2 = linearLayout2;
        this.linearLayout3 = linearLayout3;
        this.seekBar1 = seekBar1;
        this.seekBar2 = seekBar2;
        this.seekBar3 = seekBar3;
        this.seekBar4 = seekBar4;
        this.colorListView = colorListView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * parent is passed to the inflater only for layout params. The view is added to it by hand
     * when attachToParent is true, and a null parent is then not allowed because addView is called
     * on it.
     */
    @NonNull
    public static SeekBarPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.seek_bar_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SeekBarPanelBinding bind(@NonNull View rootView) {
        int id;
        // Each step sets id first and leaves the labelled block on the first null result. After
        // the block, id names the view that was missing, and the later lookups are skipped.
        missingId: {
            id = R.id.panel_close;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.textView1;
            TextView textView1 = ViewBindings.findChildViewById(rootView, id);
            if (textView1 == null) {
                break missingId;
            }

            id = R.id.textView2;
            TextView textView2 = ViewBindings.findChildViewById(rootView, id);
            if (textView2 == null) {
                break missingId;
            }

            id = R.id.border_group;
            LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout2 == null) {
                break missingId;
            }

            id = R.id.shadow_group;
            LinearLayout linearLayout3 = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout3 == null) {
                break missingId;
            }

            id = R.id.seekBar1;
            SeekBar seekBar1 = ViewBindings.findChildViewById(rootView, id);
            if (seekBar1 == null) {
                break missingId;
            }

            id = R.id.seekBar2;
            SeekBar seekBar2 = ViewBindings.findChildViewById(rootView, id);
            if (seekBar2 == null) {
                break missingId;
            }

            id = R.id.seekBar3;
            SeekBar seekBar3 = ViewBindings.findChildViewById(rootView, id);
            if (seekBar3 == null) {
                break missingId;
            }

            id = R.id.seekBar4;
            SeekBar seekBar4 = ViewBindings.findChildViewById(rootView, id);
            if (seekBar4 == null) {
                break missingId;
            }

            id = R.id.color_list_view;
            ColorListView colorListView = ViewBindings.findChildViewById(rootView, id);
            if (colorListView == null) {
                break missingId;
            }

            // The cast requires the layout root to be a LinearLayout. Any other root throws
            // ClassCastException here even when every child was found.
            return new SeekBarPanelBinding((LinearLayout) rootView, imageView, textView1, textView2, linearLayout2, linearLayout3, seekBar1, seekBar2, seekBar3, seekBar4, colorListView);
        }
        // The resource name is resolved only on failure, turning the numeric id into its
        // package:type/name text for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
