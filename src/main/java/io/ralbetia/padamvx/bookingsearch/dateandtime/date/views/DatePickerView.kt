/*
 * Shows a calendar date picker inside a given parent view, limited to the days from today to a
 * number of days ahead set by the territory's booking parameters, and keeps the picked days as a
 * list of LocalDate. Construction inflates the layout, and initView then sets up the calendar
 * range, the day and header binders, the arrow icons and the scroll listener, and starts collapsed
 * to a one-week row. onDaySelected and onDayDeselected update the list, redraw the affected cells
 * and then forward the call to the optional listener. Callers can later switch selection mode or
 * week mode, and read the result back as java.util.Date values.
 */
package io.ralbetia.padamvx.bookingsearch.dateandtime.date.views

import android.content.Context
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

import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.dateandtime.DatePickerDelegate
import io.ralbetia.padamvx.bookingsearch.dateandtime.setTextColorRes
import io.ralbetia.padamvx.bookingsearch.dateandtime.date.calendar.DayViewContainer
import io.ralbetia.padamvx.bookingsearch.dateandtime.date.calendar.MonthViewContainer
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.disable
import io.ralbetia.utils.enable
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.utils.setBoldText
import io.ralbetia.ralbetia_android_design_system_module.show

import kotlinx.android.synthetic.main.view_date_picker.view.*

import org.threeten.bp.DateTimeUtils
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth
import org.threeten.bp.format.DateTimeFormatter

import java.util.Date

/**
 * Implements DatePickerDelegate itself, so it can sit between the day cells and the outer
 * listener.
 */
class DatePickerView(
    private val context: Context,
    parent: ViewGroup,
    dates: ArrayList<Date> = arrayListOf(),
    private val listener: DatePickerDelegate? = null
) : DatePickerDelegate {

    val view: View
    private val monthTitleFormatter = DateTimeFormatter.ofPattern("MMMM")
    /**
     * Declared before the init block so it is already filled when initView passes it to
     * bindDayView; Kotlin runs property initializers and init blocks in declaration order.
     */
    private val selectedDates: ArrayList<LocalDate> = formatSelectedDates(dates)
    /**
     * Stays true until setSelectionMode or setSingleSelectionMode changes it.
     */
    private var isMultipleSelection = true


    init {
        val inflater = LayoutInflater.from(context)
        // Inflated without attaching and then added by hand after the parent is emptied, so the
        // picker replaces whatever the parent held.
        view = inflater.inflate(R.layout.view_date_picker, parent, false)
        parent.removeAllViews()
        parent.addView(view)
        initView()


    }


    /**
     * In single mode the list is left untouched and only the listener hears of the deselection.
     */
    override fun onDayDeselected(day: CalendarDay) {
        if (isMultipleSelection) {
            when {
                // With one date held the list is emptied whatever day was passed; with more, only
                // day.date is removed, which does nothing if it is absent.
                selectedDates.size == 1 -> selectedDates.clear()
                else -> selectedDates.remove(day.date)
            }
            view.calendarView.notifyDayChanged(day)
        }
        listener?.onDayDeselected(day)

    }

    /**
     * The local list and the redraw are done before the listener is called, so the listener
     * already sees the new state through getDates.
     */
    override fun onDaySelected(day: CalendarDay) {
        if (isMultipleSelection) {
            // Appends without checking whether the date is already in the list.
            selectedDates += day.date
            view.calendarView.notifyDayChanged(day)
        } else {
            // Single mode keeps the previous date, if any, so its cell can be redrawn unselected
            // once the list is replaced.
            val previousDate = selectedDates.firstOrNull()
            selectedDates.clear()
            selectedDates += day.date

            view.calendarView.notifyDayChanged(day)
            previousDate?.let { view.calendarView.notifyDateChanged(it) }
        }
        listener?.onDaySelected(day)
    }

    private fun initView() {
        // The range runs from the current month to the month holding today plus maxBookingDay;
        // with maxBookingDay 40 it spans two or three months.
        val maxBookingDay = ParametersManager.currentTerritoryParams
            .bookingFeatures.maxBookingDay.toLong()
        val currentMonth = YearMonth.now()
        val today = LocalDate.now()
        val endDay = today.plusDays(maxBookingDay)
        val endMonth = endDay.yearMonth
        val daysOfWeek = daysOfWeekFromLocale()
        view.calendarView.apply {
            setHasFixedSize(true)
            // The first day of the week comes from the dateandtime package's daysOfWeekFromLocale,
            // while daysOfWeek above orders the header labels.
            setup(currentMonth, endMonth, io.ralbetia.padamvx.bookingsearch.dateandtime.daysOfWeekFromLocale().first())
            orientation = RecyclerView.HORIZONTAL
        }
        // Paged scrolling moves one whole page, a month or a single week, per swipe.
        view.calendarView.scrollMode = ScrollMode.PAGED
        view.calendarView.outDateStyle = OutDateStyle.END_OF_ROW
        bindDayView(selectedDates, today, endDay)
        bindHeaderView(daysOfWeek)
        setupCalendarNextArrowIcon()
        setupCalendarPreviousArrowIcon()
        setupCalendarExpandArrowIcon()
        // Collapsing last puts the calendar in week mode, which manageOnClickExpandCalendar
        // assumes when it starts with isOpen false.
        reduceCalendarView()



        view.calendarView.monthHeaderResource = R.layout.view_calendar_week_days
        // This binder replaces the one bindHeaderView has just set.
        view.calendarView.monthHeaderBinder =
            object : MonthHeaderFooterBinder<MonthViewContainer> {
                override fun create(view: View): MonthViewContainer {
                    return MonthViewContainer(view)
                }

                override fun bind(container: MonthViewContainer, month: CalendarMonth) {
                    // The tag marks a container whose labels are already filled, so a recycled
                    // header is not rewritten; labels are the first three letters of the enum
                    // name, e.g. MONDAY gives MON.
                    if (container.calendarWeekDays.tag == null) {
                        container.calendarWeekDays.tag = month.yearMonth
                        container.calendarWeekDays.children.map { it as TextView }
                            .forEachIndexed { index, tv ->
                                tv.text = daysOfWeek[index].name.take(3)
                                tv.setTextColorRes((R.color.colorTextBlue))
                                tv.textSize = 12f
                            }
                    } else {
                        month.yearMonth
                    }
                }
            }

        // Runs after each page change: it rewrites the title and resets both arrows for the page
        // now in view.
        view.calendarView.monthScrollListener = { month ->
            val text = updateMonthTitle(month)
            view.tv_month_title.text = text.capitalize()
            view.tv_month_title.setBoldText()
            view.tv_month_title.setTextColor(context.resources.getColor(R.color.colorPrimary))
            manageChangeMonthActions(currentMonth, endMonth)

        }
        manageOnClickExpandCalendar(endMonth)

    }

    private fun bindHeaderView(daysOfWeek: Array<DayOfWeek>) {
        view.calendarView.monthHeaderResource = R.layout.view_calendar_week_days
        view.calendarView.monthHeaderBinder =
            object : MonthHeaderFooterBinder<MonthViewContainer> {
                override fun create(view: View): MonthViewContainer {
                    return MonthViewContainer(view)
                }

                override fun bind(container: MonthViewContainer, month: CalendarMonth) {
                    if (container.calendarWeekDays.tag == null) {
                        container.calendarWeekDays.tag = month.yearMonth
                        container.calendarWeekDays.children.map { it as TextView }
                            .forEachIndexed { index, tv ->
                                tv.text = daysOfWeek[index].name.take(3)
                                tv.setTextColorRes((R.color.colorTextBlue))
                                tv.textSize = 12f
                            }
                    } else {
                        month.yearMonth
                    }
                }
            }

    }

    private fun manageOnClickExpandCalendar(endMonth: YearMonth) {
        // initView has just collapsed the calendar.
        var isOpen = false
        // isOpen lives in this click listener's closure, so each call of this method starts a
        // separate toggle state.
        view.imageView_arrow_expand.setOnClickListener {
            // If no day is visible the click returns before isOpen flips, so the state stays in
            // step with the calendar.
            val firstVisibleDate = view.calendarView.findFirstVisibleDay()?.date ?: return@setOnClickListener
            val lastVisibleDate = view.calendarView.findLastVisibleDay()?.date ?: return@setOnClickListener

            isOpen = !isOpen
            if (!isOpen) {
                reduceCalendarView()
                view.calendarView.scrollToDate(firstVisibleDate)

            } else {
                expandCalendarView()
                // When the visible week crosses into a new month, expanding shows the later month,
                // capped at endMonth; a week starting in one month and ending in the next opens on
                // the next.
                if (firstVisibleDate.yearMonth == lastVisibleDate.yearMonth) {
                    view.calendarView.scrollToMonth(firstVisibleDate.yearMonth)
                } else {
                    view.calendarView.scrollToMonth(minOf(firstVisibleDate.yearMonth.next, endMonth))

                }
            }
        }
    }

    private fun formatSelectedDates(dates: ArrayList<Date>): ArrayList<LocalDate> {
        // Each Date passes through java.sql.Date so DateTimeUtils yields only its calendar day,
        // dropping the time of day.
        return ArrayList(dates.map { DateTimeUtils.toLocalDate(java.sql.Date(it.time)) })
    }

    // Week mode: one row per page, no month boundaries
    private fun reduceCalendarView() {
        expandArrowDown()
        view.calendarView.inDateStyle = InDateStyle.FIRST_MONTH
        view.calendarView.hasBoundaries = false
        view.calendarView.maxRowCount = 1
    }

    /**
     * Six rows fit any month; updateMonthTitle checks maxRowCount 6 to know the calendar is
     * expanded.
     */
    private fun expandCalendarView() {
        expandArrowUp()
        view.calendarView.inDateStyle = InDateStyle.ALL_MONTHS
        view.calendarView.hasBoundaries = true
        view.calendarView.maxRowCount = 6
    }

    // In week mode the title spans the months and years of the visible week
    private fun updateMonthTitle(month: CalendarMonth): String {
        val year: String
        val title: String

        if (view.calendarView.maxRowCount == 6) {
            year = month.yearMonth.year.toString()
            title = monthTitleFormatter.format(month.yearMonth)
        } else {
            // A collapsed page holds one week, so its first and last days bound the title.
            val firstDate = month.weekDays.first().first().date
            val lastDate = month.weekDays.last().last().date
            if (firstDate.yearMonth == lastDate.yearMonth) {
                year = firstDate.yearMonth.year.toString()
                title = monthTitleFormatter.format(firstDate)
            } else {
                // A week running from December into January gives the title December - January,
                // with both years after it.
                title = monthTitleFormatter.format(firstDate) + " - " + monthTitleFormatter.format(lastDate)
                year = if (firstDate.year == lastDate.year) {
                    firstDate.yearMonth.year.toString()
                } else {
                    firstDate.yearMonth.year.toString() + " - " + lastDate.yearMonth.year.toString()
                }
            }

        }
        return "$title $year"

    }

    private fun manageChangeMonthActions(currentMonth: YearMonth, endMonth: YearMonth) {
        // The arrows follow the first visible month, so the previous arrow hides on the current
        // month and the next arrow hides on endMonth.
        val month = view.calendarView.findFirstVisibleMonth()
        month?.let {

            if (it.yearMonth == currentMonth) {
                view.imageView_arrow_previous.visibility = View.INVISIBLE
            } else {
                view.imageView_arrow_previous.visibility = View.VISIBLE
                // The click listeners are set again on every scroll so they capture the month now
                // shown and step one month from it.
                view.imageView_arrow_previous.setOnClickListener {
                    view.calendarView.smoothScrollToMonth(month.yearMonth.previous)
                }
            }
            if (month.yearMonth == endMonth) {
                view.imageView_arrow_next.visibility = View.INVISIBLE
            } else {
                view.imageView_arrow_next.visibility = View.VISIBLE
                view.imageView_arrow_next.setOnClickListener {
                    view.calendarView.smoothScrollToMonth(month.yearMonth.next)
                }
            }
        }
    }

    /**
     * The list passed in is the selectedDates field itself, so later changes to it show on the
     * next bind of a cell.
     */
    private fun bindDayView(
        selectedDates: List<LocalDate>,
        today: LocalDate,
        endDay: LocalDate
    ) {
        view.calendarView.dayViewResource = R.layout.view_calendar_day
        view.calendarView.dayBinder = object : DayBinder<DayViewContainer> {
            // Each cell gets this picker as its DatePickerDelegate.
            override fun create(view: View) = DayViewContainer(this@DatePickerView, view)
            override fun bind(container: DayViewContainer, day: CalendarDay) {
                container.day = day
                val dayTextView = container.getTextView()
                dayTextView.text = day.date.dayOfMonth.toString()
                // A recycled cell may have been disabled for another day: every bind starts enabled.
                dayTextView.enable()
                dayTextView.setTextColor(context.getColorStateList(R.color.calendar_day_text))
                dayTextView.setBackgroundResource(R.drawable.bkg_calendar_day)
                // Both checks are strict, so today and endDay stay enabled: with maxBookingDay 7,
                // eight days can be picked.
                if (isAfter(day, endDay)) disableDay(dayTextView)
                if (isBefore(day, today)) disableDay(dayTextView)
                if (day.owner == DayOwner.THIS_MONTH) {
                    // Selection and the today hover are set only for days of the page's own month;
                    // a selected today shows as selected, not hovered.
                    dayTextView.isSelected = day.date in selectedDates
                    dayTextView.isHovered = today == day.date && day.date !in selectedDates
                } else {
                    dayTextView.setTextColorRes(android.R.color.darker_gray)
                    dayTextView.background = null
                }
            }
        }
    }

    private fun setupCalendarNextArrowIcon() {
        val icon = Toolbox.tint(context, R.drawable.ic_arrow_thin, R.color.colorText)
        view.imageView_arrow_next.setImageDrawable(icon)
    }

    private fun setupCalendarPreviousArrowIcon() {
        val icon = Toolbox.tint(context, R.drawable.ic_arrow_thin, R.color.colorText)

        view.imageView_arrow_previous.setImageDrawable(icon)
        // The same icon as the next arrow, turned around to point the other way.
        view.imageView_arrow_previous.rotation = 180f
    }

    private fun setupCalendarExpandArrowIcon() {
        val icon = Toolbox.tint(context, R.drawable.ic_arrow_thick, R.color.colorLightGrey)
        view.imageView_arrow_expand.setImageDrawable(icon)
    }

    private fun showExpandArrow() {
        view.imageView_arrow_expand.show()
    }

    private fun hideExpandArrow() {
        view.imageView_arrow_expand.remove()
    }

    private fun expandArrowDown() {
        // Animated rotation: 90 degrees when collapsed, -90 when expanded.
        view.imageView_arrow_expand.animate().rotation(90f).start()
    }

    private fun expandArrowUp() {
        view.imageView_arrow_expand.animate().rotation(-90f).start()
    }

    private fun formatDate(): List<Date> {
        // toSqlDate gives java.sql.Date values, which callers receive as java.util.Date.
        return selectedDates.map { DateTimeUtils.toSqlDate(it) }
    }

    // Whole dates are compared, so the year and month count too.
    internal fun isBefore(currentDay: CalendarDay, targetDate: LocalDate): Boolean {
        return currentDay.date.isBefore(targetDate)
    }

    internal fun isAfter(currentDay: CalendarDay, targetDate: LocalDate): Boolean {
        return currentDay.date.isAfter(targetDate)
    }

    /**
     * Greys the text and drops the background before disabling the cell.
     */
    internal fun disableDay(dayTextView: TextView) {
        dayTextView.setTextColorRes(android.R.color.darker_gray)
        dayTextView.background = null
        dayTextView.disable()
    }


    /**
     * Only shows the expand arrow; the calendar stays in its current row mode.
     */
    fun enableWeekMode() {
        showExpandArrow()
    }

    /**
     * Hides the arrow and leaves the calendar expanded to full months for good.
     */
    fun disableWeekMode() {
        hideExpandArrow()
        expandCalendarView()
    }

    fun setSelectionMode() {
        // Takes the multidate flag from the current territory's booking features.
        isMultipleSelection =
            ParametersManager.currentTerritoryParams.bookingFeatures.multidate.isEnable
    }

    fun setSingleSelectionMode() {
        isMultipleSelection = false
    }

    fun getDates(): List<Date> {
        return formatDate()
    }

    fun getDate(): Date {
        // first() throws if no date is selected.
        return formatDate().first()
    }

}
