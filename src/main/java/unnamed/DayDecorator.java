package unnamed;

import com.telnorio.calendarview.widget.DayView;

/**
 * Changes how a day of the calendar looks (colour, background, text) after DayView.bind has
 * set its date; DayView runs each decorator it was bound with.
 */
public interface DayDecorator {
    void decorate(DayView dayView);
}
