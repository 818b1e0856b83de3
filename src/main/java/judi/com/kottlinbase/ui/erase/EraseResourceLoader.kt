/*
 * Builds and caches the lists of remote backgrounds, overlays, stickers, fonts and shapes that the
 * erase editor offers, and downloads the chosen files. Each fetch method lists a Firebase Storage
 * folder and hands the result to a private save method, which writes a Gson JSON listing into
 * dataDir and then calls onComplete. The load methods read those listings back and mark each item
 * local or idle, depending on whether a file with the same name already sits in the matching
 * folder under filesRoot. The download methods write into those same folders, so the next load
 * reports the item as local. Colour lists come from a raw resource, a built-in fallback, or a
 * Palette run over a bitmap.
 */
package judi.com.kottlinbase.ui.erase

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.util.Log

import androidx.palette.graphics.Palette

import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.ListResult
import com.google.firebase.storage.StorageReference

import com.google.gson.Gson

import java.io.File

import judi.com.kottlinbase.R
import judi.com.kottlinbase.model.Bg
import judi.com.kottlinbase.model.BgCat
import judi.com.kottlinbase.model.BgCatWrapper
import judi.com.kottlinbase.model.BgWrapper
import judi.com.kottlinbase.model.DownloadItem
import judi.com.kottlinbase.model.GraColor
import judi.com.kottlinbase.model.GraColorWrapper
import judi.com.kottlinbase.model.ImgSticker
import judi.com.kottlinbase.model.ImgStickerCat
import judi.com.kottlinbase.model.ImgStickerCatWrapper
import judi.com.kottlinbase.model.ImgStickerWrapper
import judi.com.kottlinbase.model.Overlay
import judi.com.kottlinbase.model.OverlayCat
import judi.com.kottlinbase.model.OverlayCatWrapper
import judi.com.kottlinbase.model.OverlayWrapper
import judi.com.kottlinbase.model.Shape
import judi.com.kottlinbase.model.ShapeWrapper
import judi.com.kottlinbase.model.TextFont
import judi.com.kottlinbase.model.TextFontWrapper

import app.media.BitmapSaver
import app.util.FileUtils

/**
 * Loads and caches background, font, sticker, overlay, and shape resources for the erase editor.
 * Uses Firebase Storage for remote assets.
 */
class EraseResourceLoader(private val context: Context) {
    
    private val TAG = "ResLoader"
    
    /**
     * Every event carries a string key: a fixed label such as "BG_CAT" or "FONT_LIST" for listing
     * fetches, and the url or thumb for file downloads. Listeners use that key to tell which
     * request finished.
     */
    interface LoadCallback {
        fun onProgress(fileName: String, per: Int)
        fun onError(fileName: String?, e: Exception)
        fun onComplete(fileName: String?)
    }
    
    /**
     * Stored JSON holds full URLs built by appending path segments to these bases, so cached
     * listings keep the base that was in use when they were fetched.
     */
    private val bgBaseUrl = "gs://storage-bucket.example/erase/background"
    private val fontBaseUrl = "gs://storage-bucket.example/erase/font"
    private val stickerBaseUrl = "gs://storage-bucket.example/erase/sticker"
    private val overlayBaseUrl = "gs://storage-bucket.example/erase/overlay"
    private val shapeBaseUrl = "gs://storage-bucket.example/erase/shape"
    
    /**
     * Each access re-checks the folder and creates it with mkdir. That needs only one level
     * because filesDir already exists. It holds only the JSON listings that clearCachedFiles
     * removes.
     */
    val dataDir: File 
        get() {
            val dir = File(context.filesDir, "data")
            if (!dir.exists()) dir.mkdir()
            return dir
        }
        
    /**
     * Downloaded assets live here, apart from dataDir, so clearing the JSON listings leaves
     * downloaded files in place.
     */
    val filesRoot: File
        get() {
            val dir = File(context.filesDir, "files")
            if (!dir.exists()) dir.mkdir()
            return dir
        }
        
    /**
     * Reading filesRoot first makes sure the parent exists, so a single-level mkdir is enough for
     * each asset folder.
     */
    val bgDir: File get() = File(filesRoot, "bg").apply { if (!exists()) mkdir() }
    val fontDir: File get() = File(filesRoot, "fonts").apply { if (!exists()) mkdir() }
    val stickerDir: File get() = File(filesRoot, "sticker").apply { if (!exists()) mkdir() }
    val overlayDir: File get() = File(filesRoot, "overlay").apply { if (!exists()) mkdir() }

    val shapeDir: File
        get() {
            val dir = File(filesRoot, "shape")
            if (!dir.exists()) dir.mkdir()
            return dir
        }

    /**
     * Fixed names for the category listings; needsRefresh checks the background, sticker and
     * overlay ones.
     */
    val bgCatJsonFile: File get() = File(dataDir, "bg_cat.json")
    val fontsJsonFile: File get() = File(dataDir, "fonts.json")
    val stickerCatJsonFile: File get() = File(dataDir, "sticker_cat.json")
    val overlayCatJsonFile: File get() = File(dataDir, "overlay_cat.json")
    
    /**
     * Overlay and sticker listings carry a prefix in their file names, while a background listing
     * is named after its category alone.
     */
    fun getBgJsonFile(cat: String): File = File(dataDir, "$cat.json")
    fun getOverlayJsonFile(cat: String): File = File(dataDir, "OVERLAY_$cat.json")
    fun getStickerJsonFile(cat: String): File = File(dataDir, "STICKER_$cat.json")
    fun getShapesJsonFile(): File = File(dataDir, "shapes.json")

    val defaultColors: List<GraColor>
        get() {
            // The raw resource is read and parsed again on every access, and solidColors goes
            // through this too.
            val jsonStr = BitmapSaver.readRawResource(context, R.raw.gradient_default)
            // A null or empty resource read falls back to a fixed list of six single-colour
            // entries followed by one two-colour left-to-right gradient.
            if (jsonStr.isNullOrEmpty()) {
                val colors = mutableListOf<GraColor>()
                colors.add(GraColor("WHITE", arrayListOf(Color.WHITE)))
                colors.add(GraColor("BLACK", arrayListOf(Color.BLACK)))
                colors.add(GraColor("YELLOW", arrayListOf(Color.YELLOW)))
                colors.add(GraColor("RED", arrayListOf(Color.RED)))
                colors.add(GraColor("GREEN", arrayListOf(Color.GREEN)))
                colors.add(GraColor("ff1b6b", arrayListOf(Color.parseColor("#ff1b6b"))))
                colors.add(GraColor("g.696eff", arrayListOf(Color.parseColor("#696eff"), Color.parseColor("#f8acff")), GradientDrawable.Orientation.LEFT_RIGHT))
                return colors
            }
            return Gson().fromJson(jsonStr, GraColorWrapper::class.java).list
        }

    /**
     * The filter keeps the order of defaultColors and builds a new list on each access.
     */
    val solidColors: List<GraColor>
        get() {
            val list = defaultColors
            val it = mutableListOf<GraColor>()
            for (c in list) {
                 if (c.isSolid()) it.add(c)
            }
            return it
        }

    @SuppressLint("CheckResult")
    fun fetchBgCats(callback: LoadCallback?) {
        // listAll reports subfolders as prefixes and files as items. The result arrives later
        // through the listeners, and a null callback is allowed.
        val reference: StorageReference = FirebaseStorage.getInstance().getReferenceFromUrl(bgBaseUrl)
        reference.listAll()
            .addOnSuccessListener { input -> saveBgCats(callback, input) }
            .addOnFailureListener { e -> callback?.onError("BG_CAT", e) }
    }
    
    private fun saveBgCats(callback: LoadCallback?, result: ListResult) {
        val list = mutableListOf<BgCat>()
        
        // Only subfolders become categories. For example, a folder "nature" gets the thumbnail
        // ".../background/nature/thumb/icon.jpg".
        for (ref in result.prefixes) {
            val catName = ref.name
            val cat = BgCat(catName)
            cat.smallThumb = "$bgBaseUrl/${ref.name}/thumb/icon.jpg"
            list.add(cat)
        }
        
        val wrapper = BgCatWrapper(list)
        val json = Gson().toJson(wrapper)
        Log.d(TAG, ":fetchBgCatData $json")
        // Overwrites any earlier listing. An empty result still writes a wrapper with an empty
        // list.
        FileUtils.saveText(json, bgCatJsonFile)
        
        // Fires only after the JSON is saved, so a listener can call loadBgCats straight away.
        callback?.onComplete("BG_CAT")
    }

    @SuppressLint("CheckResult")
    fun fetchBgItems(cat: BgCat, callback: LoadCallback?) {
        val reference: StorageReference = FirebaseStorage.getInstance().getReferenceFromUrl("$bgBaseUrl/${cat.name}")
        reference.listAll()
            .addOnSuccessListener { input -> saveBgItems(cat, callback, input) }
            .addOnFailureListener { e -> callback?.onError("bgDataFile", e) }
    }
    
    /**
     * Only files directly inside the category folder become items; the thumb folder is a prefix
     * and is skipped. "a.jpg" gives the url ".../nature/a.jpg" and the thumb
     * ".../nature/thumb/a.jpg".
     */
    private fun saveBgItems(cat: BgCat, callback: LoadCallback?, result: ListResult) {
        val list = mutableListOf<Bg>()
        
        for (ref in result.items) {
            val item = Bg("$bgBaseUrl/${cat.name}/${ref.name}")
            item.smallThumb = "$bgBaseUrl/${cat.name}/thumb/${ref.name}"
            list.add(item)
        }
        
        val wrapper = BgWrapper(list)
        val json = Gson().toJson(wrapper)
        Log.d(TAG, ":fetchBgData $json")
        // Keyed by cat.name, the same key that hasBgCache and loadBgs use.
        FileUtils.saveText(json, getBgJsonFile(cat.name))
        
        // Success reports "BG_LIST" but failure reports "bgDataFile", so a listener filtering by
        // key has to know both.
        callback?.onComplete("BG_LIST")
    }

    @SuppressLint("CheckResult")
    fun fetchOverlayCats(callback: LoadCallback?) {
        val reference: StorageReference = FirebaseStorage.getInstance().getReferenceFromUrl(overlayBaseUrl)
        reference.listAll()
            .addOnSuccessListener { input -> saveOverlayCats(callback, input) }
            .addOnFailureListener { e -> callback?.onError("OVERLAY_CAT", e) }
    }
    
    /**
     * Works like saveBgCats, with the same icon.jpg thumbnail layout under the overlay base.
     */
    private fun saveOverlayCats(callback: LoadCallback?, result: ListResult) {
        val list = mutableListOf<OverlayCat>()
        
        for (ref in result.prefixes) {
            val cat = OverlayCat(ref.name)
            cat.smallThumb = "$overlayBaseUrl/${ref.name}/thumb/icon.jpg"
            list.add(cat)
        }
        
        val wrapper = OverlayCatWrapper(list)
        val json = Gson().toJson(wrapper)
        Log.d(TAG, ":fetchOverlayCatData $json")
        FileUtils.saveText(json, overlayCatJsonFile)
        
        callback?.onComplete("OVERLAY_CAT")
    }

    @SuppressLint("CheckResult")
    fun fetchOverlayItems(cat: OverlayCat, callback: LoadCallback?) {
        val reference: StorageReference = FirebaseStorage.getInstance().getReferenceFromUrl("$overlayBaseUrl/${cat.name}")
        reference.listAll()
            .addOnSuccessListener { input -> saveOverlayItems(cat, callback, input) }
            .addOnFailureListener { e -> callback?.onError("OVERLAY_LIST", e) }
    }
    
    /**
     * Works like saveBgItems; each thumbnail has the same file name inside the category's thumb
     * folder.
     */
    private fun saveOverlayItems(cat: OverlayCat, callback: LoadCallback?, result: ListResult) {
        val list = mutableListOf<Overlay>()
        
        for (ref in result.items) {
            val item = Overlay("$overlayBaseUrl/${cat.name}/${ref.name}")
            item.smallThumb = "$overlayBaseUrl/${cat.name}/thumb/${ref.name}"
            list.add(item)
        }
        
        val wrapper = OverlayWrapper(list)
        val json = Gson().toJson(wrapper)
        Log.d(TAG, ":fetchOverlayData $json")
        FileUtils.saveText(json, getOverlayJsonFile(cat.name))
        
        callback?.onComplete("OVERLAY_LIST")
    }

    @SuppressLint("CheckResult")
    fun fetchStickerCats(callback: LoadCallback?) {
        val reference: StorageReference = FirebaseStorage.getInstance().getReferenceFromUrl(stickerBaseUrl)
        reference.listAll()
            .addOnSuccessListener { input -> saveStickerCats(callback, input) }
            .addOnFailureListener { e -> callback?.onError("STICKER_CAT", e) }
    }
    
    private fun saveStickerCats(callback: LoadCallback?, result: ListResult) {
        val list = mutableListOf<ImgStickerCat>()
        
        for (ref in result.prefixes) {
            val cat = ImgStickerCat(ref.name)
            // Sticker category icons are expected as icon.png, unlike the jpg icons of backgrounds
            // and overlays.
            cat.smallThumb = "$stickerBaseUrl/${ref.name}/thumb/icon.png"
            list.add(cat)
        }
        
        val wrapper = ImgStickerCatWrapper(list)
        val json = Gson().toJson(wrapper)
        Log.d(TAG, ":fetchStickerCatData $json")
        FileUtils.saveText(json, stickerCatJsonFile)
        
        callback?.onComplete("STICKER_CAT")
    }

    @SuppressLint("CheckResult")
    fun fetchStickerItems(cat: ImgStickerCat, callback: LoadCallback?) {
        val reference: StorageReference = FirebaseStorage.getInstance().getReferenceFromUrl("$stickerBaseUrl/${cat.name}")
        reference.listAll()
            .addOnSuccessListener { input -> saveStickerItems(cat, callback, input) }
            .addOnFailureListener { e -> callback?.onError("STICKER_LIST", e) }
    }
    
    /**
     * Works like saveBgItems for stickers, stored under the STICKER_ prefix listing.
     */
    private fun saveStickerItems(cat: ImgStickerCat, callback: LoadCallback?, result: ListResult) {
        val list = mutableListOf<ImgSticker>()
        
        for (ref in result.items) {
            val item = ImgSticker("$stickerBaseUrl/${cat.name}/${ref.name}")
            item.smallThumb = "$stickerBaseUrl/${cat.name}/thumb/${ref.name}"
            list.add(item)
        }
        
        val wrapper = ImgStickerWrapper(list)
        val json = Gson().toJson(wrapper)
        Log.d(TAG, ":fetchStickerData $json")
        FileUtils.saveText(json, getStickerJsonFile(cat.name))
        
        callback?.onComplete("STICKER_LIST")
    }

    @SuppressLint("CheckResult")
    fun fetchFonts(callback: LoadCallback?) {
        val reference: StorageReference = FirebaseStorage.getInstance().getReferenceFromUrl(fontBaseUrl)
        reference.listAll()
            .addOnSuccessListener { input -> saveFonts(callback, input) }
            .addOnFailureListener { e -> callback?.onError("fetchFontsData", e) }
    }
    
    /**
     * Only files directly under the font base are listed, each wrapped as a TextFont built from
     * its full storage URL.
     */
    private fun saveFonts(callback: LoadCallback?, result: ListResult) {
        val list = ArrayList<TextFont>()
        
        for (ref in result.items) {
            val font = TextFont("$fontBaseUrl/${ref.name}")
            list.add(font)
        }
        
        // An empty listing leaves any earlier fonts.json untouched, yet onComplete below still
        // fires.
        if (!list.isNullOrEmpty()) {
            val wrapper = TextFontWrapper(list)
            val json = Gson().toJson(wrapper)
            Log.d(TAG, ":fetchFontsData $json")
             FileUtils.saveText(json, fontsJsonFile)
        }
       
        
        callback?.onComplete("FONT_LIST")
    }

    /**
     * A zero-length file counts as missing, so a truncated save makes the caller fetch again.
     */
    fun hasBgCache(cat: String): Boolean {
        val f = getBgJsonFile(cat)
        return f.exists() && f.length() > 0
    }

    /**
     * Null or empty text gives a new empty list, not an exception.
     */
    fun loadBgCats(): List<BgCat> {
        val json = FileUtils.readText(bgCatJsonFile)
        if (json.isNullOrEmpty()) return ArrayList()
        val wrapper = Gson().fromJson(json, BgCatWrapper::class.java)
        return wrapper.list
    }

    /**
     * Each item's process is set from whether bgDir holds a file named after the URL's last path
     * segment. For example, ".../background/nature/a.jpg" is checked as bgDir/a.jpg, the same name
     * downloadBgFile writes. Items whose URL has no last segment keep the state Gson gave them.
     */
    fun loadBgs(cat: BgCat): List<DownloadItem> {
        val json = FileUtils.readText(getBgJsonFile(cat.name))
        if (json.isNullOrEmpty()) return ArrayList()
        val wrapper = Gson().fromJson(json, BgWrapper::class.java)
        for (bg in wrapper.list) {
            val last = Uri.parse(bg.url).lastPathSegment
            if(last.isNullOrEmpty()) continue
            val file = File(bgDir, last)
            if (file.exists()) bg.process = DownloadItem.STATE_LOCAL else bg.process = DownloadItem.STATE_IDLE
        }
        // Entry for picking a background from the device, placed first
        val bg = Bg("PICK")
        bg.process = DownloadItem.STATE_LOCAL
        // Inserting at index 0 shifts every downloaded item's position by one in the returned
        // list.
        wrapper.list.add(0, bg)
        return wrapper.list
    }

    /**
     * The local name is the URL's last path segment, so two categories holding files with the same
     * name share one local file.
     */
    fun downloadBgFile(url: String, callback: LoadCallback?) {
        val last = Uri.parse(url).lastPathSegment
        if (last.isNullOrEmpty()) {
            callback?.onError(url, RuntimeException("File not found"))
            return
        }
        
        val localFile = File(bgDir, last)
        val reference = FirebaseStorage.getInstance().getReferenceFromUrl(url)
        
        reference.getFile(localFile).addOnFailureListener { e -> callback?.onError(url, e) }.addOnSuccessListener { callback?.onComplete(url) }
            .addOnProgressListener { snapshot -> 
                var per = 0L
                // When the size is not known yet, the total is not positive and progress stays 0.
                // The math runs in Long: 512 of 2048 bytes gives 51200 / 2048 = 25.
                if (snapshot.totalByteCount > 0) {
                    per = snapshot.bytesTransferred * 100 / snapshot.totalByteCount
                }
                callback?.onProgress(url, per.toInt())
            }
    }

    /**
     * Zero-length files count as missing, as in hasBgCache.
     */
    fun hasOverlayCache(cat: String): Boolean {
        val f = getOverlayJsonFile(cat)
        return f.exists() && f.length() > 0
    }

    fun loadOverlayCats(): List<OverlayCat> {
        val json = FileUtils.readText(overlayCatJsonFile)
        if (json.isNullOrEmpty()) return ArrayList()
        val wrapper = Gson().fromJson(json, OverlayCatWrapper::class.java)
        return wrapper.list
    }

    /**
     * Marks local or idle the same way as loadBgs, but against overlayDir and with no extra entry
     * added.
     */
    fun loadOverlays(cat: OverlayCat): List<Overlay> {
        val json = FileUtils.readText(getOverlayJsonFile(cat.name))
        if (json.isNullOrEmpty()) return ArrayList()
        val wrapper = Gson().fromJson(json, OverlayWrapper::class.java)
        for (item in wrapper.list) {
            val last = Uri.parse(item.url).lastPathSegment
            if(last.isNullOrEmpty()) continue
            val file = File(overlayDir, last)
            if (file.exists()) item.process = DownloadItem.STATE_LOCAL else item.process = DownloadItem.STATE_IDLE
        }
        return wrapper.list
    }

    /**
     * Same flow as downloadBgFile, writing into overlayDir under the URL's last path segment.
     */
    fun downloadOverlayFile(url: String, callback: LoadCallback?) {
        val last = Uri.parse(url).lastPathSegment
        if (last.isNullOrEmpty()) {
            callback?.onError(url, RuntimeException("File not found"))
            return
        }
        
        val localFile = File(overlayDir, last)
        val reference = FirebaseStorage.getInstance().getReferenceFromUrl(url)
        
        reference.getFile(localFile).addOnFailureListener { e -> callback?.onError(url, e) }.addOnSuccessListener { callback?.onComplete(url) }
            .addOnProgressListener { snapshot -> 
                var per = 0L
                if (snapshot.totalByteCount > 0) {
                    per = snapshot.bytesTransferred * 100 / snapshot.totalByteCount
                }
                callback?.onProgress(url, per.toInt())
            }
    }

    /**
     * Zero-length files count as missing.
     */
    fun hasFontsJson(): Boolean {
        val f = fontsJsonFile
        return f.exists() && f.length() > 0
    }

    fun loadFonts(): List<TextFont> {
        val json = FileUtils.readText(fontsJsonFile)
        if (json.isNullOrEmpty()) return ArrayList()
        val wrapper = Gson().fromJson(json, TextFontWrapper::class.java)
        for (item in wrapper.list) {
            // Every "jpg" in the thumbnail name is replaced, case-sensitively, so "roboto.jpg" is
            // checked as fontDir/roboto.ttf; a ".JPG" thumbnail keeps its name.
            val last = Uri.parse(item.thumb).lastPathSegment
            if(last.isNullOrEmpty()) continue
            // The font file shares the thumbnail's name with a .ttf extension
            var fontName = last.replace("jpg", "ttf", false)
            
            val file = File(fontDir, fontName)
            if (file.exists()) item.process = DownloadItem.STATE_LOCAL else item.process = DownloadItem.STATE_IDLE
        }
        return wrapper.list
    }

    /**
     * The file is fetched from the "files" subfolder of the font base, not the listed URL.
     * fontName must match the ttf name loadFonts derives, or the item keeps showing as idle.
     * Events are keyed by thumb.
     */
    fun downloadFontFile(thumb: String, fontName: String, callback: LoadCallback?) {
        val localFile = File(fontDir, fontName)
        val reference = FirebaseStorage.getInstance().getReferenceFromUrl("$fontBaseUrl/files/$fontName")
        
        reference.getFile(localFile).addOnFailureListener { e -> callback?.onError(thumb, e) }.addOnSuccessListener { callback?.onComplete(thumb) }
            .addOnProgressListener { snapshot -> 
                var per = 0L
                if (snapshot.totalByteCount > 0) {
                    per = snapshot.bytesTransferred * 100 / snapshot.totalByteCount
                }
                callback?.onProgress(thumb, per.toInt())
            }
    }
    
    /**
     * Zero-length files count as missing.
     */
    fun hasStickerCache(cat: String): Boolean {
        val f = getStickerJsonFile(cat)
        return f.exists() && f.length() > 0
    }

    fun loadStickerCats(): List<ImgStickerCat> {
        val json = FileUtils.readText(stickerCatJsonFile)
        if (json.isNullOrEmpty()) return ArrayList()
        val wrapper = Gson().fromJson(json, ImgStickerCatWrapper::class.java)
        return wrapper.list
    }

    /**
     * Same local/idle marking as loadOverlays, checked against stickerDir.
     */
    fun loadStickers(cat: ImgStickerCat): List<ImgSticker> {
        val json = FileUtils.readText(getStickerJsonFile(cat.name))
        if (json.isNullOrEmpty()) return ArrayList()
        val wrapper = Gson().fromJson(json, ImgStickerWrapper::class.java)
        for (item in wrapper.list) {
            val last = Uri.parse(item.url).lastPathSegment
            if(last.isNullOrEmpty()) continue
            val file = File(stickerDir, last)
            if (file.exists()) item.process = DownloadItem.STATE_LOCAL else item.process = DownloadItem.STATE_IDLE
        }
        return wrapper.list
    }

    /**
     * Same flow as downloadBgFile, writing into stickerDir.
     */
    fun downloadStickerFile(url: String, callback: LoadCallback?) {
        val last = Uri.parse(url).lastPathSegment
        if (last.isNullOrEmpty()) {
            callback?.onError(url, RuntimeException("File not found"))
            return
        }
        
        val localFile = File(stickerDir, last)
        val reference = FirebaseStorage.getInstance().getReferenceFromUrl(url)
        
        reference.getFile(localFile).addOnFailureListener { e -> callback?.onError(url, e) }.addOnSuccessListener { callback?.onComplete(url) }
            .addOnProgressListener { snapshot -> 
                var per = 0L
                if (snapshot.totalByteCount > 0) {
                    per = snapshot.bytesTransferred * 100 / snapshot.totalByteCount
                }
                callback?.onProgress(url, per.toInt())
            }
    }
    
    /**
     * Zero-length files count as missing.
     */
    fun hasShapesJson(): Boolean {
        val f = getShapesJsonFile()
        return f.exists() && f.length() > 0
    }

    @SuppressLint("CheckResult")
    fun fetchShapes(callback: LoadCallback?) {
        // Only files directly under the shape base are listed; no categories are used.
        val reference: StorageReference = FirebaseStorage.getInstance().getReferenceFromUrl(shapeBaseUrl)
        reference.listAll()
            .addOnSuccessListener { input -> saveShapes(callback, input) }
            .addOnFailureListener { e -> callback?.onError("fetchShapeData", e) }
    }

    private fun saveShapes(callback: LoadCallback?, result: ListResult) {
        val list = ArrayList<Shape>()
        
        for (ref in result.items) {
             val item = Shape("$shapeBaseUrl/${ref.name}")
             list.add(item)
        }
        
        // As with fonts, an empty listing keeps the earlier shapes.json while onComplete still
        // fires.
        if (!list.isNullOrEmpty()) {
            val wrapper = ShapeWrapper(list)
            val json = Gson().toJson(wrapper)
            Log.d(TAG, ":fetchShapeData $json")
            FileUtils.saveText(json, getShapesJsonFile())
        }
       
        
        callback?.onComplete("SHAPE_LIST")
    }
    
    /**
     * The local check uses each item's shapeName() rather than the URL's last path segment. Items
     * whose name is null or empty keep their parsed state.
     */
    fun loadShapes(): List<Shape> {
        val json = FileUtils.readText(getShapesJsonFile())
        if (json.isNullOrEmpty()) return ArrayList()
        val wrapper = Gson().fromJson(json, ShapeWrapper::class.java)
        for (item in wrapper.list) {
            val fileName = item.shapeName()
            if(fileName.isNullOrEmpty()) continue
            val file = File(shapeDir, fileName)
            if (file.exists()) item.process = DownloadItem.STATE_LOCAL else item.process = DownloadItem.STATE_IDLE
        }
        return wrapper.list
    }
    
    /**
     * The storage path ignores url: it is the shape base plus fileName, and the file is saved in
     * shapeDir under fileName.
     */
    fun downloadShapeFile(url: String, fileName: String, callback: LoadCallback?) {
        val localFile = File(shapeDir, fileName)
        val reference = FirebaseStorage.getInstance().getReferenceFromUrl("$shapeBaseUrl/$fileName")
        
        // Callbacks are keyed by url rather than the storage path. For loadShapes to mark the
        // item local afterwards, fileName must equal item.shapeName().
        reference.getFile(localFile).addOnFailureListener { e -> callback?.onError(url, e) }.addOnSuccessListener { callback?.onComplete(url) }
            .addOnProgressListener { snapshot -> 
                var per = 0L
                if (snapshot.totalByteCount > 0) {
                    per = snapshot.bytesTransferred * 100 / snapshot.totalByteCount
                }
                callback?.onProgress(url, per.toInt())
            }
    }
    
    /**
     * Output order is fixed: transparent first, then one entry per Palette swatch keyed by its
     * toString, then defaultColors. A null bitmap yields transparent plus the defaults.
     * Palette.generate runs on the calling thread.
     */
    fun extractColors(bitmap: Bitmap?): List<GraColor> {
        val colors = mutableListOf<GraColor>()
        colors.add(GraColor("TRANSPARENT", arrayListOf(Color.TRANSPARENT)))
        
        if (bitmap != null) {
            val palette: Palette = Palette.from(bitmap).generate()
            val swatches: MutableList<Palette.Swatch> = palette.swatches
            for (swatch in swatches) {
                val key = swatch.toString()
                colors.add(GraColor(key, arrayListOf(swatch.rgb)))
            }
        }
        colors.addAll(defaultColors)
        return colors
    }

    /**
     * Only dataDir is touched, so downloaded assets stay. Afterwards the has* checks return false
     * and needsRefresh returns true.
     */
    fun clearCachedFiles() {
        val files = dataDir.listFiles()
        if (!files.isNullOrEmpty()) {
            for (f in files) {
                // Regular files are always deleted; any other entry is deleted only when its
                // extension is "json".
                if (!f.isFile) {
                    if ("json" != f.extension) continue
                }
                f.delete()
            }
        }
    }

    /**
     * Only existence is checked, so a zero-length file counts as present here, unlike in the has*
     * methods; fonts and shapes listings are not checked.
     */
    fun needsRefresh(): Boolean {
        // True when any of the category JSON files is missing
        return !bgCatJsonFile.exists() || !stickerCatJsonFile.exists() || !overlayCatJsonFile.exists()
    }
}
