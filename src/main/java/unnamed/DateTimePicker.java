package unnamed;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * Picks a time of day ("HH:mm"), starting from the given time (or 00:00 when it cannot be read).
 */
public class DateTimePicker {

    public interface OnDateSelected {
        void onDateSelected(String formatTime);
    }

    private final Context context;
    private int hour;
    private int minute;

    public DateTimePicker(Context context, String initialTime) {
        this.context = context;
        if (initialTime != null) {
            String[] parts = initialTime.trim().split(":");
            try {
                if (parts.length >= 2) {
                    hour = Integer.parseInt(parts[0].trim());
                    minute = Integer.parseInt(parts[1].trim());
                }
            } catch (NumberFormatException e) {
                hour = 0;
                minute = 0;
            }
        }
    }

    public void show(final OnDateSelected listener) {
        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                if (listener != null) {
                    listener.onDateSelected(String.format(Locale.US, "%02d:%02d", hourOfDay, minuteOfHour));
                }
            }
        }, hour, minute, true).show();
    }
}
