/*
 * Exception type carrying only a message, passed straight to Exception.
 */
package com.global.live.ui.live.view

class HabiFirebaseException(message: String): Exception(message) {
}
