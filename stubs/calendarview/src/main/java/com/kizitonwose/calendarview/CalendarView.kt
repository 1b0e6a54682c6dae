/*
 * Stand-in for com.kizitonwose.calendarview.CalendarView (CalendarView 0.3.x, org.threeten.bp types): the members
 * the app calls. A RecyclerView of pages. With month boundaries a page is a month, or maxRowCount of its week rows;
 * without them the weeks of the whole range run on, maxRowCount a page. Each page shows the month header, then rows
 * of 7 day cells, each bound by the app's binders.
 */
package com.kizitonwose.calendarview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.CalendarMonth
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.model.InDateStyle
import com.kizitonwose.calendarview.model.OutDateStyle
import com.kizitonwose.calendarview.model.ScrollMode
import com.kizitonwose.calendarview.ui.DayBinder
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder
import com.kizitonwose.calendarview.ui.ViewContainer
import com.kizitonwose.calendarview.utils.yearMonth
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth

@Suppress("UNCHECKED_CAST")
class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    private val pager = LinearLayoutManager(context, VERTICAL, false)
    private var snapHelper: PagerSnapHelper? = null
    private var range: Pair<YearMonth, YearMonth>? = null
    private var firstDayOfWeek = DayOfWeek.MONDAY
    private var pages = emptyList<CalendarMonth>()
    private var lastScrolledMonth: CalendarMonth? = null

    var dayViewResource = 0
        set(value) { field = value; reset() }
    var dayBinder: DayBinder<*>? = null
        set(value) { field = value; reset() }
    var monthHeaderResource = 0
        set(value) { field = value; reset() }
    var monthHeaderBinder: MonthHeaderFooterBinder<*>? = null
        set(value) { field = value; reset() }

    /** Called with the first visible page once the calendar is laid out and after each scroll that changes it. */
    var monthScrollListener: ((CalendarMonth) -> Unit)? = null

    var orientation: Int
        get() = pager.orientation
        set(value) { pager.orientation = value }
    var scrollMode = ScrollMode.CONTINUOUS
        set(value) {
            field = value
            snapHelper?.attachToRecyclerView(null)
            snapHelper = if (value == ScrollMode.PAGED) PagerSnapHelper().also { it.attachToRecyclerView(this) } else null
        }
    var inDateStyle = InDateStyle.ALL_MONTHS
        set(value) { field = value; regenerate() }
    /**
     * outDateStyle is stored but never read. Rows always end with the week holding the last day,
     * as END_OF_ROW does, whereas the library fills END_OF_GRID months to six rows and drops
     * out-dates for NONE.
     */
    var outDateStyle = OutDateStyle.END_OF_ROW
    var hasBoundaries = true
        set(value) { field = value; regenerate() }
    var maxRowCount = 6
        set(value) { field = value.coerceIn(1, 6); regenerate() }

    init {
        layoutManager = pager
        itemAnimator = null
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == SCROLL_STATE_IDLE) notifyMonthScroll()
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (scrollState == SCROLL_STATE_IDLE) notifyMonthScroll()
            }
        })
    }

    fun setup(startMonth: YearMonth, endMonth: YearMonth, firstDayOfWeek: DayOfWeek) {
        range = startMonth to endMonth
        this.firstDayOfWeek = firstDayOfWeek
        regenerate()
        adapter = MonthAdapter()
    }

    fun findFirstVisibleMonth() = visiblePage(last = false)
    fun findFirstVisibleDay() = visiblePage(last = false)?.weekDays?.flatten()?.firstOrNull { it.owner == DayOwner.THIS_MONTH }
    fun findLastVisibleDay() = visiblePage(last = true)?.weekDays?.flatten()?.lastOrNull { it.owner == DayOwner.THIS_MONTH }

    fun scrollToMonth(month: YearMonth) = scrollToDate(month.atDay(1))
    fun smoothScrollToMonth(month: YearMonth) = pageOf(month.atDay(1)).let { if (it >= 0) smoothScrollToPosition(it) }
    fun scrollToDate(date: LocalDate) = pageOf(date).let { if (it >= 0) pager.scrollToPositionWithOffset(it, 0) }

    fun notifyDayChanged(day: CalendarDay) = pages.forEachIndexed { i, page ->
        if (page.weekDays.any { day in it }) adapter?.notifyItemChanged(i)
    }

    fun notifyDateChanged(date: LocalDate) = pages.forEachIndexed { i, page ->
        if (page.weekDays.any { row -> row.any { it.date == date } }) adapter?.notifyItemChanged(i)
    }

    private fun regenerate() {
        val (start, end) = range ?: return
        pages = if (hasBoundaries) {
            // InDateStyle.NONE is treated like FIRST_MONTH here, so the first month still gets
            // in-dates, while the library gives no month in-dates for NONE. With hasBoundaries
            // off, in-dates are always kept.
            generateSequence(start) { it.plusMonths(1) }.takeWhile { it <= end }.toList().flatMapIndexed { i, month ->
                val inDates = inDateStyle == InDateStyle.ALL_MONTHS || i == 0
                weeks(month.atDay(1), month.atEndOfMonth(), inDates).chunked(maxRowCount).map { CalendarMonth(month, it) }
            }
        } else {
            weeks(start.atDay(1), end.atEndOfMonth(), true).chunked(maxRowCount).map { rows ->
                CalendarMonth(rows.flatten().first { it.owner == DayOwner.THIS_MONTH }.date.yearMonth, rows)
            }
        }
        adapter?.notifyDataSetChanged()
    }

    /** Rows of 7 days from the week holding `first` to the one holding `last`; without in-dates the first row starts at `first`. */
    private fun weeks(first: LocalDate, last: LocalDate, inDates: Boolean): List<List<CalendarDay>> {
        var weekStart = first.minusDays(((first.dayOfWeek.value - firstDayOfWeek.value + 7) % 7).toLong())
        val rows = ArrayList<List<CalendarDay>>()
        while (!weekStart.isAfter(last)) {
            rows += (0L until 7L).map { weekStart.plusDays(it) }.filter { inDates || !it.isBefore(first) }.map {
                CalendarDay(it, if (it.isBefore(first)) DayOwner.PREVIOUS_MONTH else if (it.isAfter(last)) DayOwner.NEXT_MONTH else DayOwner.THIS_MONTH)
            }
            weekStart = weekStart.plusDays(7)
        }
        return rows
    }

    private fun visiblePage(last: Boolean): CalendarMonth? {
        var position = if (last) pager.findLastCompletelyVisibleItemPosition() else pager.findFirstCompletelyVisibleItemPosition()
        if (position == NO_POSITION) position = if (last) pager.findLastVisibleItemPosition() else pager.findFirstVisibleItemPosition()
        return pages.getOrNull(position)
    }

    private fun pageOf(date: LocalDate) =
        pages.indexOfFirst { page -> page.weekDays.any { row -> row.any { it.owner == DayOwner.THIS_MONTH && it.date == date } } }

    private fun notifyMonthScroll() {
        val month = findFirstVisibleMonth() ?: return
        if (month != lastScrolledMonth) {
            lastScrolledMonth = month
            monthScrollListener?.invoke(month)
        }
    }

    private fun reset() {
        if (range != null) adapter = MonthAdapter()
    }

    private inner class MonthHolder(private val page: LinearLayout) : ViewHolder(page) {
        private val inflater = LayoutInflater.from(page.context)
        private val header = monthHeaderBinder?.takeIf { monthHeaderResource != 0 }?.let { binder ->
            (binder as MonthHeaderFooterBinder<ViewContainer>).create(inflater.inflate(monthHeaderResource, page, false))
                .also { page.addView(it.view) }
        }
        private val rows = ArrayList<Pair<LinearLayout, List<ViewContainer>>>()

        fun bind(month: CalendarMonth) {
            header?.let { (monthHeaderBinder as MonthHeaderFooterBinder<ViewContainer>).bind(it, month) }
            val binder = dayBinder as DayBinder<ViewContainer>? ?: return
            if (dayViewResource == 0) return
            while (rows.size < month.weekDays.size) {
                val row = LinearLayout(page.context)
                val cells = List(7) {
                    val cell = inflater.inflate(dayViewResource, row, false)
                    cell.layoutParams = LinearLayout.LayoutParams(0, cell.layoutParams?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                    row.addView(cell)
                    binder.create(cell)
                }
                page.addView(row)
                rows += row to cells
            }
            rows.forEachIndexed { i, (row, cells) ->
                val days = month.weekDays.getOrNull(i)
                row.visibility = if (days == null) GONE else VISIBLE
                if (days != null) cells.forEachIndexed { j, cell ->
                    val day = days.getOrNull(j - (7 - days.size))
                    cell.view.visibility = if (day == null) INVISIBLE else VISIBLE
                    if (day != null) binder.bind(cell, day)
                }
            }
        }
    }

    private inner class MonthAdapter : Adapter<MonthHolder>() {
        override fun getItemCount() = pages.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthHolder {
            val page = LinearLayout(parent.context)
            page.orientation = LinearLayout.VERTICAL
            page.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            return MonthHolder(page)
        }

        override fun onBindViewHolder(holder: MonthHolder, position: Int) = holder.bind(pages[position])
    }
}
