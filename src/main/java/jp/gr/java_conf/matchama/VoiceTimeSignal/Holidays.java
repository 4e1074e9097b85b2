/*
 * Builds a year's national holidays as a sorted map from day of year to the string resource of the
 * holiday's name: Japan's for country 0, US federal ones for any other value. HolidayList turns
 * that map into dated Calendars plus names, and isHoliday checks one date against it. Both rebuild
 * the map on every call, so nothing is cached or shared between calls. All dates come from DateOf
 * in the default time zone. Fixed dates, n-th weekdays and the equinox approximation all go
 * through Put or PutObserved.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * National holidays computed from each country's rules.
 * country 0 = Japan, 1 = US (federal).
 */
public class Holidays {

	/** Every holiday of the year in date order; namesOut gets each holiday's name in the same order. */
	static List<Calendar> HolidayList(Context context, int country, int year, List<String> namesOut) {
		List<Calendar> list = new ArrayList<>();
		// TreeMap iterates in ascending day-of-year order, so the list and namesOut stay in date
		// order and index-aligned. namesOut is appended to, never cleared, so the caller should
		// pass an empty list.
		for (Map.Entry<Integer, Integer> entry : HolidayMap(country, year).entrySet()) {
			Calendar cal = DateOf(year, 1, 1);
			// Setting DAY_OF_YEAR on January 1 of the same year turns the key back into a date;
			// for example, key 32 gives February 1.
			cal.set(Calendar.DAY_OF_YEAR, entry.getKey());
			list.add(cal);
			namesOut.add(context.getString(entry.getValue()));
		}
		return list;
	}

	/** True when the date of day is a holiday. day is only read. */
	static boolean isHoliday(Context context, int country, Calendar day) {
		// Year and day of year are read from day's own fields, in its own time zone, so the
		// caller's Calendar decides which date is tested.
		return HolidayMap(country, day.get(Calendar.YEAR)).containsKey(day.get(Calendar.DAY_OF_YEAR));
	}

	/** day of year -> string resource id of the name, sorted by date */
	private static TreeMap<Integer, Integer> HolidayMap(int country, int y) {
		// Keys are days of year, so two Put calls on the same date keep only the later name.
		TreeMap<Integer, Integer> map = new TreeMap<>();
		if (country == 0) {
			// Japan: the national holidays proper ("kokumin no shukujitsu")
			Put(map, y, 1, 1, R.string.holiday_jp_newyearsday);
			// Example for 2024: January starts on Monday, so NthWeekDay gives 1 + 0 + 7 = 8, and
			// Coming of Age Day is January 8.
			Put(map, y, 1, (y >= 2000) ? NthWeekDay(y, 1, 2, Calendar.MONDAY) : 15, R.string.holiday_jp_comingofageday);
			Put(map, y, 2, 11, R.string.holiday_jp_foundationday);
			if (y >= 2020)
				Put(map, y, 2, 23, R.string.holiday_jp_emperorsbirthday);
			// Example for 2024: 20.8431 + 0.242194 × 44 − floor(44 / 4) = 20.4996, which truncates
			// to March 20.
			Put(map, y, 3, Equinox(y, 20.8431), R.string.holiday_jp_vernalequinoxday);
			// From 2007, April 29 carries the Showa Day name and Greenery Day is added on May 4
			// below; before 2007, April 29 itself is Greenery Day.
			Put(map, y, 4, 29, (y >= 2007) ? R.string.holiday_jp_showaday : R.string.holiday_jp_greeneryday);
			Put(map, y, 5, 3, R.string.holiday_jp_constitutionday);
			if (y >= 2007)
				Put(map, y, 5, 4, R.string.holiday_jp_greeneryday);
			Put(map, y, 5, 5, R.string.holiday_jp_childrensday);
			// 2020 and 2021 moved Marine Day, Sports Day and Mountain Day for the Olympics
			if (y == 2020) {
				Put(map, y, 7, 23, R.string.holiday_jp_marineday);
				Put(map, y, 7, 24, R.string.holiday_jp_sportsday);
				Put(map, y, 8, 10, R.string.holiday_jp_mountainday);
			} else if (y == 2021) {
				Put(map, y, 7, 22, R.string.holiday_jp_marineday);
				Put(map, y, 7, 23, R.string.holiday_jp_sportsday);
				Put(map, y, 8, 8, R.string.holiday_jp_mountainday);
			} else {
				// In all other years, Marine Day exists only from 1996 and Mountain Day only from
				// 2016, and Sports Day stays in October.
				if (y >= 1996)
					Put(map, y, 7, (y >= 2003) ? NthWeekDay(y, 7, 3, Calendar.MONDAY) : 20, R.string.holiday_jp_marineday);
				if (y >= 2016)
					Put(map, y, 8, 11, R.string.holiday_jp_mountainday);
				Put(map, y, 10, (y >= 2000) ? NthWeekDay(y, 10, 2, Calendar.MONDAY) : 10, R.string.holiday_jp_sportsday);
			}
			Put(map, y, 9, (y >= 2003) ? NthWeekDay(y, 9, 3, Calendar.MONDAY) : 15, R.string.holiday_jp_respectfortheagedday);
			Put(map, y, 9, Equinox(y, 23.2488), R.string.holiday_jp_autumnalequinoxday);
			Put(map, y, 11, 3, R.string.holiday_jp_cultureday);
			Put(map, y, 11, 23, R.string.holiday_jp_laborthanksgivingday);
			// No Emperor's Birthday is added for 2019, because December 23 ends with 2018 and
			// February 23 starts in 2020.
			if (y >= 1989 && y <= 2018)
				Put(map, y, 12, 23, R.string.holiday_jp_emperorsbirthday);

			// The snapshot holds only the holidays proper, so substitute and in-between days added
			// to map never cause more of either. For example, before 2007 May 4 lies between May 3
			// and May 5 and becomes an in-between holiday.
			TreeMap<Integer, Integer> base = new TreeMap<>(map);
			// jan1 is Calendar.DAY_OF_WEEK of January 1, where 1 is Sunday and 7 is Saturday.
			int jan1 = DateOf(y, 1, 1).get(Calendar.DAY_OF_WEEK);
			// The weekday of each key is (jan1 + doy − 2) % 7 + 1. In 2023 January 1 is a Sunday,
			// so jan1 = 1 and doy 1 gives 1, which makes January 2 a substitute holiday.
			for (int doy : base.keySet()) {
				// substitute holiday: a holiday on Sunday gives the next day that is not a holiday proper
				if ((jan1 + doy - 2) % 7 + 1 == Calendar.SUNDAY) {
					int next = doy + 1;
					// Skips holidays proper that follow in a row: a Sunday May 3 passes May 4 and
					// 5 and lands on May 6.
					while (base.containsKey(next))
						next++;
					// A substitute never replaces a name already in map.
					if (!map.containsKey(next))
						map.put(next, R.string.holiday_jp_substituteholiday);
				}
				// in-between holiday: a day that is not a holiday proper, between two of them
				if (!base.containsKey(doy + 1) && base.containsKey(doy + 2) && !map.containsKey(doy + 1))
					map.put(doy + 1, R.string.holiday_jp_citizensholiday);
			}
		} else {
			// US federal holidays. The list holds the OBSERVED date (the day off): a holiday on
			// Saturday is listed on the Friday before, one on Sunday on the Monday after, not on
			// the actual date. New Year's Day of the next year on Saturday is observed on Dec 31.
			PutObserved(map, y, y, 1, 1, R.string.holiday_us_newyearsday);
			// If this year's January 1 falls on a Saturday, it is observed on December 31 of the
			// year before, so the call above adds nothing for y.
			PutObserved(map, y, y + 1, 1, 1, R.string.holiday_us_newyearsday);
			if (y >= 1986)
				Put(map, y, 1, NthWeekDay(y, 1, 3, Calendar.MONDAY), R.string.holiday_us_martinlutherkingday);
			Put(map, y, 2, NthWeekDay(y, 2, 3, Calendar.MONDAY), R.string.holiday_us_washingtonsbirthday);
			// n = 5 can run past May 31. May 2024 starts on Wednesday, so the first Monday is the
			// 6th and the fifth would be 34; 27 is used instead, the last Monday.
			int lastMon = NthWeekDay(y, 5, 5, Calendar.MONDAY);
			Put(map, y, 5, (lastMon > 31) ? lastMon - 7 : lastMon, R.string.holiday_us_memorialday);
			if (y >= 2021)
				PutObserved(map, y, y, 6, 19, R.string.holiday_us_juneteenth);
			PutObserved(map, y, y, 7, 4, R.string.holiday_us_independenceday);
			Put(map, y, 9, NthWeekDay(y, 9, 1, Calendar.MONDAY), R.string.holiday_us_laborday);
			Put(map, y, 10, NthWeekDay(y, 10, 2, Calendar.MONDAY), R.string.holiday_us_columbusday);
			PutObserved(map, y, y, 11, 11, R.string.holiday_us_veteransday);
			Put(map, y, 11, NthWeekDay(y, 11, 4, Calendar.THURSDAY), R.string.holiday_us_thanksgivingday);
			PutObserved(map, y, y, 12, 25, R.string.holiday_us_christmasday);
		}
		return map;
	}

	private static Calendar DateOf(int year, int month, int day) {
		// clear() zeroes every field, including the time of day, so the date sits at midnight in
		// the default time zone with no part of the current time left in it.
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// month is 1-based here and 0-based in Calendar. Calendar is lenient by default, so a day
		// past the month's end rolls into the next month; this is why Memorial Day is corrected
		// before Put.
		cal.set(year, month - 1, day);
		return cal;
	}

	private static void Put(Map<Integer, Integer> map, int year, int month, int day, int resId) {
		map.put(DateOf(year, month, day).get(Calendar.DAY_OF_YEAR), resId);
	}

	/** Adds the observed date of year/month/day when it falls in listYear. */
	private static void PutObserved(Map<Integer, Integer> map, int listYear, int year, int month, int day, int resId) {
		Calendar cal = DateOf(year, month, day);
		// A date on a weekend moves to the nearest weekday. The year check after the shift drops
		// dates that moved out of listYear.
		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
			cal.add(Calendar.DATE, -1);
		else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
			cal.add(Calendar.DATE, 1);
		// Example: January 1, 2022 was a Saturday, so it is observed on December 31, 2021. It is
		// listed for 2021 through the y + 1 call and left out for 2022.
		if (cal.get(Calendar.YEAR) == listYear)
			map.put(cal.get(Calendar.DAY_OF_YEAR), resId);
	}

	/** Day of month of the n-th given weekday (Calendar.MONDAY ...) of the month; may pass the month's end for n = 5. */
	private static int NthWeekDay(int year, int month, int n, int dayOfWeek) {
		int first = DateOf(year, month, 1).get(Calendar.DAY_OF_WEEK);
		// Example: October 2024 starts on Tuesday (first = 3) and Monday is 2, so (2 − 3 + 7) % 7
		// = 6. The first Monday is then the 7th and the second is the 14th.
		return 1 + (dayOfWeek - first + 7) % 7 + 7 * (n - 1);
	}

	/** Day of month of the equinox: the usual approximation, valid 1980-2099 (base 20.8431 March, 23.2488 September). */
	private static int Equinox(int year, double base) {
		// floor((year − 1980) / 4.0) takes off one day every four years, and the cast truncates to
		// the day of month. For September 2024: 23.2488 + 10.6565 − 11 = 22.9053, which gives the
		// 22nd.
		return (int) (base + 0.242194 * (year - 1980) - Math.floor((year - 1980) / 4.0));
	}
}
