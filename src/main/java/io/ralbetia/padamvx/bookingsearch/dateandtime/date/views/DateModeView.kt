/*
 * Builds a date and time selection screen. It has number pickers for the restriction type, hour
 * and minute, and a horizontally paged calendar running from the current month to two months
 * later. The month scroll listener recomputes the header title and the previous and next arrows on
 * every scroll. The arrow icon switches the calendar between full months of up to six rows and a
 * single-week strip, and updateMonthTitle reads maxRowCount to tell which mode is active. The
 * class also acts as the DatePickerDelegate handed to every DayViewContainer.
 */
package io.ralbetia.padamvx.bookingsearch.dateandtime.date.views

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.CalendarMonth
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.model.InDateStyle
import com.kizitonwose.calendarview.model.OutDateStyle
import com.kizitonwose.calendarview.model.ScrollMode
import com.kizitonwose.calendarview.ui.DayBinder
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder
import com.kizitonwose.calendarview.utils.next
import com.kizitonwose.calendarview.utils.previous
import com.kizitonwose.calendarview.utils.yearMonth
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.dateandtime.DatePickerDelegate
import io.ralbetia.padamvx.bookingsearch.dateandtime.setTextColorRes
import io.ralbetia.padamvx.bookingsearch.dateandtime.date.calendar.DayViewContainer
import io.ralbetia.padamvx.bookingsearch.dateandtime.date.calendar.MonthViewContainer
import io.ralbetia.services.TimeRestrictionType
import io.ralbetia.utils.getString
import java.util.Calendar
import kotlinx.android.synthetic.main.view_date_mode.view.*
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth
import org.threeten.bp.format.DateTimeFormatter
import java.util.Locale
import org.threeten.bp.DayOfWeek
import org.threeten.bp.temporal.WeekFields

/**
 * Rotates the Monday-first DayOfWeek array so the locale's first day comes first.
 */
internal fun daysOfWeekFromLocale(): Array<DayOfWeek> {
    val weekFields = WeekFields.of(Locale.getDefault())
    val firstDayOfWeek = weekFields.firstDayOfWeek
    var daysOfWeek = DayOfWeek.values()
    // Order `daysOfWeek` array so that firstDayOfWeek is at index 0.
    // Only necessary if firstDayOfWeek != DayOfWeek.MONDAY which has ordinal 0.
    if (firstDayOfWeek != DayOfWeek.MONDAY) {
        // For example, with a Sunday start (ordinal 6), rhs is [SUNDAY] and lhs is MONDAY through
        // SATURDAY, which gives SUNDAY through SATURDAY.
        val rhs = daysOfWeek.sliceArray(firstDayOfWeek.ordinal..daysOfWeek.indices.last)
        val lhs = daysOfWeek.sliceArray(0 until firstDayOfWeek.ordinal)
        daysOfWeek = rhs + lhs
    }
    return daysOfWeek
}

class DateModeView(val context: Context, parent: ViewGroup) : DatePickerDelegate {

    val view: View = LayoutInflater.from(context).inflate(R.layout.view_date_mode, parent, false)
    /**
     * Formats the full month name using the default locale.
     */
    private val monthTitleFormatter = DateTimeFormatter.ofPattern("MMMM")

    init {
        parent.removeAllViews()
        parent.addView(view)
        initView()
    }

    private fun initView() {
        initTimePickers()
        initDatePicker()
    }

    private fun initTimePickers() {
        // Index 0 is departure and index 1 is arrival, which matches the type picker's range of 0
        // to 1.
        val typeChoices = arrayOf(
                getString(context, TimeRestrictionType.DEPARTURE.value),
                getString(context, TimeRestrictionType.ARRIVAL.value)
        )

        val calendar = Calendar.getInstance()

        val minDate = java.sql.Date.valueOf("2017-01-01")
        val maxDate = java.sql.Date.valueOf("2017-12-31")
        val rangeDate = minDate..maxDate

        val hourChoices = arrayOf("00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10")

        view.tv_choose_hour.text = context.getString(R.string.LABEL_SELECT_TIME)

        view.numberPicker_type.minValue = 0
        view.numberPicker_type.maxValue = 1
        // NumberPicker requires at least maxValue - minValue + 1 displayed values: 2 here and 11
        // for the hour picker.
        view.numberPicker_type.displayedValues = typeChoices
        view.numberPicker_hour.minValue = 0
        view.numberPicker_hour.maxValue = 10
        view.numberPicker_hour.displayedValues = hourChoices
        view.numberPicker_hour.value = calendar.get(Calendar.HOUR_OF_DAY)
        view.numberPicker_minute.minValue = 0
        view.numberPicker_minute.maxValue = 59
    }

    private fun initDatePicker() {
        val currentMonth = YearMonth.now()
        // The calendar covers three months, for example March, April and May when the current
        // month is March.
        val endMonth = currentMonth.plusMonths(2)
        // This set is shared by reference with the day binder, so it is read each time a day is
        // rebound.
        val selectedDates = mutableSetOf<LocalDate>()
        val today = LocalDate.now()
        // Header labels come from this same locale ordering as the setup's first day, so titles
        // line up with the day columns.
        val weeks = daysOfWeekFromLocale()
        view.block_calendarView.setup(currentMonth, endMonth, daysOfWeekFromLocale().first())

        view.block_calendarView.orientation = RecyclerView.HORIZONTAL
        view.block_calendarView.scrollMode = ScrollMode.PAGED
        // END_OF_ROW fills only the last row with days of the next month.
        view.block_calendarView.outDateStyle = OutDateStyle.END_OF_ROW

        bindDayView(selectedDates, today)
        view.block_calendarView.monthHeaderResource = R.layout.view_calendar_week_days

        view.block_calendarView.monthHeaderBinder = object : MonthHeaderFooterBinder<MonthViewContainer> {
            override fun create(view: View) = MonthViewContainer(view)

            override fun bind(container: MonthViewContainer, month: CalendarMonth) {
                // The tag marks a header container that has already been filled, so the weekday
                // titles are written once per container. Each title is the first three letters of
                // the English enum name, for example SUNDAY becomes SUN.
                if (container.calendarWeekDays.tag == null) {
                    container.calendarWeekDays.tag = month.yearMonth
                    val weekDaysTitles = container.calendarWeekDays.children.map { it as TextView }
                    weekDaysTitles.forEachIndexed { index, textView ->
                        textView.text = weeks[index].name.take(3)
                        textView.setTextColorRes(R.color.colorAccent)
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                    }
                    month.yearMonth
                }
            }
        }

        view.block_calendarView.monthScrollListener = {

            val headerTitle = updateMonthTitle(it)

            view.tv_month_title.text = headerTitle.capitalize()

            manageChangeMonthActions(currentMonth, endMonth)
        }

        // Starts true, meaning the full-month view.
        var calendarIsOpen = true
        view.imageView_arrow.setOnClickListener {

            // The visible dates are read before the styles change. If either is missing, the tap
            // is ignored and the mode is not toggled.
            val firstVisibleDate = view.block_calendarView.findFirstVisibleDay()?.date ?: return@setOnClickListener
            val lastVisibleDate = view.block_calendarView.findLastVisibleDay()?.date ?: return@setOnClickListener

            calendarIsOpen = !calendarIsOpen

            // Collapsing drops month boundaries and allows one row, so pages become consecutive
            // single weeks. updateMonthTitle relies on maxRowCount being 1 or 6 here.
            if (!calendarIsOpen) {
                view.block_calendarView.inDateStyle = InDateStyle.FIRST_MONTH
                view.block_calendarView.hasBoundaries = false

                view.block_calendarView.maxRowCount = 1

                view.imageView_arrow.animate().rotation(180f).start()
            } else {
                view.block_calendarView.inDateStyle = InDateStyle.ALL_MONTHS
                view.block_calendarView.hasBoundaries = true

                view.block_calendarView.maxRowCount = 6

                view.imageView_arrow.animate().rotation(0f).start()
            }

            // On reopening, a week that lies inside one month scrolls to that month. A week that
            // straddles two months scrolls to the later one, capped at endMonth, so a week from
            // January into February opens February. On collapsing, the strip scrolls to the week
            // that starts at the first visible date.
            if (calendarIsOpen) {
                if (firstVisibleDate.yearMonth == lastVisibleDate.yearMonth) {
                    view.block_calendarView.scrollToMonth(firstVisibleDate.yearMonth)
                } else {
                    view.block_calendarView.scrollToMonth(minOf(firstVisibleDate.yearMonth.next, endMonth))
                }
            } else {
                view.block_calendarView.scrollToDate(firstVisibleDate)
            }
        }
    }

    /**
     * In open mode the title is the month and year. In closed mode it spans the visible week: a
     * week from December into January gives the month part "December - January", and the year part
     * joins both years with " - ".
     */
    private fun updateMonthTitle(calendarMonth: CalendarMonth): String {
        val year: String
        val month: String
        if (view.block_calendarView.maxRowCount == 6) {
            //Calendar is open
            year = calendarMonth.yearMonth.year.toString()
            month = monthTitleFormatter.format(calendarMonth.yearMonth)
        } else {
            //Calendar is closed
            val firstDate = calendarMonth.weekDays.first().first().date
            val lastDate = calendarMonth.weekDays.last().last().date
            if (firstDate.yearMonth == lastDate.yearMonth) {
                year = firstDate.yearMonth.year.toString()
                month = monthTitleFormatter.format(firstDate)
            } else {
                month = monthTitleFormatter.format(firstDate) + " - " + monthTitleFormatter.format(lastDate)
                year = if (firstDate.year == lastDate.year) {
                    firstDate.yearMonth.year.toString()
                } else {
                    firstDate.yearMonth.year.toString() + " - " + lastDate.yearMonth.year.toString()
                }
            }
        }

        // The caller capitalizes the result.
        return "$month $year"
    }

    private fun manageChangeMonthActions(currentMonth: YearMonth, endMonth: YearMonth) {
        // When no month is visible, the arrows keep their previous state.
        view.block_calendarView.findFirstVisibleMonth()?.let { visibleMonth ->

            if (visibleMonth.yearMonth == currentMonth) {
                // INVISIBLE keeps the arrow's space in the layout. The click listeners are
                // replaced on each scroll so that they capture the current visibleMonth.
                view.imageView_arrow_previous.visibility = View.INVISIBLE
            } else {
                view.imageView_arrow_previous.visibility = View.VISIBLE
                view.imageView_arrow_previous.setOnClickListener {
                    view.block_calendarView.smoothScrollToMonth(visibleMonth.yearMonth.previous)
                }
            }

            if (visibleMonth.yearMonth == endMonth) {
                view.imageView_arrow_next.visibility = View.INVISIBLE
            } else {
                view.imageView_arrow_next.visibility = View.VISIBLE
                view.imageView_arrow_next.setOnClickListener {
                    view.block_calendarView.smoothScrollToMonth(visibleMonth.yearMonth.next)
                }
            }
        }
    }

    private fun bindDayView(selectedDates: MutableSet<LocalDate>, today: LocalDate) {
        view.block_calendarView.dayViewResource = R.layout.view_calendar_day
        view.block_calendarView.dayBinder = object : DayBinder<DayViewContainer> {

            // DateModeView is passed as the DatePickerDelegate that each day cell reports to.
            override fun create(view: View) = DayViewContainer(this@DateModeView, view)
            override fun bind(container: DayViewContainer, day: CalendarDay) {
                container.day = day
                val textView = container.getTextView()
                textView.text = day.date.dayOfMonth.toString()

                // Only days of the page's own month get the primary color. In-dates and out-dates
                // are gray and have no background.
                if (day.owner == DayOwner.THIS_MONTH) {
                    when {
                        // A selected date takes priority over today. The else branches clear the
                        // background because day views are reused for other dates.
                        selectedDates.contains(day.date) -> {
                            textView.setTextColorRes(R.color.colorPrimary)
                        }
                        today == day.date -> {
                            textView.setTextColorRes(R.color.colorPrimary)
                            textView.setBackgroundResource(R.drawable.bkg_calendar_day_current)
                        }
                        else -> {
                            textView.setTextColorRes(R.color.colorPrimary)
                            textView.background = null
                        }
                    }
                } else {
                    textView.setTextColorRes(android.R.color.darker_gray)
                    textView.background = null
                }
            }
        }
    }

    /**
     * Both selection callbacks are empty, so day taps reported by DayViewContainer have no effect
     * in this class.
     */
    override fun onDayDeselected(day: CalendarDay) {
    }

    override fun onDaySelected(day: CalendarDay) {
    }
}
