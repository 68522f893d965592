// Stand-in for firebase-auth (com.google.firebase.auth, not served here), over the served
// play-services-tasks Task. Google sign-in through Firebase cannot happen in this build: sign-in
// tasks fail and there is no current user.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException

class FirebaseAuth private constructor() {
    val currentUser: FirebaseUser? = null

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> =
        Tasks.forException(FirebaseException("Firebase Auth is not available in this build"))

    companion object {
        private val shared = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = shared
    }
}
