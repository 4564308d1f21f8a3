/*
 * Wraps a DocumentFile and caches its name, type and directory flag on first read, while uri is
 * read each time; rename returns a new wrapper so those values are read anew.
 */
package com.zenrevex.core.utils

import android.net.Uri
import android.support.v4.provider.DocumentFile

data class CachingDocumentFile(
    private val documentFile: DocumentFile
) {
    val name: String? by lazy { documentFile.name }

    val uri: Uri get() = documentFile.uri

    val type: String? by lazy { documentFile.type }

    val isDirectory: Boolean by lazy { documentFile.isDirectory }

    fun rename(newName: String): CachingDocumentFile {
        documentFile.renameTo(newName)
        return CachingDocumentFile(documentFile = documentFile)
    }
}
