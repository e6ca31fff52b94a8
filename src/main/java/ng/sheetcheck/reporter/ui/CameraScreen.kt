/*
 * Runs one photo capture. It reserves a timestamped file under the app's photos directory, exposes
 * it to the camera app through a FileProvider URI, and launches the capture from a one-time
 * effect, asking for location permission first when neither permission is held. The capture result
 * either queues the photo through the view model or deletes the file and returns to the polling
 * screen.
 */
package ng.sheetcheck.reporter.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import java.io.File
import ng.sheetcheck.reporter.MainViewModel
import ng.sheetcheck.reporter.R
import ng.sheetcheck.reporter.Screen
import ng.sheetcheck.reporter.data.PhoneLocation

/**
 * Takes the sheet's photo with the phone's camera app into a file of the app's own and queues it;
 * a cancelled capture goes back. Location permission is asked for first, so the photo gets a fix.
 */
@Composable
fun CameraScreen(model: MainViewModel) {
    val context = LocalContext.current
    // remember keeps the same file across recompositions, so the result handler checks the file
    // the camera wrote to. mkdirs creates the photos directory on first use.
    val file = remember { File(context.filesDir, "photos/sheet-${System.currentTimeMillis()}.jpg").apply { parentFile?.mkdirs() } }
    // The authority is the package name plus ".files", and it must match the app's declared
    // FileProvider.
    val uri = remember { FileProvider.getUriForFile(context, "${context.packageName}.files", file) }
    val take = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        if (ok && file.length() > 0) model.queuePhoto(file) else { file.delete(); model.go(Screen.POLLING) }
    }
    // The permission answer is ignored and capture starts either way, so a photo can be taken
    // without a location fix.
    val ask = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { take.launch(uri) }
    // Keyed on Unit, the effect runs once when the screen enters composition and not on
    // recomposition.
    LaunchedEffect(Unit) {
        if (PhoneLocation.allowed(context)) take.launch(uri) else ask.launch(PhoneLocation.PERMISSIONS)
    }
    Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        Text(stringResource(R.string.camera_hint))
    }
}
