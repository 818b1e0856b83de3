// Stand-in for the media picker library's image engine: draws a picker cell or preview from a media Uri.
package loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageLoader {
    void loadThumbnail(Context context, int targetSize, Drawable placeholder, ImageView imageView, Uri source);

    void loadImage(Context context, int targetSize, Drawable placeholder, ImageView imageView, Uri source);
}
