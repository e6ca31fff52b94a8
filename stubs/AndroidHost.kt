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
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import java.io.File
import java.security.Security
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

class AndroidHost(private val accessCodes: Set<String> = setOf(ACCESS)) : ExternalResource() {
    lateinit var intake: IntakeServer
    private val context get() = ApplicationProvider.getApplicationContext<Context>()

    override fun before() {
        // Each Robolectric sandbox has its own copy of the Android classes the provider uses.
        Security.removeProvider("AndroidKeyStore")
        Security.addProvider(AndroidKeyStore())
        intake = IntakeServer(accessCodes).start()
        System.setProperty("sheetcheck.upload", intake.uploadUrl)
        System.setProperty("sheetcheck.live", intake.liveUrl)
        // WorkManager, androidx.startup and the view-model factory are process singletons, and each test
        // here is a fresh phone.
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        WorkManagerImpl.setDelegate(null)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "ng.sheetcheck.reporter.androidx-startup")
        val files = context.packageManager
            .resolveContentProvider("ng.sheetcheck.reporter.files", PackageManager.GET_META_DATA)!!
        Robolectric.buildContentProvider(FileProvider::class.java).create(files)
        // The phone's GPS has a fix in Yenagoa.
        val gps = Location(LocationManager.GPS_PROVIDER).apply { latitude = 4.93; longitude = 6.27; accuracy = 12f; time = System.currentTimeMillis() }
        shadowOf(context.getSystemService(LocationManager::class.java)).simulateLocation(gps)
    }

    override fun after() = intake.stop()

    /** Tells the network callbacks registered so far that a validated Wi-Fi network is up. */
    fun networkUp() {
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        val network = cm.activeNetwork ?: return
        val capabilities = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            for (c in intArrayOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED, NetworkCapabilities.NET_CAPABILITY_TRUSTED,
                NetworkCapabilities.NET_CAPABILITY_NOT_VPN)) shadowOf(it).addCapability(c)
        }
        shadowOf(cm).setNetworkCapabilities(network, capabilities)
        for (callback in shadowOf(cm).networkCallbacks) {
            callback.onAvailable(network)
            callback.onCapabilitiesChanged(network, capabilities)
        }
    }

    /**
     * The reporter allows location if asked, then the camera app answers the activity's capture
     * request with a JPEG, or cancels it; false when no capture was asked for.
     */
    fun answerCamera(activity: Activity, take: Boolean = true): Boolean {
        val shadow = shadowOf(activity)
        shadow.lastRequestedPermission?.let { asked ->
            shadowOf(activity.application).grantPermissions(*asked.requestedPermissions)
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
            shadowOf(Looper.getMainLooper()).idle()
        }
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
