package app.editor;

import android.graphics.Bitmap;

import com.xiaopo.flying.sticker.Sticker;

import java.util.List;

import judi.com.kottlinbase.model.GraColor;
import judi.com.kottlinbase.model.SubjectFx;
import judi.com.kottlinbase.model.TextFormat;
import judi.com.kottlinbase.ui.erase.CutoutManager;
import judi.com.kottlinbase.ui.erase.EraseResourceLoader;

/**
 * What the editor panels may ask of the editor screen (EditorActivity). Written in Java so the
 * panels can read the getters as properties (eraser, resourceLoader).
 */
public interface EditorPresenter {
    CutoutManager getEraser();

    EraseResourceLoader getResourceLoader();

    SubjectFx getSubjectFx();

    List<Sticker> getStickers();

    /** Closes the open panel and brings the toolbar back. */
    void close();

    void setAspectRatio(float w, float h);

    void addOverlayFromPath(String path);

    void addImageSticker(String path);

    void addTextSticker(Bitmap bmp, TextFormat format);

    TextFormat findTextFormat(String id);

    void changeBackgroundColor(GraColor colorBg);

    void changeBackgroundImage(String path);

    void startCrop(String path);

    void openImagePicker();

    void onBorderColorChanged(GraColor color);

    void setBorderWeight(int weight);

    void setShadow(int blur, int offsetX, int offsetY);

    void setStickerLocked(String name, boolean lock);

    boolean removeSticker(Sticker sticker);

    boolean moveStickerToTop(Sticker sticker);

    /** One step toward the front; false when it cannot move. */
    boolean moveForward(Sticker sticker);

    /** One step toward the back; false when it cannot move. */
    boolean moveBackward(Sticker sticker);
}
