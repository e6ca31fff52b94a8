// Stand-in for the Android host's part under Robolectric, as a JUnit rule that runs before the
// activity starts: the keystore stand-in, the manifest's content providers (Robolectric starts
// none), the intake server stand-in on 127.0.0.1 with the app pointed at it, a network that is
// up, and the camera app answering a capture request with a JPEG.
package ng.sheetcheck.stubs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import java.io.File
import java.security.Security
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AndroidHost(private val accessCodes: Set<String> = setOf(ACCESS)) : ExternalResource() {
    lateinit var intake: IntakeServer

    override fun before() {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(AndroidKeyStore())
        intake = IntakeServer(accessCodes).start()
        System.setProperty("sheetcheck.upload", intake.uploadUrl)
        System.setProperty("sheetcheck.live", intake.liveUrl)
        // WorkManager and the view-model factory are process singletons, and each test here is a fresh phone.
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        WorkManagerImpl.setDelegate(null)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "ng.sheetcheck.reporter.androidx-startup")
        val files = ApplicationProvider.getApplicationContext<Context>().packageManager
            .resolveContentProvider("ng.sheetcheck.reporter.files", PackageManager.GET_META_DATA)!!
        Robolectric.buildContentProvider(FileProvider::class.java).create(files)
    }

    override fun after() = intake.stop()

    /** Tells the network callbacks that WorkManager registered that the network is up. */
    fun networkUp() {
        val cm = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)!!
        val network = cm.activeNetwork ?: return
        for (callback in shadowOf(cm).networkCallbacks) {
            callback.onAvailable(network)
            cm.getNetworkCapabilities(network)?.let { callback.onCapabilitiesChanged(network, it) }
        }
    }

    /** The camera app: answers the activity's capture request with a JPEG, or cancels it; false when none was made. */
    fun answerCamera(activity: Activity, take: Boolean = true): Boolean {
        val shadow = shadowOf(activity)
        val request = shadow.nextStartedActivityForResult ?: return false
        if (request.intent.action != MediaStore.ACTION_IMAGE_CAPTURE) return false
        if (take) {
            @Suppress("DEPRECATION")
            val uri = request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            activity.contentResolver.openOutputStream(uri)!!.use {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
                    .compress(Bitmap.CompressFormat.JPEG, 90, it)
            }
        }
        shadow.receiveResult(request.intent, if (take) Activity.RESULT_OK else Activity.RESULT_CANCELED, Intent())
        return true
    }

    /** Draws the activity's window into a PNG file. */
    fun screenshot(activity: Activity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    companion object {
        /** The access code the intake stand-in accepts unless told otherwise. */
        const val ACCESS = "reporter-123"
    }
}
