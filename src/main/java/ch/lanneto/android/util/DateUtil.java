/*
 * Maps the day of the week of a Calendar to a string resource id for either the full or the short
 * day name. Both methods use the same switch over the seven Calendar day constants, so the
 * exception branch is reached only by a value outside them.
 */
package ch.lanneto.android.util;

import ch.lanneto.android.R;

import java.util.Calendar;

public class DateUtil {

	public static int getDayLabelResource(Calendar cal) {
		int resourceId;		
		// Reads the day in the calendar's own time zone; a Calendar that falls on a Sunday returns
		// R.string.sunday.
		switch (cal.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.MONDAY:
			resourceId = R.string.monday;
			break;
		case Calendar.TUESDAY:
			resourceId = R.string.tuesday;
			break;		
		case Calendar.WEDNESDAY:
			resourceId = R.string.wednesday;
			break;		
		case Calendar.THURSDAY:
			resourceId = R.string.thursday;
			break;		
		case Calendar.FRIDAY:
			resourceId = R.string.friday;
			break;		
		case Calendar.SATURDAY:
			resourceId = R.string.saturday;
			break;		
		case Calendar.SUNDAY:
			resourceId = R.string.sunday;
			break;		
		default:
			throw new RuntimeException("Day of week not found for calendar" + cal);
		}
		return resourceId;
	}
	
	public static int getShortDayLabelResource(Calendar cal) {
		int resourceId;		
		// Used by SpotCursorAdapter for the today and tomorrow weather labels; Monday returns
		// R.string.monday_short.
		switch (cal.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.MONDAY:
			resourceId = R.string.monday_short;
			break;
		case Calendar.TUESDAY:
			resourceId = R.string.tuesday_short;
			break;		
		case Calendar.WEDNESDAY:
			resourceId = R.string.wednesday_short;
			break;		
		case Calendar.THURSDAY:
			resourceId = R.string.thursday_short;
			break;		
		case Calendar.FRIDAY:
			resourceId = R.string.friday_short;
			break;		
		case Calendar.SATURDAY:
			resourceId = R.string.saturday_short;
			break;		
		case Calendar.SUNDAY:
			resourceId = R.string.sunday_short;
			break;		
		default:
			throw new RuntimeException("Day of week not found for calendar" + cal);
		}
		return resourceId;
	}
}
