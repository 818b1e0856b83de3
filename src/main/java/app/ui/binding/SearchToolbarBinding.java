/*
 * Holds typed references to the views of the search_toolbar layout so callers reach them without
 * their own id lookups. inflate creates the layout and hands its root to bind. bind looks up each
 * required view, builds the nested TextFormatPanelBinding from the included view, and passes
 * everything to the private constructor. Every field is final and set once there, and getRoot
 * returns the LinearLayout that holds them all.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import judi.com.kottlinbase.ui.view.OutlineTextView;
import judi.com.kottlinbase.ui.view.VerticalSeekBar;

import judi.com.kottlinbase.R;

/**
 * Binding for the search_toolbar layout (text editor): the bottom buttons, the text field, the preview, the size bar, the font grid and the included format panel.
 */
public final class SearchToolbarBinding implements ViewBinding {
    /**
     * Root of the layout. bind casts the view it is given to LinearLayout, so any other root type
     * fails there with a ClassCastException.
     */
    private final LinearLayout rootView;

    /**
     * Bound from R.id.dismisView. The other button fields map in order to stickerTab, fontTab,
     * formatTab and writeTab.
     */
    public final TextView button1;

    public final TextView button2;

    public final ImageView button3;

    public final ImageView button4;

    public final ImageView button5;

    public final EditText edt;

    public final OutlineTextView tvText;

    public final VerticalSeekBar verticalSeekBar;

    /**
     * Bound from R.id.size_value, not from an id named textView.
     */
    public final TextView textView;

    public final RecyclerView recyclerviewFont;

    public final ProgressBar progressBar;

    /**
     * Binding for the panel included under R.id.includedBinding. Its own views are looked up
     * inside that included view only.
     */
    public final TextFormatPanelBinding includedBinding;

    private SearchToolbarBinding(@NonNull LinearLayout rootView, @NonNull TextView button1, @NonNull TextView button2, @NonNull ImageView button3, @NonNull ImageView button4, @NonNull ImageView button5, @NonNull EditText edt, @NonNull OutlineTextView tvText, @NonNull VerticalSeekBar verticalSeekBar, @NonNull TextView textView, @NonNull RecyclerView recyclerviewFont, @NonNull ProgressBar progressBar, @NonNull TextFormatPanelBinding includedBinding) {
        this.rootView = rootView;
        this.button1 = button1;
        this.button2 = button2;
        this.button3 = button3;
        this.button4 = button4;
        this.button5 = button5;
        this.edt = edt;
        this.tvText = tvText;
        this.verticalSeekBar = verticalSeekBar;
        this.textView = textView;
        this.recyclerviewFont = recyclerviewFont;
        this.progressBar = progressBar;
        this.includedBinding = includedBinding;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * parent is given to the inflater only so the root gets layout params that fit that parent;
     * the inflater never attaches it. The view is attached by addView only when attachToParent is
     * true, and that case needs a non-null parent.
     */
    @NonNull
    public static SearchToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.search_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SearchToolbarBinding bind(@NonNull View rootView) {
        int id;
        // id is reassigned before each lookup, so when a lookup returns null and the block is
        // left, id still holds that view's id and the code after the block can name it. Lookups
        // run in the listed order, so only the first missing view is reported.
        missingId: {
            id = R.id.dismisView;
            TextView button1 = ViewBindings.findChildViewById(rootView, id);
            if (button1 == null) {
                break missingId;
            }

            id = R.id.stickerTab;
            TextView button2 = ViewBindings.findChildViewById(rootView, id);
            if (button2 == null) {
                break missingId;
            }

            id = R.id.fontTab;
            ImageView button3 = ViewBindings.findChildViewById(rootView, id);
            if (button3 == null) {
                break missingId;
            }

            id = R.id.formatTab;
            ImageView button4 = ViewBindings.findChildViewById(rootView, id);
            if (button4 == null) {
                break missingId;
            }

            id = R.id.writeTab;
            ImageView button5 = ViewBindings.findChildViewById(rootView, id);
            if (button5 == null) {
                break missingId;
            }

            id = R.id.edt;
            EditText edt = ViewBindings.findChildViewById(rootView, id);
            if (edt == null) {
                break missingId;
            }

            id = R.id.tvText;
            OutlineTextView tvText = ViewBindings.findChildViewById(rootView, id);
            if (tvText == null) {
                break missingId;
            }

            id = R.id.verticalSeekBar;
            VerticalSeekBar verticalSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (verticalSeekBar == null) {
                break missingId;
            }

            id = R.id.size_value;
            TextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            id = R.id.recyclerviewFont;
            RecyclerView recyclerviewFont = ViewBindings.findChildViewById(rootView, id);
            if (recyclerviewFont == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.includedBinding;
            // Fetched as a plain View and handed to TextFormatPanelBinding.bind. That method casts
            // it to LinearLayout, runs its own lookups inside it, and throws its own
            // NullPointerException for a missing inner view.
            View includedBindingView = ViewBindings.findChildViewById(rootView, id);
            if (includedBindingView == null) {
                break missingId;
            }
            TextFormatPanelBinding includedBinding = TextFormatPanelBinding.bind(includedBindingView);

            return new SearchToolbarBinding((LinearLayout) rootView, button1, button2, button3, button4, button5, edt, tvText, verticalSeekBar, textView, recyclerviewFont, progressBar, includedBinding);
        }
        // getResourceName gives the full package:type/name form of the id, so the message names
        // the exact layout id that was absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
