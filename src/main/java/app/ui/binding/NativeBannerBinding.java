/*
 * Wraps the native_banner layout: a RelativeLayout root holding a native ad view, an add button, a
 * close button, two cards with a container, and two lists. Both inflate overloads funnel into
 * bind. bind resolves eight ids in order inside a labeled block and casts the root once all are
 * present. Otherwise it throws a NullPointerException naming the first id it could not find. The
 * binding only holds references to views of one inflated tree.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.rendanex.ad.view.NativeBanner;

import judi.com.kottlinbase.R;

public final class NativeBannerBinding implements ViewBinding {
    private final RelativeLayout rootView;

    /**
     * Native ad view from the ad library, found by native_banner_ad. Its declared type forces a
     * cast in bind, so another view class at that id throws ClassCastException.
     */
    public final NativeBanner nativeBannerAd;

    /**
     * Material FloatingActionButton; the assignment in bind requires the add_button view to be
     * that class or a subclass.
     */
    public final FloatingActionButton addButton;

    public final ImageButton closeButton;

    public final CardView cardTop;

    public final RelativeLayout cardContainer;

    public final CardView cardBottom;

    public final RecyclerView listTop;

    public final RecyclerView listBottom;

    private NativeBannerBinding(@NonNull RelativeLayout rootView,
            @NonNull NativeBanner nativeBannerAd, @NonNull FloatingActionButton addButton,
            @NonNull ImageButton closeButton, @NonNull CardView cardTop,
            @NonNull RelativeLayout cardContainer, @NonNull CardView cardBottom,
            @NonNull RecyclerView listTop, @NonNull RecyclerView listBottom) {
        this.rootView = rootView;
        this.nativeBannerAd = nativeBannerAd;
        this.addButton = addButton;
        this.closeButton = closeButton;
        this.cardTop = cardTop;
        this.cardContainer = cardContainer;
        this.cardBottom = cardBottom;
        this.listTop = listTop;
        this.listBottom = listBottom;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NativeBannerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NativeBannerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the parent only provides LayoutParams for the root. The addView
        // call below attaches it, and it fails on a null parent if attachToParent is true.
        View root = inflater.inflate(R.layout.native_banner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NativeBannerBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Each step assigns id before its lookup so that, after a break, id names the first
            // missing view. The ad view comes first, so its absence hides any later missing ids.
            id = R.id.native_banner_ad;
            NativeBanner nativeBannerAd = ViewBindings.findChildViewById(rootView, id);
            if (nativeBannerAd == null) {
                break missingId;
            }

            id = R.id.add_button;
            FloatingActionButton addButton = ViewBindings.findChildViewById(rootView, id);
            if (addButton == null) {
                break missingId;
            }

            id = R.id.close_button;
            ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.card_top;
            CardView cardTop = ViewBindings.findChildViewById(rootView, id);
            if (cardTop == null) {
                break missingId;
            }

            // cardContainer is resolved from color_container, not from an id of its own. The view
            // there must be a RelativeLayout, the same type EditorScreenBinding expects for that
            // id.
            id = R.id.color_container;
            RelativeLayout cardContainer = ViewBindings.findChildViewById(rootView, id);
            if (cardContainer == null) {
                break missingId;
            }

            id = R.id.card_bottom;
            CardView cardBottom = ViewBindings.findChildViewById(rootView, id);
            if (cardBottom == null) {
                break missingId;
            }

            // listTop and listBottom are separate RecyclerViews. A layout with only one of them
            // fails at whichever id is checked first and still missing.
            id = R.id.list_top;
            RecyclerView listTop = ViewBindings.findChildViewById(rootView, id);
            if (listTop == null) {
                break missingId;
            }

            id = R.id.list_bottom;
            RecyclerView listBottom = ViewBindings.findChildViewById(rootView, id);
            if (listBottom == null) {
                break missingId;
            }

            // Only reached when all eight lookups succeed. The root cast to RelativeLayout runs
            // last.
            return new NativeBannerBinding((RelativeLayout) rootView, nativeBannerAd, addButton,
                    closeButton, cardTop, cardContainer, cardBottom, listTop, listBottom);
        }
        // For example, if card_bottom is absent, id is R.id.card_bottom, list_top and list_bottom
        // are never checked, and the message names card_bottom.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
