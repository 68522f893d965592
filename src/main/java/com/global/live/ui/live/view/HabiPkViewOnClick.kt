/*
 * Declares a file-private no-argument callback whose body is empty.
 */
package com.global.live.ui.live.view

private val HabiPkViewOnClick :()->Unit = OnClicked@{

}
