package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.ralreno.onloc.receiver.LocationRule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The field-staff location rule as the server hands it in: stored, then read back with today's
 * hours taken from an exception for today before the weekday rule, and none outside its dates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferenceStoreLocationRuleTest {

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private static Map<String, String> entry(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static LocationRule rule(String from, String to, boolean withException) {
        LocationRule rule = new LocationRule();
        rule.setRuleName("外勤");
        rule.setRuleStartTime(from);
        rule.setRuleEndTime(to);
        List<Map<String, String>> week = new ArrayList<>();
        week.add(entry("weekday", String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)),
                "dayStartTime", "0800", "dayEndTime", "1800", "interval", "30"));
        rule.setWeekPurchase(week);
        if (withException) {
            List<Map<String, String>> ex = new ArrayList<>();
            ex.add(entry("exceptionTime", day(1), "exceptionType", "1",
                    "dayStartTime", "0600", "dayEndTime", "0700", "interval", "5"));
            ex.add(entry("exceptionTime", day(0), "exceptionType", "1",
                    "dayStartTime", "1000", "dayEndTime", "1200", "interval", "10"));
            rule.setExceptionRule(ex);
        }
        return rule;
    }

    @Test
    public void todaysExceptionWinsOverWeekdayAndRuleOutsideItsDatesGivesNoHours() {
        PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
        assertNull(store.getLocationRule());

        store.setLocationRule(rule(day(-3), day(3), true));
        LocationRule read = store.getLocationRule();
        assertEquals("外勤", read.getRuleName());
        assertEquals("1000", read.getDayStartTime());
        assertEquals("1200", read.getDayEndTime());
        assertEquals("10", read.getInteval());

        store.setLocationRule(rule(day(-3), day(3), false));
        read = store.getLocationRule();
        assertEquals("0800", read.getDayStartTime());
        assertEquals("30", read.getInteval());

        store.setLocationRule(rule(day(1), day(3), false));
        assertNull(store.getLocationRule().getDayStartTime());

        store.clearLocationRule();
        assertNull(store.getLocationRule());
    }
}
