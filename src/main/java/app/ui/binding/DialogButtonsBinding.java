/*
 * Wraps the dialog_buttons layout, so callers get its root LinearLayout and four child views as
 * typed fields instead of repeated findViewById calls. Either inflate overload builds the view
 * tree and passes it to bind. bind looks up each required id in turn and casts the root, then
 * builds the binding. If any child is absent, it fails at once with that view's resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import judi.com.kottlinbase.R;

public final class DialogButtonsBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final Button buttonOne;

    public final Button buttonTwo;

    public final TextView titleText;

    /**
     * Filled from the view with id label_text, not from an id named after the message.
     */
    public final TextView messageText;

    private DialogButtonsBinding(@NonNull LinearLayout rootView, @NonNull Button buttonOne,
            @NonNull Button buttonTwo, @NonNull TextView titleText, @NonNull TextView messageText) {
        this.rootView = rootView;
        this.buttonOne = buttonOne;
        this.buttonTwo = buttonTwo;
        this.titleText = titleText;
        this.messageText = messageText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogButtonsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogButtonsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false even when a parent is given, so the parent only supplies layout
        // params for the root. Attaching happens below through addView, which needs parent to be
        // non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.dialog_buttons, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogButtonsBinding bind(@NonNull View rootView) {
        int id;
        // Each step stores its id in id before the lookup, so a break leaves id holding the first
        // id not found. For example, a layout lacking button_two ends here with id equal to
        // R.id.button_two, and dialog_title and label_text are never checked.
        missingId: {
            id = R.id.button_one;
            Button buttonOne = ViewBindings.findChildViewById(rootView, id);
            if (buttonOne == null) {
                break missingId;
            }

            id = R.id.button_two;
            Button buttonTwo = ViewBindings.findChildViewById(rootView, id);
            if (buttonTwo == null) {
                break missingId;
            }

            id = R.id.dialog_title;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.label_text;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            return new DialogButtonsBinding((LinearLayout) rootView, buttonOne, buttonTwo,
                    titleText, messageText);
        }
        // getResourceName turns the numeric id into a readable package:id/name string for the
        // exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
