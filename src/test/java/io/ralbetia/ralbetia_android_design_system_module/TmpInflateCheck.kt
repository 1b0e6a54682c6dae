package io.ralbetia.ralbetia_android_design_system_module

import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TmpInflateCheck {
    @Test
    fun inflateAll() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        for (name in "activity_change_booking_date activity_change_booking_date_propositions activity_contact_feedback activity_edit_user_favorites activity_edit_user_info activity_edit_user_password activity_edit_user_phone activity_forgot_password activity_free_ride activity_manage_user_data activity_notification_full_page activity_pay activity_search_date_time_picker activity_shop_credits activity_sign_in activity_sign_up activity_territory_selection activity_wallet_add_card bottom_sheet_view_favorite dialog_sheet_change_booking_passengers fragment_account fragment_cancelled_ride_detail fragment_map_search fragment_past_ride_detail item_cancelled_ride item_credit_card item_credit_card_wallet item_history_ride item_past_ride item_rate item_rate_field item_rate_thumbnail view_account_form view_booking_thumbnail view_cancellation_info view_checkbox view_code_validation view_credit_card_wallet view_credit_wallet view_credits_invoice view_current_server view_custom_dialog view_empty view_initial_search view_password_form view_payment_mode_credit_card view_pickup_dropoff view_plus_or_minus view_ralbetia_dialog_custom view_ride_details_bottom_sheet view_ride_propositions view_ride_rating_form view_search_ready ".trim().split(" ")) {
            val id = activity.resources.getIdentifier(name, "layout", "io.ralbetia.padamvx")
            try { LayoutInflater.from(activity).inflate(id, null); println("INFLATE OK $name") }
            catch (e: Throwable) { var c: Throwable? = e; var m = ""; while (c != null) { m += " | " + c.toString().take(200); c = c.cause }; println("INFLATE FAIL $name $m") }
        }
    }
}
