package app.util

import java.io.File

object FileUtils {

    @JvmStatic
    fun childFile(dir: File, name: String): File = File(dir, name)

    /** dir/subDir/name.ext, with subDir created. */
    @JvmStatic
    fun createFile(dir: File, subDir: String, name: String, ext: String): File {
        val folder = File(dir, subDir)
        folder.mkdirs()
        return File(folder, "$name.$ext")
    }

    @JvmStatic
    fun readText(file: File): String? = try {
        file.readText()
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun saveText(text: String, file: File) {
        file.parentFile?.mkdirs()
        file.writeText(text)
    }

    /** Deletes a file or a whole folder. */
    @JvmStatic
    fun delete(file: File): Boolean = file.deleteRecursively()

    /** Deletes what the folder holds and keeps the folder. */
    @JvmStatic
    fun clearDirectory(dir: File) {
        dir.listFiles()?.forEach { it.deleteRecursively() }
    }

    @JvmStatic
    fun copyFile(src: File, dst: File, overwrite: Boolean) {
        src.copyTo(dst, overwrite)
    }
}
