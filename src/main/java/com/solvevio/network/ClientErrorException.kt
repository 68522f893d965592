package com.solvevio.network

import java.io.IOException

/**
 * The server answered, but with an error: either a non-success "ret" in the reply envelope or an
 * HTTP error status. The message is the server's own text, so it can be shown to the user.
 */
class ClientErrorException(message: String?, private val errCode: Int) : IOException(message) {

    fun errCode(): Int = errCode
}
