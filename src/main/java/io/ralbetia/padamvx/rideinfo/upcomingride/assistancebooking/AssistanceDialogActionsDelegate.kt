package io.ralbetia.padamvx.rideinfo.upcomingride.assistancebooking

/**
 * The host of RideAssistanceDialog: the dialog's two actions.
 */
interface AssistanceDialogActionsDelegate {
    fun goToChangeBookingPage()
    fun cancelBooking()
}
