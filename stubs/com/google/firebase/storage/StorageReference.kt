// Stand-in for firebase-storage-ktx (com.google.firebase.storage, not served here), over the served
// play-services-tasks Task. There is no Firebase Storage host here: every upload fails.
package com.google.firebase.storage

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException

class StorageReference internal constructor(val path: String) {
    fun child(pathString: String): StorageReference = StorageReference("$path/$pathString".trimStart('/'))

    fun putBytes(bytes: ByteArray): Task<UploadTask.TaskSnapshot> =
        Tasks.forException(FirebaseException("Firebase Storage is not available in this build"))
}
