/*
 * Wraps the video_player layout: a RelativeLayout root holding two buttons, a frame container, an
 * image view and a VideoView. Both inflate overloads end in bind. bind looks up five ids in a
 * fixed order inside a labeled block, then casts the root and builds the binding. If an id is
 * missing, it throws with that id's resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import judi.com.kottlinbase.R;

public final class VideoPlayerBinding implements ViewBinding {
    private final RelativeLayout rootView;

    /**
     * Filled from the view with id rotate_button, the id EditorScreenBinding uses for its
     * rotateButton. The view there must be an ImageButton.
     */
    public final ImageButton closeButton;

    public final Button actionButton;

    /**
     * Bound from video_container. It is declared as a FrameLayout, so the view at that id must be
     * one or a subclass.
     */
    public final FrameLayout frameContainer;

    /**
     * Bound from image_view, the same id ShapeCropBinding uses for its imageView.
     */
    public final ImageView previewImage;

    public final VideoView videoView;

    private VideoPlayerBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton closeButton,
            @NonNull Button actionButton, @NonNull FrameLayout frameContainer,
            @NonNull ImageView previewImage, @NonNull VideoView videoView) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.actionButton = actionButton;
        this.frameContainer = frameContainer;
        this.previewImage = previewImage;
        this.videoView = videoView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the parent only provides LayoutParams for the root. addView
        // below attaches it, and it calls into parent, so attachToParent true needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.video_player, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VideoPlayerBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Each step assigns id before its lookup so a break leaves id naming the first missing
            // view. rotate_button is checked first, so its absence is reported before any other
            // missing id.
            id = R.id.rotate_button;
            ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.action_button;
            Button actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.video_container;
            FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
            if (frameContainer == null) {
                break missingId;
            }

            id = R.id.image_view;
            ImageView previewImage = ViewBindings.findChildViewById(rootView, id);
            if (previewImage == null) {
                break missingId;
            }

            // Last lookup. A VideoView is required here, so another view class at video_view
            // throws ClassCastException instead of the missing-view error.
            id = R.id.video_view;
            VideoView videoView = ViewBindings.findChildViewById(rootView, id);
            if (videoView == null) {
                break missingId;
            }

            // Only reached once all five children are found. The root cast to RelativeLayout
            // happens last.
            return new VideoPlayerBinding((RelativeLayout) rootView, closeButton, actionButton,
                    frameContainer, previewImage, videoView);
        }
        // For example, if video_container is absent, id is R.id.video_container, image_view and
        // video_view are never looked up, and the message names video_container.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
