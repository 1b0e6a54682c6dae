/*
 * Supplies the as-soon-as-possible date mode. It inflates its layout, makes that layout the
 * parent's only child, and fills the date and time fields with a bold "now" label and the current
 * short time. It always reports a next-service request limited by departure.
 */
package io.ralbetia.padamvx.bookingsearch.dateandtime.nextservice.views

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.dateandtime.DateMode
import io.ralbetia.services.RequestType
import io.ralbetia.services.TimeRestrictionType
import io.ralbetia.utils.DateFormatter
import java.text.DateFormat
import java.util.Date

internal class NextServiceDateModeView(private val context: Context, parent: ViewGroup) : DateMode {

  /**
   * Inflated without attaching, so the init block can empty the parent before adding the view
   * itself.
   */
  override val view: View = LayoutInflater.from(context).inflate(R.layout.view_next_service_date, parent, false)
  override val name: String = context.getString(R.string.LABEL_ASAP)
  override val requestType: RequestType
    get() {
      return RequestType.NEXT_SERVICE
    }
  override val timeRestrictionType: TimeRestrictionType
    get() {
      return TimeRestrictionType.DEPARTURE
    }
  /**
   * A new Date is made on each read, so the value is the time of the call, not of construction.
   */
  override val date: Date
    get() {
      return Date()
    }

  init {
    parent.removeAllViews()
    parent.addView(view)
    initView()
  }

  private fun initView() {
    initAsapDate()
    initAsapTime()
  }

  private fun initAsapDate() {
    view.findViewById<TextView>(R.id.tv_next_service_date).typeface = Typeface.DEFAULT_BOLD
    view.findViewById<TextView>(R.id.tv_next_service_date).setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
    view.findViewById<TextView>(R.id.tv_next_service_date).text = context.getString(R.string.ACTION_NOW)
  }

  private fun initAsapTime() {
    // The time is set once, during construction, and the shown text does not refresh afterwards.
    view.findViewById<TextView>(R.id.tv_next_service_time).text = DateFormatter.formatTime(Date(), DateFormat.SHORT)
    view.findViewById<TextView>(R.id.tv_next_service_time).setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))

  }

}
