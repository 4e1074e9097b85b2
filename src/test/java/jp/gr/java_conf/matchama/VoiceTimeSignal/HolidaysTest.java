/*
 * Checks the holiday calendar for Japan and the US through two helpers. One formats a year's
 * HolidayList as month-day plus name; the other asks isHoliday about single dates and keeps those
 * it accepts. Year lists pin the names and their order. Single-date checks pin equinox days,
 * in-between days, substitute and observed days, and the years in which rules changed.
 */
package jp.gr.java_conf.matchama.VoiceTimeSignal;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HolidaysTest {
	/**
	 * The values passed as the country argument to Holidays.
	 */
	private static final int JP = 0, US = 1;
	private final Context context = RuntimeEnvironment.getApplication();

	/** The year's holidays as "MM-dd name", the way the holiday list shows them. */
	private List<String> list(int country, int year) {
		// HolidayList fills names while it returns days. The loop reads both lists by the same
		// index, so they must have the same length and order.
		List<String> names = new ArrayList<>();
		List<Calendar> days = Holidays.HolidayList(context, country, year, names);
		List<String> list = new ArrayList<>();
		for (int i = 0; i < days.size(); i++)
			list.add(String.format(Locale.US, "%tm-%<td %s", days.get(i), names.get(i)));
		return list;
	}

	/** The dates ("yyyy-MM-dd") among the given ones that are holidays, as isHoliday leaves them (it only reads the day). */
	private List<String> holidays(int country, String... dates) {
		List<String> holidays = new ArrayList<>();
		for (String date : dates) {
			String[] ymd = date.split("-");
			Calendar day = Calendar.getInstance();
			// clear() drops the current time's fields and milliseconds, so only the fields set
			// next count. The month in the string is 1-based, hence the minus one.
			day.clear();
			// The 6:45 time of day would make a check that compared whole instants against
			// midnight fail. The date is formatted after the call, so a call that moved the
			// calendar would show up as a wrong date in the result.
			day.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]), 6, 45);
			if (Holidays.isHoliday(context, country, day))
				holidays.add(String.format(Locale.US, "%tF", day));
		}
		return holidays;
	}

	/**
	 * The expected list is in date order, so HolidayList must return sorted days with each
	 * substitute day right after the holidays that cause it.
	 */
	@Test
	public void japansYearHasItsFixedDaysMondaysEquinoxesAndSubstitutesInDateOrder() {
		assertEquals(Arrays.asList(
				"01-01 New Year's Day",
				"01-13 Coming of Age Day",
				"02-11 National Foundation Day",
				"02-23 The Emperor's Birthday",
				"02-24 Substitute Holiday",
				"03-20 Vernal Equinox Day",
				"04-29 Showa Day",
				"05-03 Constitution Memorial Day",
				"05-04 Greenery Day",
				"05-05 Children's Day",
				"05-06 Substitute Holiday",		// for Sunday May 4: the next day that is no holiday
				"07-21 Marine Day",
				"08-11 Mountain Day",
				"09-15 Respect for the Aged Day",
				"09-23 Autumnal Equinox Day",
				"10-13 Sports Day",
				"11-03 Culture Day",
				"11-23 Labor Thanksgiving Day",
				"11-24 Substitute Holiday"), list(JP, 2025));
	}

	@Test
	public void japansEquinoxesInOtherYears() {
		// Both candidate days around each equinox are asked about, so exactly one day per equinox
		// must be accepted.
		assertEquals(Arrays.asList("2012-03-20", "2012-09-22", "2023-03-21", "2023-09-23", "2027-03-21", "2027-09-23",
				"2028-03-20", "2028-09-22", "2029-03-20", "2029-09-23"),
				holidays(JP, "2012-03-20", "2012-03-21", "2012-09-22", "2012-09-23", "2023-03-20", "2023-03-21",
						"2023-09-22", "2023-09-23", "2027-03-20", "2027-03-21", "2027-09-22", "2027-09-23", "2028-03-20",
						"2028-03-21", "2028-09-22", "2028-09-23", "2029-03-20", "2029-03-21", "2029-09-22", "2029-09-23"));
	}

	@Test
	public void japansInBetweenHolidaysAndTheYearsTheRulesChanged() {
		// a day between two holidays is one (Respect for the Aged Day and the equinox)
		assertEquals(Arrays.asList("2015-09-22", "2026-09-22"), holidays(JP, "2015-09-22", "2026-09-22", "2025-09-22"));
		// Also checks the name the year list gives the in-between day, not just that isHoliday
		// accepts it.
		assertEquals(true, list(JP, 2026).contains("09-22 Citizens' Holiday"));
		// the Olympic moves: 2020, and 2021 with Mountain Day on a Sunday
		assertEquals(true, list(JP, 2020).containsAll(Arrays.asList("07-23 Marine Day", "07-24 Sports Day", "08-10 Mountain Day")));
		// Dates left out of the expected list must be rejected, so a holiday kept on its usual day
		// as well as its moved day fails this check.
		assertEquals(Arrays.asList("2021-07-22", "2021-07-23", "2021-08-08", "2021-08-09"),
				holidays(JP, "2021-07-19", "2021-07-22", "2021-07-23", "2021-08-08", "2021-08-09", "2021-08-11", "2021-10-11"));
		// the Emperor's Birthday: December 23 until 2018 (on a Sunday in 2018), none in 2019, February 23 since 2020
		assertEquals(Arrays.asList("2018-12-23", "2018-12-24", "2020-02-23", "2020-02-24"),
				holidays(JP, "2018-12-23", "2018-12-24", "2019-02-23", "2019-12-23", "2020-02-23", "2020-02-24", "2020-12-23"));
	}

	@Test
	public void theUsYearHasItsObservedDaysOff() {
		// The weekday-based holidays are given as exact days of this year, so each nth-weekday
		// rule is pinned to one date.
		assertEquals(Arrays.asList(
				"01-01 New Year's Day",
				"01-20 Birthday of Martin Luther King, Jr.",
				"02-17 Washington's Birthday",
				"05-26 Memorial Day",
				"06-19 Juneteenth National Independence Day",
				"07-04 Independence Day",
				"09-01 Labor Day",
				"10-13 Columbus Day",
				"11-11 Veterans Day",
				"11-27 Thanksgiving Day",
				"12-25 Christmas Day"), list(US, 2025));
		// Saturday holidays are observed on the Friday before, Sunday ones on the Monday after;
		// New Year's Day 2028, a Saturday, on December 31, 2027
		assertEquals(Arrays.asList("2026-07-03", "2027-06-18", "2027-07-05", "2027-12-24", "2027-12-31", "2029-11-12"),
				holidays(US, "2026-07-03", "2026-07-04", "2027-06-18", "2027-06-19", "2027-07-04", "2027-07-05",
						"2027-12-24", "2027-12-25", "2027-12-31", "2028-01-01", "2029-11-11", "2029-11-12"));
		// Memorial Day is the last Monday of May, also in a May with five Mondays; Juneteenth since 2021
		assertEquals(Arrays.asList("2021-05-31", "2021-06-18"), holidays(US, "2021-05-24", "2021-05-31", "2020-06-19", "2021-06-18"));
	}
}
