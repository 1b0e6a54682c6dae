package io.ralbetia.padamvx.utils.map

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.io.IOException

/**
 * The device's position: the fine location permission, a fix from Android's LocationManager and the address of a
 * fix from Geocoder. The permission is asked with request code 1, the code the callers' onRequestPermissionsResult
 * expect.
 */
@SuppressLint("MissingPermission")
object PositionManager {
    private const val REQUEST_CODE_PERMISSION_LOCATION = 1
    private const val LOCATE_TIMEOUT_MS = 15000L

    private var appContext: Context? = null
    private var lastLocation: Location? = null

    fun isPermissionGranted(activity: Activity): Boolean {
        appContext = activity.applicationContext
        return isGranted(activity)
    }

    fun requestPositionPermissions(activity: Activity) {
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_CODE_PERMISSION_LOCATION)
    }

    /**
     * The newest fix known, from locate or from the enabled providers' last known fixes; null without the permission.
     */
    fun getCurrentLocation(): Location? {
        val context = appContext ?: return lastLocation
        if (!isGranted(context)) return null
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return (manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) } + listOfNotNull(lastLocation))
            .maxByOrNull { it.time }
    }

    /**
     * Asks the GPS (else the network) provider for a fresh fix, on the main thread. onFail runs without the permission
     * or an enabled provider, or when no fix comes within 15 s.
     */
    fun locate(activity: Activity, onSuccess: (Location?) -> Unit, onFail: () -> Unit) {
        appContext = activity.applicationContext
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .firstOrNull { manager.isProviderEnabled(it) }
        if (!isGranted(activity) || provider == null) return onFail()
        val timeout = Handler(Looper.getMainLooper())
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                timeout.removeCallbacksAndMessages(null)
                manager.removeUpdates(this)
                lastLocation = location
                onSuccess(location)
            }
        }
        manager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper())
        timeout.postDelayed({
            manager.removeUpdates(listener)
            onFail()
        }, LOCATE_TIMEOUT_MS)
    }

    fun locate(activity: Activity, onGeolocAcquired: () -> Unit, onGeolocError: () -> Unit) =
        locate(activity, onSuccess = { onGeolocAcquired() }, onFail = onGeolocError)

    /**
     * The first address line Geocoder gives for the fix, or "" when it finds none.
     */
    @Suppress("DEPRECATION")
    fun getAddressFromLocation(context: Context, location: Location): String = try {
        Geocoder(context).getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()?.getAddressLine(0) ?: ""
    } catch (e: IOException) {
        ""
    }

    private fun isGranted(context: Context) =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
}
