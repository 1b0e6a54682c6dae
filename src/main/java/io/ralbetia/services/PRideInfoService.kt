/*
 * Keeps a ride's booking and live status current by polling the API. start stores the delegate,
 * records the booking and sends the first request. Each successful reply copies the extra-seat
 * flag onto the booking and stores the status. It then queues the next refresh on a Handler after
 * the reply's refreshFrequency seconds and tells the delegate. A failed reply only reports to the
 * delegate, so polling halts until forceRefresh or start runs again; stop removes the queued
 * refresh.
 */
package io.ralbetia.services

import android.os.Handler
import android.os.Message
import io.ralbetia.api.PAPIManager
import io.ralbetia.managers.log.Logger
import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PCurrentBookingInfo
import java.lang.ref.WeakReference

class PRideInfoService(api: PAPIManager) {
    private val TAG = PRideInfoService::class.java.simpleName
    /**
     * Held weakly; once the API manager is collected, refreshInfo sends nothing and the polling
     * chain ends.
     */
    private val apiDelegate: WeakReference<PAPIManager> = WeakReference(api)
    private var delegate: WeakReference<PRideInfoServiceDelegate>? = null
    /**
     * Handler() with no argument binds to the Looper of the thread that constructs the service, so
     * that thread must have one.
     */
    private var timer = RideInfoTimer(this)
    var ride = Ride()
        private set

    fun start(delegate: PRideInfoServiceDelegate, bookingToTrack: PBooking) {
        Logger.v(TAG, "____ START PRideInfoService")
        this.delegate = WeakReference(delegate)
        setBookingInfo(bookingToTrack)
        refreshInfo()
    }

    fun stop() {
        Logger.v(TAG, "____ STOP PRideInfoService")
        timer.pause()
    }

    fun forceRefresh() {
        refreshInfo()
    }

    private fun setRefreshFrequency(frequency: Int) {
        timer.postRefresh(frequency)
    }

    private fun setBookingInfo(booking: PBooking) {
        Logger.v(TAG, "____ SET BOOKING INFO from PRideInfoService")
        ride.bookingInfo = booking
    }

    private fun setCurrentInfo(currentInfo: PCurrentBookingInfo) {
        ride.currentInfo = currentInfo
    }

    private fun setExtraSeatInfo(currentInfo: PCurrentBookingInfo){
        ride.bookingInfo.accessExtraSeat = currentInfo.accessExtraSeat
    }

    private fun refreshInfo() {
        Logger.v(TAG, "____ REFRESH INFO PRideInfoService")
        apiDelegate.get()?.getCurrentBookingInfo(ride.bookingInfo.id,
                {
                    setExtraSeatInfo(it)
                    setCurrentInfo(it)
                    setRefreshFrequency(ride.currentInfo.refreshFrequency)
                    delegate?.get()?.didUpdateRideInfo() }
                , {message, code ->
                    delegate?.get()?.didFailedUpdate(message, code) }
        )
    }

    class Ride() {
        var bookingInfo: PBooking = PBooking()
        /**
         * Set only by a successful reply; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var currentInfo: PCurrentBookingInfo
    }

    private class RideInfoTimer(service: PRideInfoService) : Handler() {
        private val REFRESH = 1
        private val service: WeakReference<PRideInfoService> = WeakReference(service)

        fun pause() {
            this.removeMessages(this.REFRESH)
        }

        // Delay is given in seconds
        fun postRefresh(delay: Int) {
            // The delay arrives in seconds and is converted to milliseconds, e.g. 30 gives 30000.
            // A refresh already queued is replaced, so a start or forceRefresh starts no second chain.
            this.removeMessages(this.REFRESH)
            this.sendEmptyMessageDelayed(this.REFRESH, delay.toLong() * 1000)
        }

        override fun handleMessage(msg: Message) {
            // Runs on the Handler's thread; if the service has been collected the message is
            // dropped and no further refresh is queued.
            if(msg.what == this.REFRESH) {
                this.service.get()?.refreshInfo()
            }
        }
    }
}
