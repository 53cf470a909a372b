/*
 * Maps Calendar weekday constants to single-character names and converts a zero-based day offset
 * into a Calendar weekday for a week that starts on Monday or on Sunday.
 */
package com.ralreno.onloc.calendar;

import java.util.Calendar;

public class DayStyle
{
	/*
	 * 一周的星期名称
	 */
	private final static String[] vecStrWeekDayNames = getWeekDayNames();

	private static String[] getWeekDayNames()
	{
		// Indexed directly by Calendar.SUNDAY (1) to SATURDAY (7), so getWeekDayName returns null
		// for index 0, 8 or 9 and throws for any index outside 0 to 9.
		String vecNames[] = new String[10];
		vecNames[Calendar.SUNDAY] = "\u65e5";
		vecNames[Calendar.MONDAY] = "\u4e00";
		vecNames[Calendar.TUESDAY] = "\u4e8c";
		vecNames[Calendar.WEDNESDAY] = "\u4e09";
		vecNames[Calendar.THURSDAY] = "\u56db";
		vecNames[Calendar.FRIDAY] = "\u4e94";
		vecNames[Calendar.SATURDAY] = "\u516d";
		return vecNames;
	}

	public static String getWeekDayName(int iWeekDay)
	{
		return vecStrWeekDayNames[iWeekDay];
	}

	/**
	 * Monday-first: offset 0 gives 2 (MONDAY), offset 5 gives 7 (SATURDAY), and offset 6 gives 8,
	 * which wraps to SUNDAY. Sunday-first: offset 0 gives SUNDAY. Any other first day returns -1.
	 */
	public static int getWeekDay(int iWeekDay, int iFisrt)
	{
		int iResult = -1;
		if (iFisrt == Calendar.MONDAY)
		{
			int iMonday = iWeekDay + 2;
			if (iMonday > Calendar.SATURDAY)
				iMonday = Calendar.SUNDAY;
			iResult = iMonday;
		}
		if (iFisrt == Calendar.SUNDAY)
		{
			iResult = iWeekDay + 1;
		}
		return iResult;
	}
}
