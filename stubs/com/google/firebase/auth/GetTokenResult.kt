// Stand-in for firebase-auth (com.google.firebase.auth, not served here), over the served
// play-services-tasks Task. Google sign-in through Firebase cannot happen in this build: sign-in
// tasks fail and there is no current user.
package com.google.firebase.auth

class GetTokenResult(val token: String?)
