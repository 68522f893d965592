// Stand-in for firebase-storage-ktx (com.google.firebase.storage, not served here), over the served
// play-services-tasks Task. There is no Firebase Storage host here: every upload fails.
package com.google.firebase.storage

class UploadTask private constructor() {
    class TaskSnapshot private constructor()
}
