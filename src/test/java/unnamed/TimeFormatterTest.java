package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The friend circle's feed times: "N 分钟/小时/天前" by age, and "今天", "昨天" or the date. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeFormatterTest {

    @Test
    public void feedAgeIsCountedInMinutesHoursOrDays() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        assertEquals("1分钟前", TimeFormatter.formatRelativeTime(context, now - 30 * 1000L));
        assertEquals("1分钟前", TimeFormatter.formatRelativeTime(context, now - 90 * 1000L));
        assertEquals("5分钟前", TimeFormatter.formatRelativeTime(context, now - 5 * 60 * 1000L - 1000));
        assertEquals("1小时前", TimeFormatter.formatRelativeTime(context, now - 61 * 60 * 1000L));
        assertEquals("3小时前", TimeFormatter.formatRelativeTime(context, now - 3 * 3600 * 1000L - 1000));
        assertEquals("1天前", TimeFormatter.formatRelativeTime(context, now - 25 * 3600 * 1000L));
        assertEquals("2天前", TimeFormatter.formatRelativeTime(context, now - 50 * 3600 * 1000L));
    }

    @Test
    public void feedDayIsTodayYesterdayOrTheDate() {
        Context context = RuntimeEnvironment.getApplication();
        Calendar day = Calendar.getInstance();
        assertEquals("今天", TimeFormatter.formatDateLabel(context, day.getTimeInMillis()));
        day.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals("昨天", TimeFormatter.formatDateLabel(context, day.getTimeInMillis()));
        day.set(2020, Calendar.MARCH, 5, 12, 0);
        assertEquals("2020-03-05", TimeFormatter.formatDateLabel(context, day.getTimeInMillis()));
    }
}
