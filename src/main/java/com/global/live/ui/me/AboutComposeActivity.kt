/*
 * Builds the About screen as Compose content hosted in an activity. initView first composes a
 * label from the app name and version, stores it in appName, then sets the content tree.
 * AboutLayout stacks a title, the logo block and a scrollable list of menu rows, each opening a
 * policy or information page through OpenActivity2Utils helpers or through SchemeUtils with an
 * in-app scheme URL. IconBox shows the logo above that label, and reads appName while composing,
 * so initView must assign it before setContent runs.
 */
package com.global.live.ui.me

import android.content.Context
import android.content.Intent
import androidx.activity.compose.setContent
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.global.base.utils.TBUtils
import com.global.live.api.ServerHelper
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.compose.ActivityTheme
import com.global.live.compose.CommonTitle
import com.global.live.compose.MenuLayout
import com.global.live.ui.test.TestActivity
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.OpenActivity2Utils
import com.global.live.widget.StretchedImageView
import com.google.firebase.iid.FirebaseInstanceId
import com.solvevio.common.base.BaseApplication

class AboutComposeActivity : BaseActivity() {
    /**
     * Plain var, not Compose state, so a change after the first composition does not redraw the
     * label; initView always overwrites this default before content is set.
     */
    var appName = "Hiya"

    /**
     * Builds the label as name, a space, then the version, for example "Name 1.2.3", and only when
     * the debug switch is on adds a dot and a fixed suffix.
     */
    override fun initView() {
        val stringBuffer = StringBuffer()
        stringBuffer.append(getString(R.string.app_name))
        stringBuffer.append(" ")
        stringBuffer.append(BaseApplication.getVersionName())
        if (ServerHelper.isSwitchDebug) {
            stringBuffer.append(".")
            stringBuffer.append("09290744")
        }
        appName = stringBuffer.toString()

        // Runs after appName is final, so IconBox composes with the full label.
        setContent {
            ActivityTheme(this) {
                AboutLayout()
            }
        }

    }

    /**
     * Fills the screen with the background colour and pins the column to the top start corner.
     */
    @Composable
    fun AboutLayout() {
        Box(
            modifier = Modifier
                .background(colorResource(id = R.color.CG))
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // The column scrolls itself, so the menu list stays reachable when it is taller than
            // the screen.
            Column(horizontalAlignment = Alignment.Start, modifier = Modifier.verticalScroll(rememberScrollState())) {
                CommonTitle(stringResource(id = R.string.About))
                IconBox()
                // Each row's lambda passes the activity as the context for the screen it opens;
                // rows keep this fixed order on screen.
                MenuLayout(stringResource(id = R.string.Terms_of_Service)) {
                    OpenActivity2Utils.openTerms(this@AboutComposeActivity)
                }
                MenuLayout(stringResource(id = R.string.Privacy_Policy)) {
                    OpenActivity2Utils.openPrivacy(this@AboutComposeActivity)
                }
                MenuLayout(stringResource(id = R.string.Copyright_Protection_Notice)) {
                    OpenActivity2Utils.openCopyRight(this@AboutComposeActivity)
                }
                MenuLayout(stringResource(id = R.string.habi_child_policy)) {
                    // These rows open pages through SchemeUtils with a scheme URL instead of a
                    // dedicated helper, and differ only in the page number at the end of the URL.
                    SchemeUtils.openActivityByUrl(this@AboutComposeActivity, "hiya://openWindow?external=0&fullscreen=0&need_user_info=1&url=https://activity-web.example/ToyBricksView/3059")
                }
                MenuLayout(stringResource(id = R.string.Instructions_for_the)) {
                    OpenActivity2Utils.openSingUse(this@AboutComposeActivity)
                }
                MenuLayout(stringResource(id = R.string.about_privacy_acknowledgements)) {
                    OpenActivity2Utils.openThanks(this@AboutComposeActivity)
                }
                MenuLayout(stringResource(id = R.string.Community_Guidelines)) {
                    OpenActivity2Utils.openRule(this@AboutComposeActivity)
                }
                MenuLayout(stringResource(id = R.string.About_us)) {
                    SchemeUtils.openActivityByUrl(this@AboutComposeActivity, "hiya://openWindow?external=0&fullscreen=0&need_user_info=1&url=https://activity-web.example/ToyBricksView/2892")
                }
                MenuLayout(stringResource(id = R.string.Intellectual_Property_Rights)) {
                    SchemeUtils.openActivityByUrl(this@AboutComposeActivity, "hiya://openWindow?external=0&fullscreen=0&need_user_info=1&url=https://activity-web.example/ToyBricksView/2889")
                }
                MenuLayout(stringResource(id = R.string.Return_Policy)) {
                    SchemeUtils.openActivityByUrl(this@AboutComposeActivity, "hiya://openWindow?external=0&fullscreen=0&need_user_info=1&url=https://activity-web.example/ToyBricksView/2894")
                }
                MenuLayout(stringResource(id = R.string.Contact_Us)) {
                    SchemeUtils.openActivityByUrl(this@AboutComposeActivity, "hiya://openWindow?external=0&fullscreen=0&need_user_info=1&url=https://activity-web.example/ToyBricksView/2893")
                }
            }

        }

    }

    /**
     * Needs the experimental opt-in because combinedClickable takes both a tap and a long-press
     * handler.
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun IconBox() {
        Column(
            modifier = Modifier
                .padding(0.dp, 40.dp, 0.dp, 40.dp)
                .fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            // The factory creates the image view once, and update sets the logo drawable on it,
            // including on recomposition.
            AndroidView(factory = { context -> StretchedImageView(context) }, modifier = Modifier
                .size(66.dp)
                .combinedClickable(onClick = {
                    if (ServerHelper.isSwitchDebug) {
                        TestActivity.open(this@AboutComposeActivity)
                    }
                }, onLongClick = {
                    // Long press copies the push token to the clipboard
                    val pushToken = FirebaseInstanceId.getInstance().token
                    TBUtils.copyTxt(pushToken)
                }), update = {
                    it.setImageResource(R.drawable.ic_habi_logo)
            })
            // Shows the label that initView built, with a small gap below the logo.
            Text(
                text = appName,
                modifier = Modifier.padding(0.dp, 7.dp, 0.dp, 0.dp),
                color = colorResource(id = R.color.CT_1),
                fontSize = 15.sp
            )
        }

    }


    companion object {
        /**
         * Starts this screen from any context with a plain intent and no extras.
         */
        fun open(context: Context) {
            val intent = Intent(context, AboutComposeActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Passes every result straight to the base class and handles no request code here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }
}
