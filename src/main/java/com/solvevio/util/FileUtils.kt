package com.solvevio.util

import java.io.File
import java.io.IOException

object FileUtils {

    /**
     * Creates the directory and its parents; fails when a file is in the way.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun forceMkdir(directory: File) {
        if (directory.exists()) {
            if (!directory.isDirectory) throw IOException("$directory exists and is not a directory")
        } else if (!directory.mkdirs() && !directory.isDirectory) {
            throw IOException("Unable to create directory $directory")
        }
    }
}
