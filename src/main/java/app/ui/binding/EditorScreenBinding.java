/*
 * Wraps the editor_screen layout as typed fields: the RelativeLayout root plus every child view
 * the editor needs, from the banner and toolbar buttons to the seek bars, the crop view and a run
 * of numbered labels. Both inflate overloads funnel into bind. bind walks the ids in a fixed order
 * inside one labeled block and stops at the first one missing. It then throws with that id's
 * resource name, or, if all are present, casts the root and passes every view to the private
 * constructor. An instance only holds references to views of a single inflated tree and keeps no
 * other state.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rendanex.ad.view.Banner;

import judi.com.kottlinbase.R;
import judi.com.kottlinbase.ui.view.ShapeCropView;

public final class EditorScreenBinding implements ViewBinding {
    /**
     * Outermost view of the layout, returned by getRoot. bind casts the root to RelativeLayout, so
     * the layout's top element has to be one.
     */
    private final RelativeLayout rootView;

    /**
     * Ad view found by banner_ad. The assignment inside bind casts the result of the generic
     * lookup to Banner, so a different view type at that id throws ClassCastException rather than
     * NullPointerException.
     */
    public final Banner bannerAd;

    public final ImageButton leftButton;

    public final ImageButton rotateButton;

    public final ImageButton flipButton;

    public final ImageButton confirmButton;

    public final TextView titleText;

    public final TextView subtitleText;

    public final LinearLayout optionLayout;

    public final LinearLayout sizeLayout;

    /**
     * Bound from color_container. NativeBannerBinding looks up the same id for its cardContainer,
     * and both expect a RelativeLayout there.
     */
    public final RelativeLayout colorContainer;

    public final LinearLayout effectLayout;

    public final LinearLayout ratioLayout;

    public final RelativeLayout frameContainer;

    public final LinearLayout toolsLayout;

    public final HorizontalScrollView toolsScroll;

    public final ImageView previewImage;

    public final RelativeLayout bottomLayout;

    public final RelativeLayout panelLayout;

    public final RecyclerView filterList;

    public final AppCompatSeekBar brightnessSeekBar;

    public final AppCompatSeekBar contrastSeekBar;

    /**
     * Custom view from the app's ui.view package, bound from crop_view. ShapeCropBinding binds the
     * same id to the same type.
     */
    public final ShapeCropView cropView;

    /**
     * label1 through label15 come from ids label1 to label15. In bind and the constructor,
     * overlayIcon sits between label12 and label13, unlike the order of these field declarations.
     */
    public final TextView label1;

    public final TextView label2;

    public final TextView label3;

    public final TextView label4;

    public final TextView label5;

    public final TextView label6;

    public final TextView label7;

    public final TextView label8;

    public final TextView label9;

    public final TextView label10;

    public final TextView label11;

    public final TextView label12;

    public final TextView label13;

    public final TextView label14;

    public final TextView label15;

    public final ImageView overlayIcon;

    public final TextView tvAiCut;

    /**
     * Declared as a TextView, so the view at btn_close only has to be a TextView or a subclass;
     * code using it as a Button needs its own cast.
     */
    public final TextView btnClose;

    public final FrameLayout imageContainer;

    /**
     * Parameter order follows the lookup order in bind, not the field order: overlayIcon comes
     * after label12. The compiler rejects a swap only where adjacent types differ. The fifteen
     * TextView labels could be passed in the wrong order without an error, and each field would
     * then point at another label's view.
     */
    private EditorScreenBinding(@NonNull RelativeLayout rootView, @NonNull Banner bannerAd,
            @NonNull ImageButton leftButton, @NonNull ImageButton rotateButton,
            @NonNull ImageButton flipButton, @NonNull ImageButton confirmButton,
            @NonNull TextView titleText, @NonNull TextView subtitleText,
            @NonNull LinearLayout optionLayout, @NonNull LinearLayout sizeLayout,
            @NonNull RelativeLayout colorContainer, @NonNull LinearLayout effectLayout,
            @NonNull LinearLayout ratioLayout, @NonNull RelativeLayout frameContainer,
            @NonNull LinearLayout toolsLayout, @NonNull HorizontalScrollView toolsScroll,
            @NonNull ImageView previewImage, @NonNull RelativeLayout bottomLayout,
            @NonNull RelativeLayout panelLayout, @NonNull RecyclerView filterList,
            @NonNull AppCompatSeekBar brightnessSeekBar, @NonNull AppCompatSeekBar contrastSeekBar,
            @NonNull ShapeCropView cropView, @NonNull TextView label1, @NonNull TextView label2,
            @NonNull TextView label3, @NonNull TextView label4, @NonNull TextView label5,
            @NonNull TextView label6, @NonNull TextView label7, @NonNull TextView label8,
            @NonNull TextView label9, @NonNull TextView label10, @NonNull TextView label11,
            @NonNull TextView label12, @NonNull ImageView overlayIcon, @NonNull TextView label13,
            @NonNull TextView label14, @NonNull TextView label15, @NonNull TextView tvAiCut,
            @NonNull TextView btnClose, @NonNull FrameLayout imageContainer) {
        this.rootView = rootView;
        this.bannerAd = bannerAd;
        this.leftButton = leftButton;
        this.rotateButton = rotateButton;
        this.flipButton = flipButton;
        this.confirmButton = confirmButton;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.optionLayout = optionLayout;
        this.sizeLayout = sizeLayout;
        this.colorContainer = colorContainer;
        this.effectLayout = effectLayout;
        this.ratioLayout = ratioLayout;
        this.frameContainer = frameContainer;
        this.toolsLayout = toolsLayout;
        this.toolsScroll = toolsScroll;
        this.previewImage = previewImage;
        this.bottomLayout = bottomLayout;
        this.panelLayout = panelLayout;
        this.filterList = filterList;
        this.brightnessSeekBar = brightnessSeekBar;
        this.contrastSeekBar = contrastSeekBar;
        this.cropView = cropView;
        this.label1 = label1;
        this.label2 = label2;
        this.label3 = label3;
        this.label4 = label4;
        this.label5 = label5;
        this.label6 = label6;
        this.label7 = label7;
        this.label8 = label8;
        this.label9 = label9;
        this.label10 = label10;
        this.label11 = label11;
        this.label12 = label12;
        this.label13 = label13;
        this.label14 = label14;
        this.label15 = label15;
        this.overlayIcon = overlayIcon;
        this.tvAiCut = tvAiCut;
        this.btnClose = btnClose;
        this.imageContainer = imageContainer;
    }

    /**
     * Returns exactly the view bind received, so the root and all child fields always belong to
     * one inflated tree.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Passes no parent, so the XML layout attributes on the root get no LayoutParams until the
     * caller adds the view to some container.
     */
    @NonNull
    public static EditorScreenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EditorScreenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false even with a parent, so the parent only shapes the root's
        // LayoutParams. The explicit addView below does the attaching, and it requires parent to
        // be non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.editor_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // All lookups live in bind, so inflating here and binding an already inflated view share
        // one validation path.
        return bind(root);
    }

    @NonNull
    public static EditorScreenBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block lets any lookup bail out with a single break. Each step assigns id
        // just before its lookup, so after a break id is the first missing one in this sequence,
        // and later ids are never looked up.
        missingId: {
            // Looked up first, so a layout missing banner_ad reports that id even if other views
            // are also missing.
            id = R.id.banner_ad;
            Banner bannerAd = ViewBindings.findChildViewById(rootView, id);
            if (bannerAd == null) {
                break missingId;
            }

            id = R.id.left_button;
            ImageButton leftButton = ViewBindings.findChildViewById(rootView, id);
            if (leftButton == null) {
                break missingId;
            }

            id = R.id.rotate_button;
            ImageButton rotateButton = ViewBindings.findChildViewById(rootView, id);
            if (rotateButton == null) {
                break missingId;
            }

            id = R.id.flip_button;
            ImageButton flipButton = ViewBindings.findChildViewById(rootView, id);
            if (flipButton == null) {
                break missingId;
            }

            id = R.id.confirm_button;
            ImageButton confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            id = R.id.title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.subtitle_text;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.option_layout;
            LinearLayout optionLayout = ViewBindings.findChildViewById(rootView, id);
            if (optionLayout == null) {
                break missingId;
            }

            id = R.id.size_layout;
            LinearLayout sizeLayout = ViewBindings.findChildViewById(rootView, id);
            if (sizeLayout == null) {
                break missingId;
            }

            id = R.id.color_container;
            RelativeLayout colorContainer = ViewBindings.findChildViewById(rootView, id);
            if (colorContainer == null) {
                break missingId;
            }

            id = R.id.effect_layout;
            LinearLayout effectLayout = ViewBindings.findChildViewById(rootView, id);
            if (effectLayout == null) {
                break missingId;
            }

            id = R.id.ratio_layout;
            LinearLayout ratioLayout = ViewBindings.findChildViewById(rootView, id);
            if (ratioLayout == null) {
                break missingId;
            }

            id = R.id.frame_container;
            RelativeLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
            if (frameContainer == null) {
                break missingId;
            }

            id = R.id.tools_layout;
            LinearLayout toolsLayout = ViewBindings.findChildViewById(rootView, id);
            if (toolsLayout == null) {
                break missingId;
            }

            // toolsScroll and toolsLayout are looked up separately by their own ids, so each must
            // exist somewhere below the root whatever their nesting in the XML.
            id = R.id.tools_scroll;
            HorizontalScrollView toolsScroll = ViewBindings.findChildViewById(rootView, id);
            if (toolsScroll == null) {
                break missingId;
            }

            id = R.id.preview_image;
            ImageView previewImage = ViewBindings.findChildViewById(rootView, id);
            if (previewImage == null) {
                break missingId;
            }

            id = R.id.bottom_layout;
            RelativeLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
            if (bottomLayout == null) {
                break missingId;
            }

            id = R.id.panel_layout;
            RelativeLayout panelLayout = ViewBindings.findChildViewById(rootView, id);
            if (panelLayout == null) {
                break missingId;
            }

            id = R.id.filter_list;
            RecyclerView filterList = ViewBindings.findChildViewById(rootView, id);
            if (filterList == null) {
                break missingId;
            }

            // The declared local type makes the implicit cast demand an AppCompatSeekBar at
            // brightness_seek_bar and at contrast_seek_bar. A plain view of another class throws
            // ClassCastException here.
            id = R.id.brightness_seek_bar;
            AppCompatSeekBar brightnessSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (brightnessSeekBar == null) {
                break missingId;
            }

            id = R.id.contrast_seek_bar;
            AppCompatSeekBar contrastSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (contrastSeekBar == null) {
                break missingId;
            }

            id = R.id.crop_view;
            ShapeCropView cropView = ViewBindings.findChildViewById(rootView, id);
            if (cropView == null) {
                break missingId;
            }

            id = R.id.label1;
            TextView label1 = ViewBindings.findChildViewById(rootView, id);
            if (label1 == null) {
                break missingId;
            }

            id = R.id.label2;
            TextView label2 = ViewBindings.findChildViewById(rootView, id);
            if (label2 == null) {
                break missingId;
            }

            id = R.id.label3;
            TextView label3 = ViewBindings.findChildViewById(rootView, id);
            if (label3 == null) {
                break missingId;
            }

            id = R.id.label4;
            TextView label4 = ViewBindings.findChildViewById(rootView, id);
            if (label4 == null) {
                break missingId;
            }

            id = R.id.label5;
            TextView label5 = ViewBindings.findChildViewById(rootView, id);
            if (label5 == null) {
                break missingId;
            }

            id = R.id.label6;
            TextView label6 = ViewBindings.findChildViewById(rootView, id);
            if (label6 == null) {
                break missingId;
            }

            id = R.id.label7;
            TextView label7 = ViewBindings.findChildViewById(rootView, id);
            if (label7 == null) {
                break missingId;
            }

            id = R.id.label8;
            TextView label8 = ViewBindings.findChildViewById(rootView, id);
            if (label8 == null) {
                break missingId;
            }

            id = R.id.label9;
            TextView label9 = ViewBindings.findChildViewById(rootView, id);
            if (label9 == null) {
                break missingId;
            }

            id = R.id.label10;
            TextView label10 = ViewBindings.findChildViewById(rootView, id);
            if (label10 == null) {
                break missingId;
            }

            id = R.id.label11;
            TextView label11 = ViewBindings.findChildViewById(rootView, id);
            if (label11 == null) {
                break missingId;
            }

            id = R.id.label12;
            TextView label12 = ViewBindings.findChildViewById(rootView, id);
            if (label12 == null) {
                break missingId;
            }

            // Looked up between label12 and label13 to match its position in the constructor's
            // parameter list.
            id = R.id.overlay_icon;
            ImageView overlayIcon = ViewBindings.findChildViewById(rootView, id);
            if (overlayIcon == null) {
                break missingId;
            }

            id = R.id.label13;
            TextView label13 = ViewBindings.findChildViewById(rootView, id);
            if (label13 == null) {
                break missingId;
            }

            id = R.id.label14;
            TextView label14 = ViewBindings.findChildViewById(rootView, id);
            if (label14 == null) {
                break missingId;
            }

            id = R.id.label15;
            TextView label15 = ViewBindings.findChildViewById(rootView, id);
            if (label15 == null) {
                break missingId;
            }

            id = R.id.tv_ai_cut;
            TextView tvAiCut = ViewBindings.findChildViewById(rootView, id);
            if (tvAiCut == null) {
                break missingId;
            }

            id = R.id.btn_close;
            TextView btnClose = ViewBindings.findChildViewById(rootView, id);
            if (btnClose == null) {
                break missingId;
            }

            // Last lookup; reaching the constructor call means every id above resolved to a
            // non-null view.
            id = R.id.image_container;
            FrameLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
            if (imageContainer == null) {
                break missingId;
            }

            // The root is cast to RelativeLayout only after every child is found. A missing child
            // therefore surfaces as NullPointerException before a wrong root type can surface as
            // ClassCastException.
            return new EditorScreenBinding((RelativeLayout) rootView, bannerAd, leftButton,
                    rotateButton, flipButton, confirmButton, titleText, subtitleText, optionLayout,
                    sizeLayout, colorContainer, effectLayout, ratioLayout, frameContainer,
                    toolsLayout, toolsScroll, previewImage, bottomLayout, panelLayout, filterList,
                    brightnessSeekBar, contrastSeekBar, cropView, label1, label2, label3, label4,
                    label5, label6, label7, label8, label9, label10, label11, label12, overlayIcon,
                    label13, label14, label15, tvAiCut, btnClose, imageContainer);
        }
        // Reached only through a break. For example, if filter_list is absent, id still holds
        // R.id.filter_list, the seek bars and everything after them are never looked up, and the
        // message names that id as package:id/filter_list.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
