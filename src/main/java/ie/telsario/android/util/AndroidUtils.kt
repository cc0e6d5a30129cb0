/*
 * Independent Android helpers: a handset description, a share chooser that can attach a JPEG, a
 * network-type classification, list view state capture, short or long popup messages and
 * dp-to-pixel conversion. The functions share no state and can be called in any order. The
 * file-level JvmName exposes them to Java as static methods of AndroidUtils.
 */
@file:JvmName("AndroidUtils")

package ie.telsario.android.util

import android.content.Intent
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import android.util.TypedValue
import android.widget.AbsListView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.google.android.material.snackbar.Snackbar
import ie.telsario.android.TelsarioSearchApplication
import ie.telsario.android.domain.adapters.TraderNetworkInfo
import ie.telsario.android.domain.adapters.TraderSystemConfig
import ie.telsario.android.logging.LogFactory
import ie.telsario.android.ui.showSnackbar
import ie.telsario.android.ui.results.ListViewState
import java.io.File
import org.apache.commons.lang3.StringUtils

/**
 * Builds a string describing basic attributes of the end user's hardware.
 */
fun getHandsetInformation(config: TraderSystemConfig): String {
    // Each attribute goes on its own line as a label and value; only the screen density comes from
    // the given config, the rest comes from Build.
    return ("Bootloader: " + Build.BOOTLOADER +
            "\nBrand: " + Build.BRAND +
            "\nDevice: " + Build.DEVICE +
            "\nManufacturer: " + Build.MANUFACTURER +
            "\nModel: " + Build.MODEL +
            "\nScreen density: " + config.density +
            "\nVersion SDK int: " + Build.VERSION.SDK_INT +
            "\nVersion codename: " + Build.VERSION.CODENAME +
            "\nVersion incremental: " + Build.VERSION.INCREMENTAL)
}

/**
 * Helper function to create a share intent.
 */
fun share(application: TelsarioSearchApplication?, shareSubject: String, message: String, extraImage: ByteArray?) {
    // Text and subject are always set, so the share still works as plain text when no image can be
    // attached.
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "text/plain"
    intent.putExtra(Intent.EXTRA_TEXT, message)
    intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject)

    // With a null application nothing is started and the call returns without any effect.
    if (application != null) {
        try {
            if (extraImage != null) {
                // The image bytes are written out through MediaUtil; a null path or a missing file
                // leaves the intent as text/plain with no stream.
                val imagePath = MediaUtil.shareImageData(application.applicationContext, "_shared_image.jpg", extraImage)
                var uri: Uri? = null

                if (imagePath != null && File(imagePath).exists()) {
                    val file = File(imagePath)
                    // FileProvider turns the file into a content URI that other apps can open, and
                    // the read-grant flag lets the chosen app read it.
                    uri = FileProvider.getUriForFile(application.applicationContext, "ie.telsario.shareFileProvider", file)

                    if (file.exists()) {
                        intent.putExtra(Intent.EXTRA_STREAM, uri)
                        intent.type = "image/jpeg"
                    }

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }

            }

            val chooser = Intent.createChooser(intent, "Share via")
            // NEW_TASK is required because the chooser is started from the application context
            // rather than from an activity.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            application.startActivity(chooser)
        } catch (e: Exception) {
            // Any failure while writing the image or starting the chooser is logged to Crashlytics
            // rather than thrown to the caller.
            LogFactory.logCrashlytics(e)
        }
    }

}

/**
 * Classifies the connection; for example, TYPE_MOBILE with subtype HSPA yields THREE_G, while a
 * type that is neither Wi-Fi nor mobile stays UNKNOWN.
 */
fun getNetworkConnection(info: TraderNetworkInfo): NetworkConnectionType {
    var networkType = NetworkConnectionType.UNKNOWN

    if (info.type == ConnectivityManager.TYPE_WIFI) {
        networkType = NetworkConnectionType.WIFI
    } else if (info.type == ConnectivityManager.TYPE_MOBILE) {
        val telephonyType = info.subtype
        // Any mobile subtype not listed here, such as NETWORK_TYPE_NR or the CDMA types, falls
        // through to TWO_G.
        networkType = when (telephonyType) {
            TelephonyManager.NETWORK_TYPE_UNKNOWN -> NetworkConnectionType.UNKNOWN
            TelephonyManager.NETWORK_TYPE_GPRS -> NetworkConnectionType.GPRS
            TelephonyManager.NETWORK_TYPE_EDGE -> NetworkConnectionType.EDGE
            TelephonyManager.NETWORK_TYPE_UMTS,
            TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_HSPA -> NetworkConnectionType.THREE_G
            TelephonyManager.NETWORK_TYPE_LTE -> NetworkConnectionType.FOUR_G
            else -> NetworkConnectionType.TWO_G
        }
    }

    return networkType

}

fun getListViewState(view: AbsListView?): ListViewState? {
    var listViewState: ListViewState? = null
    // Returns null for a missing or empty list, so a state is built only when the list has at
    // least one item.
    if (view != null && view.count > 0) {
        listViewState = ListViewState(view)
    }
    return listViewState
}

fun displayPopUpMessage(fragmentActivity: FragmentActivity?,
                        popupMessage: String?, stayVisibleForLonger: Boolean) {

    // A null activity, a null message, or a blank message such as one made only of spaces shows
    // nothing.
    if (fragmentActivity == null ||
        popupMessage == null ||
        !StringUtils.isNotBlank(popupMessage)) {
        return
    }

    // A Snackbar needs a view to attach to, so the focused view is used when there is one;
    // otherwise a Toast on the activity is shown.
    val currentFocus = fragmentActivity.currentFocus
    if (currentFocus != null) {
        showSnackbar(currentFocus, popupMessage,
            if (stayVisibleForLonger) Snackbar.LENGTH_LONG else Snackbar.LENGTH_SHORT)
    } else {
        val length = if (stayVisibleForLonger) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        Toast.makeText(fragmentActivity, popupMessage, length).show()
    }
}

/**
 * Makes the same choice between Snackbar and Toast as the String overload, but takes a string
 * resource id and does not check it.
 */
fun displayPopUpMessage(activity: FragmentActivity?, messageId: Int, stayVisibleForLonger: Boolean) {
    if (activity != null) {
        val currentFocus = activity.currentFocus
        if (currentFocus != null) {
            Snackbar.make(
                currentFocus, messageId,
                if (stayVisibleForLonger) Snackbar.LENGTH_LONG else Snackbar.LENGTH_SHORT
            ).show()
        } else {
            val length = if (stayVisibleForLonger) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
            Toast.makeText(activity, messageId, length).show()
        }

    }
}

fun convertDpToPixels(resources: Resources, dimension: Int): Int {
    // Scales dp by the display density and truncates the fraction; for example, 3 dp at density
    // 1.5 gives 4.5, which is returned as 4.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dimension.toFloat(),
        resources.displayMetrics
    ).toInt()
}
