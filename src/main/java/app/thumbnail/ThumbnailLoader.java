/*
 * Implements ImageLoader with Glide. Both methods decode the source as a bitmap, scale it to a
 * targetSize square with center cropping, show the placeholder meanwhile and load the result into
 * the given ImageView. The two requests are identical; only loadThumbnail also logs the source
 * Uri.
 */
package app.thumbnail;


import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import loader.ImageLoader;

public class ThumbnailLoader implements ImageLoader {

    @Override
    public void loadThumbnail(Context context, int targetSize, Drawable placeholder, ImageView imageView, Uri source) {
        Log.d("TAG", "loadThumbnail: " + source);
        Glide.with(context).asBitmap().load(source)
                .apply(new RequestOptions().override(targetSize, targetSize).placeholder(placeholder).centerCrop())
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, int targetSize, Drawable placeholder, ImageView imageView, Uri source) {
        Glide.with(context)
                .asBitmap()
                .load(source)
                .apply(new RequestOptions().override(targetSize, targetSize).placeholder(placeholder).centerCrop())
                .into(imageView);
    }

}
