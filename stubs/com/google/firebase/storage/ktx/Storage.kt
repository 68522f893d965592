// Stand-in for firebase-storage-ktx (com.google.firebase.storage, not served here), over the served
// play-services-tasks Task. There is no Firebase Storage host here: every upload fails.
package com.google.firebase.storage.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage

val Firebase.storage: FirebaseStorage
    get() = FirebaseStorage()
