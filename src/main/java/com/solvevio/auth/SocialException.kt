package com.solvevio.auth

/**
 * A third-party sign-in or share that failed.
 */
class SocialException : Exception {
    constructor(message: String?) : super(message)
    constructor(cause: Throwable?) : super(cause)
}
