package io.ralbetia.managers.tutorial

import android.app.Activity
import android.content.Context
import android.view.View

/**
 * Coach marks: each one is shown once (remembered in the SDK's preferences); queued ones are shown in turn.
 */
class TutorialManager(context: Context) {

    private val preferences = context.getSharedPreferences("ralbetia_tutorials", Context.MODE_PRIVATE)
    private val queue = ArrayList<ShowCase>()

    fun explainRideProposition(activity: Activity, target: View, text: String) = create(activity, target, text, "ride_proposition")

    fun explainRideDetailsPickUpWalkTime(activity: Activity, target: View, text: String) = create(activity, target, text, "pickup_walk_time")

    fun explainWaitingPickUp(activity: Activity, target: View, text: String) = create(activity, target, text, "waiting_pickup")

    fun explainRideAssistance(activity: Activity, target: View, text: String) = create(activity, target, text, "ride_assistance")

    fun addToQueue(showCase: ShowCase) {
        queue.add(showCase)
    }

    fun showQueuedShowCases() {
        if (queue.isEmpty()) return
        queue.removeAt(0).apply { onDismiss = { showQueuedShowCases() } }.show()
    }

    /**
     * Null when this tutorial has already been shown.
     */
    private fun create(activity: Activity, target: View, text: String, key: String): ShowCase? {
        if (preferences.getBoolean(key, false)) return null
        return ShowCase(activity, target, text) { preferences.edit().putBoolean(key, true).apply() }
    }
}
