package com.ralreno.onloc.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

/**
 * The task lists' date range: a chosen day and today in order; today alone widens to the month
 * before when the list is switched, and stays one day otherwise.
 */
public class SoftVerCompareTest {

    @Test
    public void rangeRunsFromTheEarlierDayAndTodayWidensToAMonth() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        String today = f.format(c.getTime());
        c.add(Calendar.MONTH, -1);
        String monthAgo = f.format(c.getTime());

        assertArrayEquals(new String[] {"2020-03-15", today}, SoftVerCompare.respMonth("2020-03-15", true));
        assertArrayEquals(new String[] {today, "2999-01-02"}, SoftVerCompare.respMonth("2999-01-02", false));
        assertArrayEquals(new String[] {monthAgo, today}, SoftVerCompare.respMonth(today, true));
        assertArrayEquals(new String[] {today, today}, SoftVerCompare.respMonth(today, false));
    }

    @Test
    public void newerFirstOrSecondPartComparesGreater() {
        assertTrue(SoftVerCompare.softVerCompareTo_s("2.0.0", "1.9.9") > 0);
        assertTrue(SoftVerCompare.softVerCompareTo_s("1.3.0", "1.2.9") > 0);
        assertTrue(SoftVerCompare.softVerCompareTo_s("1.2.9", "1.3.0") < 0);
    }
}
