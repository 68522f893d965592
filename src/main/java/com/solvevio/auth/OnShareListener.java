/*
 * Reports a failed share, with the from value given to share.
 */
package com.solvevio.auth;

public interface OnShareListener {
    void onShareError(String from, SocialException exception);
}
