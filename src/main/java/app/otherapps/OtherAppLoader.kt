/*
 * Keeps a JSON list of other apps. download() copies the remote file from Firebase Storage into
 * the file named by localFile(), and readApps() parses that file with Gson. When the file does not
 * exist or is empty, readApps() falls back to a JSON resource bundled with the app. getFile starts
 * an asynchronous transfer, so a read made before it finishes gets the older file or the bundled
 * copy.
 */
package app.otherapps

import android.content.Context
import app.media.BitmapSaver
import app.util.FileUtils
import com.google.firebase.storage.FirebaseStorage
import com.google.gson.Gson
import java.io.File
import judi.com.kottlinbase.R
import judi.com.kottlinbase.model.OtherApp
import judi.com.kottlinbase.model.OtherAppWrapper

/**
 * Downloads the list of other apps from Firebase Storage and reads it from the local file or the bundled resource
 */
class OtherAppLoader(private val context: Context) {

    fun download() {
        val localFile = localFile()
        val pathReference = FirebaseStorage.getInstance().getReferenceFromUrl("gs://YOUR_PROJECT_ID.appspot.com/other_app/other_app.json")
        pathReference.getFile(localFile)
    }

    fun localFile(): File {
        return FileUtils.createFile(context.filesDir, "other_app", "other_app", "json")
    }

    fun readApps(): MutableList<OtherApp>? {
        val localFile = localFile()
        val json = if (!localFile.exists() || localFile.length() <= 0) {
            BitmapSaver.readRawResource(context, R.raw.other_app)
        } else {
            FileUtils.readText(localFile)
        }

        // Null or empty text gives an empty list. Otherwise the result is the otherApp field of
        // the parsed wrapper.
        return if (json.isNullOrEmpty()) {
            mutableListOf()
        } else {
            val wrapper = Gson().fromJson(json, OtherAppWrapper::class.java)
            wrapper.otherApp
        }
    }
}
