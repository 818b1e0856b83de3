/*
 * Background category with a name and a nullable thumbnail, which thumb() returns unchanged.
 */
package judi.com.kottlinbase.model

class BgCat(var name: String, smallThumb: String? = "") : SelectItem(false) {
    var smallThumb: String? = smallThumb

    fun thumb(): String? = this.smallThumb
}
