/*
 * Runs onModify after each text change, with the isModifyEvent flag blocking re-entry so that
 * edits onModify makes to the same Editable do not start onModify again.
 */
package com.global.base.span.listener

import android.text.Editable
import android.text.TextWatcher

abstract class ModifyTextWatcher : TextWatcher {

    protected var isModifyEvent = false

    override fun afterTextChanged(s: Editable) {
        if (!isModifyEvent) {
            // Set before onModify runs, because changing s inside onModify calls afterTextChanged
            // again. It is cleared after onModify returns. If onModify throws, the flag stays true
            // and later changes are ignored.
            isModifyEvent = true
            onModify(s)
            isModifyEvent = false
        }
    }

    abstract fun onModify(s: Editable)

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
}
