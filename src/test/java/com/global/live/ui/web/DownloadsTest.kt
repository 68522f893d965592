package com.global.live.ui.web

import android.content.ComponentName
import android.content.Intent
import com.global.base.download.DownloaderAssets
import com.global.live.AppStart
import com.global.live.api.account.AccountApi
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
 * J93: the main screen pre-downloads the assets the config lists from the file host named there (the stand-in),
 * stamps each with its URL, and finds them by id afterwards.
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
        // Android runs FileDownloader's download service (declared in the manifest) for the app that binds it.
        val service = FileDownloadService.SeparateProcessService::class.java
        val binder = Robolectric.buildService(service).create().get().onBind(Intent())
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(ComponentName(RuntimeEnvironment.getApplication(), service), binder)
    }

    @After
    fun tearDown() {
        AppStart.end()
        System.clearProperty("live.server")
        server.stop()
    }

    @Test
    fun assetsAreDownloadedAndFound() {
        // Two assets of the room's small pictures, and one the app has no special place for.
        server.web.addAsset(10012, 0xE53935)
        server.web.addAsset(10013, 0x43A047)
        server.web.addAsset(10500, 0x1E88E5)
        val main = AppStart.launch()
        // Three seconds after the main screen starts, one download after another.
        AppStart.waitFor(3500)
        repeat(3) { AppStart.waitFor(3000) }
        AppStart.report(main, "assets-downloaded")
        for (id in listOf(10012L, 10013L, 10500L)) {
            val path = DownloaderAssets.getFilePath(main, id)
            assertTrue("asset $id", path != null)
            assertArrayEquals(server.web.assets.getValue(id).second, File(path!!).readBytes())
            // Stamped with the URL it came from, so a changed URL downloads it again.
            assertTrue(File(DownloaderAssets.filePath + id + DownloaderAssets.fileName).readText().contains(server.web.assetUrl(id)))
        }
    }
}
