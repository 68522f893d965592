package com.global.live.ui.web

import android.content.ComponentName
import android.content.Intent
import android.view.View
import com.global.base.download.DownloaderAssets
import com.global.live.AppStart
import com.global.live.api.account.AccountApi
import com.global.live.ui.MainActivity
import com.global.live.ui.SplashActivity
import com.global.live.ui.down.DownManage
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.MessageSnapshotGate
import com.liulishuo.filedownloader.message.MessageSnapshotFlow
import com.liulishuo.filedownloader.services.FileDownloadService
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.server.LiveServerStandIn
import java.io.File

/**
 * Downloads from the file host the server names (the stand-in): assets and splash pages.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DownloadsTest {
    private val server = LiveServerStandIn()

    @Before
    fun setUp() {
        server.start(0)
        System.setProperty("live.server", server.url)
        AppStart.signIn(server, "5550299")
        AccountApi().initInfo(0, "Dana", 2, 0, null, null, null, null, 0, 966, null).toBlocking().first()
        // A new process has downloaded nothing yet (the app's download queue outlives the tests run before in this JVM).
        DownManage.isNull = false
        // Android runs FileDownloader's download service (declared in the manifest) for the app that binds it.
        val service = FileDownloadService.SeparateProcessService::class.java
        val binder = Robolectric.buildService(service).create().get().onBind(Intent())
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(ComponentName(RuntimeEnvironment.getApplication(), service), binder)
        // The service's process and the app's are one JVM here, with one message flow: the service's news goes to the
        // app's side (which takes it only once per JVM), as it reaches the app across the processes.
        MessageSnapshotFlow.getImpl().setReceiver(MessageSnapshotGate())
    }

    @After
    fun tearDown() {
        // The process ends, and with it its link to the download service.
        FileDownloader.getImpl().unBindService()
        AppStart.end()
        System.clearProperty("live.server")
        server.stop()
    }

    /** The main screen pre-downloads the assets the start config lists, stamps each with its URL and finds it by id. */
    @Test
    fun assetsAreDownloadedAndFound() {
        // Two assets of the room's small pictures, and one the app has no special place for.
        server.web.addAsset(10012, 0xE53935)
        server.web.addAsset(10013, 0x43A047)
        server.web.addAsset(10500, 0x1E88E5)
        val main = AppStart.launch()
        // Three seconds after the main screen starts, one download after another (longer on a busy machine).
        val ids = listOf(10012L, 10013L, 10500L)
        AppStart.waitFor(3500)
        for (i in 1..20) if (i <= 3 || ids.any { DownloaderAssets.getFilePath(main, it) == null }) AppStart.waitFor(3000)
        AppStart.report(main, "assets-downloaded")
        for (id in ids) {
            val path = DownloaderAssets.getFilePath(main, id)
            assertTrue("asset $id", path != null)
            assertArrayEquals(server.web.cdn.getValue("assets/$id.png"), File(path!!).readBytes())
            // Stamped with the URL it came from, so a changed URL downloads it again.
            assertTrue(File(DownloaderAssets.filePath + id + DownloaderAssets.fileName).readText().contains(server.web.assetUrl(id)))
        }
    }

    /** The home page fetches the splash list and downloads its cover; the next start shows it, then the main screen. */
    @Test
    fun splashShowsOnTheNextStart() {
        server.web.addSplash(7, 0xFB8C00, "hiya://openSetting")
        AppStart.launch().finish()
        val splash = AppStart.launch()
        AppStart.waitFor(1000)
        AppStart.report(splash, "splash-next-start")
        assertTrue(splash is SplashActivity)
        assertTrue(AppStart.view<View>(splash, "wiv_cover").isShown)
        AppStart.waitFor(2500)
        assertTrue(AppStart.follow() is MainActivity)
    }
}
