package com.solvevio.permission;

import java.util.List;

/**
 * Outcome of a permission request made through PermissionProxy.
 */
public interface PermissionProxyListener {
    void onGranted();

    /**
     * @param cancel true when the user closed the explanation dialog instead of answering the
     *               system prompt
     */
    void onDenied(List<String> permissions, boolean cancel);

    /**
     * The user came back from the app's system settings page.
     */
    void onSettingBack();
}
