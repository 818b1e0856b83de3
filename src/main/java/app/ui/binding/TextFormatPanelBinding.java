/*
 * Gives typed access to the views of the text_format_panel layout. Unlike the two sibling bindings
 * it has no inflate method, so it only wraps a view tree that already exists;
 * SearchToolbarBinding.bind builds one from the view found under R.id.includedBinding. bind checks
 * 27 required views in a fixed order and stops at the first one absent. Otherwise it hands them,
 * with the root, to the private constructor, which stores each in a final field.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import judi.com.kottlinbase.ui.view.ColorListView;

import judi.com.kottlinbase.R;

/**
 * Binding for the text_format_panel layout: the five format tabs (field names differ from their ids), the shared value bar, colours, shadow and spacing bars, style and align buttons.
 */
public final class TextFormatPanelBinding implements ViewBinding {
    /**
     * The view passed to bind, cast to LinearLayout; it is the included view itself.
     */
    private final LinearLayout rootView;

    /**
     * Looked up among the root's descendants, not the root itself, so the layout must nest a view
     * with this id below its top level.
     */
    public final LinearLayout containerTextFormat;

    public final LinearLayout tabLayout;

    /**
     * Bound from R.id.addTab. borderTab, backgroundTab and shadowTab come from R.id.bucketTab,
     * R.id.shapeTab and R.id.eraseTab, while spacingTab keeps its id name.
     */
    public final TextView textTab;

    public final TextView borderTab;

    public final TextView backgroundTab;

    public final TextView shadowTab;

    public final TextView spacingTab;

    public final ImageView iconView;

    /**
     * Bound from R.id.valueText.
     */
    public final TextView textView;

    public final SeekBar valueSeekBar;

    /**
     * Bound from R.id.colorList, a ColorListView like the one in SeekBarPanelBinding but under a
     * different id.
     */
    public final ColorListView colorList;

    public final LinearLayout panelFirst;

    public final LinearLayout panelSecond;

    public final LinearLayout panelThird;

    public final LinearLayout extraPanel;

    /**
     * Unlike SeekBarPanelBinding, whose bars use numbered seekBar ids, each bar here is bound from
     * an id equal to its field name.
     */
    public final SeekBar shadowOpacitySeekBar;

    public final SeekBar shadowBlurSeekBar;

    public final SeekBar shadowDxSeekBar;

    public final SeekBar shadowDySeekBar;

    public final SeekBar letterSpacingSeekBar;

    public final SeekBar lineSpacingSeekBar;

    public final TextView boldButton;

    public final TextView underlineButton;

    public final TextView italicButton;

    public final TextView alignLeftButton;

    public final TextView alignCenterButton;

    public final TextView alignRightButton;

    /**
     * Private so instances come only from bind. bind returns before reaching construction whenever
     * a lookup is null, so every argument here has been found.
     */
    private TextFormatPanelBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout containerTextFormat, @NonNull LinearLayout tabLayout, @NonNull TextView textTab, @NonNull TextView borderTab, @NonNull TextView backgroundTab, @NonNull TextView shadowTab, @NonNull TextView spacingTab, @NonNull ImageView iconView, @NonNull TextView textView, @NonNull SeekBar valueSeekBar, @NonNull ColorListView colorList, @NonNull LinearLayout panelFirst, @NonNull LinearLayout panelSecond, @NonNull LinearLayout panelThird, @NonNull LinearLayout extraPanel, @NonNull SeekBar shadowOpacitySeekBar, @NonNull SeekBar shadowBlurSeekBar, @NonNull SeekBar shadowDxSeekBar, @NonNull SeekBar shadowDySeekBar, @NonNull SeekBar letterSpacingSeekBar, @NonNull SeekBar lineSpacingSeekBar, @NonNull TextView boldButton, @NonNull TextView underlineButton, @NonNull TextView italicButton, @NonNull TextView alignLeftButton, @NonNull TextView alignCenterButton, @NonNull TextView alignRightButton) {
        this.rootView = rootView;
        this.containerTextFormat = containerTextFormat;
        this.tabLayout = tabLayout;
        this.textTab = textTab;
        this.borderTab = borderTab;
        this.backgroundTab = backgroundTab;
        this.shadowTab = shadowTab;
        this.spacingTab = spacingTab;
        this.iconView = iconView;
        this.textView = textView;
        this.valueSeekBar = valueSeekBar;
        this.colorList = colorList;
        this.panelFirst = panelFirst;
        this.panelSecond = panelSecond;
        this.panelThird = panelThird;
        this.extraPanel = extraPanel;
        this.shadowOpacitySeekBar = shadowOpacitySeekBar;
        this.shadowBlurSeekBar = shadowBlurSeekBar;
        this.shadowDxSeekBar = shadowDxSeekBar;
        this.shadowDySeekBar = shadowDySeekBar;
        this.letterSpacingSeekBar = letterSpacingSeekBar;
        this.lineSpacingSeekBar = lineSpacingSeekBar;
        this.boldButton = boldButton;
        this.underlineButton = underlineButton;
        this.italicButton = italicButton;
        this.alignLeftButton = alignLeftButton;
        this.alignCenterButton = alignCenterButton;
        this.alignRightButton = alignRightButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * bind does not inflate: rootView must already contain the whole panel. A view whose root is
     * not a LinearLayout fails at the cast, and only after all 27 lookups succeed.
     */
    @NonNull
    public static TextFormatPanelBinding bind(@NonNull View rootView) {
        int id;
        // id is written before each lookup and the block is left on the first null, so id then
        // holds the missing view's id. For example, if the layout lacked R.id.bucketTab, the
        // containerTextFormat, tabLayout and addTab lookups would pass. id would be R.id.bucketTab
        // when the block breaks, the exception would name that id, and the 23 later views would
        // never be searched.
        missingId: {
            id = R.id.containerTextFormat;
            LinearLayout containerTextFormat = ViewBindings.findChildViewById(rootView, id);
            if (containerTextFormat == null) {
                break missingId;
            }

            id = R.id.tabLayout;
            LinearLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }

            id = R.id.addTab;
            TextView textTab = ViewBindings.findChildViewById(rootView, id);
            if (textTab == null) {
                break missingId;
            }

            id = R.id.bucketTab;
            TextView borderTab = ViewBindings.findChildViewById(rootView, id);
            if (borderTab == null) {
                break missingId;
            }

            id = R.id.shapeTab;
            TextView backgroundTab = ViewBindings.findChildViewById(rootView, id);
            if (backgroundTab == null) {
                break missingId;
            }

            id = R.id.eraseTab;
            TextView shadowTab = ViewBindings.findChildViewById(rootView, id);
            if (shadowTab == null) {
                break missingId;
            }

            id = R.id.spacingTab;
            TextView spacingTab = ViewBindings.findChildViewById(rootView, id);
            if (spacingTab == null) {
                break missingId;
            }

            id = R.id.iconView;
            ImageView iconView = ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }

            // The field is textView but the id is valueText; the id is what must appear in the
            // layout.
            id = R.id.valueText;
            TextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            id = R.id.valueSeekBar;
            SeekBar valueSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (valueSeekBar == null) {
                break missingId;
            }

            id = R.id.colorList;
            ColorListView colorList = ViewBindings.findChildViewById(rootView, id);
            if (colorList == null) {
                break missingId;
            }

            id = R.id.panelFirst;
            LinearLayout panelFirst = ViewBindings.findChildViewById(rootView, id);
            if (panelFirst == null) {
                break missingId;
            }

            id = R.id.panelSecond;
            LinearLayout panelSecond = ViewBindings.findChildViewById(rootView, id);
            if (panelSecond == null) {
                break missingId;
            }

            id = R.id.panelThird;
            LinearLayout panelThird = ViewBindings.findChildViewById(rootView, id);
            if (panelThird == null) {
                break missingId;
            }

            id = R.id.extraPanel;
            LinearLayout extraPanel = ViewBindings.findChildViewById(rootView, id);
            if (extraPanel == null) {
                break missingId;
            }

            id = R.id.shadowOpacitySeekBar;
            SeekBar shadowOpacitySeekBar = ViewBindings.findChildViewById(rootView, id);
            if (shadowOpacitySeekBar == null) {
                break missingId;
            }

            id = R.id.shadowBlurSeekBar;
            SeekBar shadowBlurSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (shadowBlurSeekBar == null) {
                break missingId;
            }

            id = R.id.shadowDxSeekBar;
            SeekBar shadowDxSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (shadowDxSeekBar == null) {
                break missingId;
            }

            id = R.id.shadowDySeekBar;
            SeekBar shadowDySeekBar = ViewBindings.findChildViewById(rootView, id);
            if (shadowDySeekBar == null) {
                break missingId;
            }

            id = R.id.letterSpacingSeekBar;
            SeekBar letterSpacingSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (letterSpacingSeekBar == null) {
                break missingId;
            }

            id = R.id.lineSpacingSeekBar;
            SeekBar lineSpacingSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (lineSpacingSeekBar == null) {
                break missingId;
            }

            id = R.id.boldButton;
            TextView boldButton = ViewBindings.findChildViewById(rootView, id);
            if (boldButton == null) {
                break missingId;
            }

            id = R.id.underlineButton;
            TextView underlineButton = ViewBindings.findChildViewById(rootView, id);
            if (underlineButton == null) {
                break missingId;
            }

            id = R.id.italicButton;
            TextView italicButton = ViewBindings.findChildViewById(rootView, id);
            if (italicButton == null) {
                break missingId;
            }

            id = R.id.alignLeftButton;
            TextView alignLeftButton = ViewBindings.findChildViewById(rootView, id);
            if (alignLeftButton == null) {
                break missingId;
            }

            id = R.id.alignCenterButton;
            TextView alignCenterButton = ViewBindings.findChildViewById(rootView, id);
            if (alignCenterButton == null) {
                break missingId;
            }

            id = R.id.alignRightButton;
            TextView alignRightButton = ViewBindings.findChildViewById(rootView, id);
            if (alignRightButton == null) {
                break missingId;
            }

            // Argument order must match the constructor's parameter list exactly. Many neighbours
            // share a type (seven SeekBars, twelve TextViews, six inner LinearLayouts), so a swap
            // would still compile and bind the wrong view.
            return new TextFormatPanelBinding((LinearLayout) rootView, containerTextFormat, tabLayout, textTab, borderTab, backgroundTab, shadowTab, spacingTab, iconView, textView, valueSeekBar, colorList, panelFirst, panelSecond, panelThird, extraPanel, shadowOpacitySeekBar, shadowBlurSeekBar, shadowDxSeekBar, shadowDySeekBar, letterSpacingSeekBar, lineSpacingSeekBar, boldButton, underlineButton, italicButton, alignLeftButton, alignCenterButton, alignRightButton);
        }
        // Reached only through a break, so id is always a lookup that returned null;
        // getResourceName gives its package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
