/*
 * Reports whether the device has an active network, and holds the error code and message that
 * callers use when it does not. isConnected chooses an API by SDK level. From Android M onward it
 * inspects the active network's transports, and on earlier versions it checks the legacy network
 * type. Only Wi-Fi, cellular and Ethernet count as connected.
 */
package io.ralbetia.managers.network

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.ConnectivityManager.TYPE_ETHERNET
import android.net.ConnectivityManager.TYPE_MOBILE
import android.net.ConnectivityManager.TYPE_WIFI
import android.net.NetworkCapabilities.TRANSPORT_CELLULAR
import android.net.NetworkCapabilities.TRANSPORT_ETHERNET
import android.net.NetworkCapabilities.TRANSPORT_WIFI
import android.os.Build
import io.ralbetia.R

@Suppress("DEPRECATION")
class NetworkManager(val context: Context) {

    val NO_NETWORK_CODE = -6662
    /**
     * This is read from resources at construction. setConnectionLostError replaces it, and calling
     * that method with no argument restores the default string.
     */
    var NO_NETWORK_MESSAGE: String = context.getString(R.string.message_internet_error_default)

    //############################################// Configure

    fun setConnectionLostError(noNetworkMessage: String = context.getString(R.string.message_internet_error_default)) {
        NO_NETWORK_MESSAGE = noNetworkMessage
    }

    //############################################// Connection

    @SuppressLint("ObsoleteSdkInt")
    fun isConnected(): Boolean {
        var isConnected = false

        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetwork and getNetworkCapabilities require API 23. The deprecated NetworkInfo
        // branch serves older devices.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork
            if (network != null) {
                val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
                if (networkCapabilities != null) {
                    // This only checks that a transport is present. It does not check that the
                    // network actually reaches the internet.
                    if (networkCapabilities.hasTransport(TRANSPORT_WIFI) || networkCapabilities.hasTransport(TRANSPORT_CELLULAR)
                        || networkCapabilities.hasTransport(TRANSPORT_ETHERNET)) {
                        isConnected = true
                    }
                }
            }
        } else {
            val networkInfo = connectivityManager.activeNetworkInfo
            if (networkInfo != null) {
                when (networkInfo.type) {
                    // Any other legacy type, or no active network at all, leaves isConnected
                    // false.
                    TYPE_MOBILE, TYPE_WIFI, TYPE_ETHERNET -> isConnected = true
                    else -> {
                    }
                }
            }
        }

        return isConnected
    }
}
