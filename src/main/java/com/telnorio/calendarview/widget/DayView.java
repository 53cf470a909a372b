package com.telnorio.calendarview.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.DayDecorator;

public class DayView extends TextView {

    private List<DayDecorator> decorators;
    private Date date;

    public DayView(Context context) {
        this(context, null, 0);
    }

    public DayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE && isInEditMode()) {
            return;
        }

    }

    /**
     * Keeps the list reference as given. Decorators run only when applyDecorators is called, not
     * here.
     */
    public void bind(Date date, List<DayDecorator> decorators) {
        this.decorators = decorators;
        this.date = date;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d", Locale.getDefault());
        // Pattern "d" gives the unpadded day of month, so the 5th shows as "5".
        String dayText = String.valueOf(Integer.parseInt(simpleDateFormat.format(date)));

        setText(dayText);
    }

    public void applyDecorators() {
        // A null list leaves the view undecorated. Decorators run in list order, so a later one
        // can override an earlier one.
        if (decorators != null) {
            for (DayDecorator decorator : decorators) {
                decorator.decorate(this);
            }
        }
    }

    public Date getDate() {
        return date;
    }
}
