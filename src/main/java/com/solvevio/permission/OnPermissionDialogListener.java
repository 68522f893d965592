package com.solvevio.permission;

/**
 * Buttons of the permission explanation dialog.
 */
public interface OnPermissionDialogListener {
    void onGo();

    void onClose();
}
