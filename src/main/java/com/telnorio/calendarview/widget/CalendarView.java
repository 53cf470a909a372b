package com.telnorio.calendarview.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A month calendar: a title row with the month and buttons to the month before and after, a row
 * of week day names, and six weeks of DayView cells. A tap on a day reports its date to the
 * OnDateClickListener; days of the neighbouring months are shown greyed when overflow dates are
 * visible.
 */
public class CalendarView extends LinearLayout {

    private static final int WEEKS = 6;
    private static final int OVERFLOW_COLOR = Color.LTGRAY;
    private static final int CURRENT_DAY_COLOR = Color.RED;

    public interface OnDateClickListener {
        void onDateClick(@NonNull Date date);
    }

    private final TextView backButton;
    private final TextView nextButton;
    private final TextView title;
    private final LinearLayout weekNames;
    private final List<DayView> dayViews = new ArrayList<DayView>();

    private int firstDayOfWeek = Calendar.SUNDAY;
    private boolean overflowDateVisible = true;
    private Date currentDay = new Date();
    private Calendar month = Calendar.getInstance(Locale.getDefault());
    private OnDateClickListener onDateClickListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        backButton = cell(context, "<");
        title = cell(context, "");
        nextButton = cell(context, ">");
        header.addView(backButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
        header.addView(nextButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(header);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, -1);
                a(month);
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, 1);
                a(month);
            }
        });

        weekNames = new LinearLayout(context);
        addView(weekNames);
        for (int w = 0; w < WEEKS; w++) {
            LinearLayout week = new LinearLayout(context);
            for (int d = 0; d < 7; d++) {
                final DayView day = new DayView(context);
                day.setGravity(Gravity.CENTER);
                day.setPadding(0, 12, 0, 12);
                day.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onDateClickListener != null && day.getDate() != null) {
                            onDateClickListener.onDateClick(day.getDate());
                        }
                    }
                });
                week.addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                dayViews.add(day);
            }
            addView(week);
        }
        a(month);
    }

    private static TextView cell(Context context, String text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 12, 0, 12);
        view.setTextColor(Color.BLACK);
        view.setText(text);
        return view;
    }

    public void setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
        a(month);
    }

    public void setIsOverflowDateVisible(boolean visible) {
        this.overflowDateVisible = visible;
        a(month);
    }

    /** The day marked as today. */
    public void setCurrentDay(Date currentDay) {
        this.currentDay = currentDay;
        a(month);
    }

    public void setBackButtonColor(int colorResId) {
        backButton.setTextColor(getResources().getColor(colorResId));
    }

    public void setNextButtonColor(int colorResId) {
        nextButton.setTextColor(getResources().getColor(colorResId));
    }

    public void setOnDateClickListener(OnDateClickListener listener) {
        this.onDateClickListener = listener;
    }

    /** Shows the month of the given calendar. */
    public void a(Calendar calendar) {
        month = (Calendar) calendar.clone();
        Locale locale = Locale.getDefault();
        title.setText(new SimpleDateFormat("yyyy年M月", locale).format(month.getTime()));

        weekNames.removeAllViews();
        String[] names = {"日", "一", "二", "三", "四", "五", "六"};
        for (int i = 0; i < 7; i++) {
            int dayOfWeek = (firstDayOfWeek - 1 + i) % 7;
            weekNames.addView(cell(getContext(), names[dayOfWeek]), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }

        Calendar first = (Calendar) month.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int offset = (first.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        Calendar day = (Calendar) first.clone();
        day.add(Calendar.DAY_OF_MONTH, -offset);
        SimpleDateFormat key = new SimpleDateFormat("yyyyMMdd", locale);
        String today = key.format(currentDay);
        for (DayView view : dayViews) {
            view.bind(day.getTime(), null);
            boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
            view.setVisibility(inMonth || overflowDateVisible ? VISIBLE : INVISIBLE);
            view.setEnabled(inMonth);
            if (!inMonth) {
                view.setTextColor(OVERFLOW_COLOR);
            } else if (today.equals(key.format(day.getTime()))) {
                view.setTextColor(CURRENT_DAY_COLOR);
            } else {
                view.setTextColor(Color.BLACK);
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /** The cell of the given date in the month shown, or null when that month does not show it. */
    public DayView a(Date date) {
        SimpleDateFormat key = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String wanted = key.format(date);
        for (DayView view : dayViews) {
            if (view.isEnabled() && view.getDate() != null && wanted.equals(key.format(view.getDate()))) {
                return view;
            }
        }
        return null;
    }
}
