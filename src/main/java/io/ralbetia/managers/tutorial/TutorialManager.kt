package io.ralbetia.managers.tutorial

import android.app.Activity
import android.content.Context
import android.view.View

/**
 * Coach marks: each one is shown once (remembered in the SDK's preferences); queued ones are shown in turn,
 * each after the one before is dismissed.
 */
class TutorialManager(context: Context) {

    private val preferences = context.getSharedPreferences("ralbetia_tutorials", Context.MODE_PRIVATE)
    private val queue = ArrayList<ShowCase>()

    fun explainRideProposition(activity: Activity, target: View, text: String) = create(activity, target, text, "ride_proposition")

    fun explainRideDetailsPickUpWalkTime(activity: Activity, target: View, text: String) = create(activity, target, text, "pickup_walk_time")

    fun explainWaitingPickUp(activity: Activity, target: View, text: String) = create(activity, target, text, "waiting_pickup")

    fun explainRideAssistance(activity: Activity, target: View, text: String) = create(activity, target, text, "ride_assistance")

    private var started = false
    private var showing = false

    /** Once the tutorials are launched, a showcase queued later is shown in its turn too. */
    fun addToQueue(showCase: ShowCase) {
        if (queue.none { it.key == showCase.key }) queue.add(showCase)
        if (started && !showing) showNext()
    }

    fun showQueuedShowCases() {
        started = true
        showing = false
        showNext()
    }

    private fun showNext() {
        queue.removeAll { preferences.getBoolean(it.key, false) }
        val next = if (queue.isEmpty()) null else queue.removeAt(0)
        showing = next != null
        next?.apply { onDismiss = { showNext() } }?.show()
    }

    /**
     * Null when this tutorial has already been shown.
     */
    private fun create(activity: Activity, target: View, text: String, key: String): ShowCase? {
        if (preferences.getBoolean(key, false)) return null
        return ShowCase(activity, target, text, key) { preferences.edit().putBoolean(key, true).apply() }
    }
}
