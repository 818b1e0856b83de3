package app.thumbnail;

import V0.h_2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import loader.ImageLoader;

/**
 * Both loaders build the same Glide request from the same arguments; only loadThumbnail logs the
 * source.
 */
public class ThumbnailLoader implements ImageLoader {

    @Override
    public void loadThumbnail(Context context, int targetSize, Drawable placeholder, ImageView imageView, Uri source) {
        // Every call logs the full source Uri under the tag "TAG".
        Log.d("TAG", "loadThumbnail: " + source);
        Glide.with(context).c().F0(source)
                .d(new h_2().b0(targetSize, targetSize).d0(placeholder).f())
                .D0(imageView);
    }

    @Override
    public void loadImage(Context context, int targetSize, Drawable placeholder, ImageView imageView, Uri source) {
        Glide.with(context)
                .c()
                .F0(source)
                .d(new h_2().b0(targetSize, targetSize).d0(placeholder).f())
                .D0(imageView);
    }

}
