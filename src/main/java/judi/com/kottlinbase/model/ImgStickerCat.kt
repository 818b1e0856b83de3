/*
 * A named, selectable sticker category whose thumbnail string may be null.
 */
package judi.com.kottlinbase.model

class ImgStickerCat(var name: String, smallThumb: String? = "") : SelectItem(false) {
    var smallThumb: String? = smallThumb

    fun thumb(): String? = this.smallThumb
}
