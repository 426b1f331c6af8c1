/*
 * Date helpers built through the Factory, which sets one SimpleDateFormat pattern that every parse
 * and format call reuses. isWithinPeriod checks whether the current time lies between a parsed
 * start and end. setDayDate stores a reference day, and isDayChanged compares that day with today
 * by date only. setDayDate must run before isDayChanged, or a null string is parsed and parsing
 * throws.
 */
package jp.co.norvania.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class AdsDateHelper {

	public static final Factory factory = new Factory();

	private String dateFormat;
	private String strDayDate;
	/**
	 * Set only when setDayDate gets an empty string and never cleared, so isDayChanged stays true
	 * for this helper from then on.
	 */
	private boolean usingCurrentDate;

	/**
	 * Zeroes every time field, so that two calendars compare by date alone.
	 */
	private void clearTime(final Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	private long currentTimeMillis() {
		final Calendar calendar = getCalendar();

		return calendar.getTimeInMillis();
	}

	/**
	 * The Calendar only carries the parsed Date back out as epoch milliseconds.
	 */
	private long toStartMillis(final String startDate) throws ParseException {
		final Calendar calendar = getCalendar();

		calendar.setTime(parseStartDate(startDate));

		return calendar.getTimeInMillis();
	}

	private Calendar getDayDateCalendar() throws ParseException {
		final Calendar calendar = getCalendar();

		calendar.setTime(parseAdsDate(strDayDate));

		return calendar;
	}

	private long toEndMillis(final String endDate) throws ParseException {
		final Calendar calendar = getCalendar();

		calendar.setTime(parseEndDate(endDate));

		return calendar.getTimeInMillis();
	}

	public Calendar getCalendar() {
		return Calendar.getInstance();
	}

	public Date parseAdsDate(final String strAdsDate) throws ParseException {
		final SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.US);
		return format.parse(strAdsDate);
	}

	public boolean isWithinPeriod(final String startDate, final String endDate) throws ParseException {
		final long startMillis = this.toStartMillis(startDate);
		final long endMillis = this.toEndMillis(endDate);
		final long current = this.currentTimeMillis();

		// Both bounds are inclusive. With a date-only pattern, the end value parses to 00:00 of
		// that day, so any later time on the end day is already outside the period.
		return (startMillis <= current) && (current <= endMillis);
	}

	public String getCurrentDate() {
		final Calendar calendar = getCalendar();

		final SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.US);
		return formatter.format(calendar.getTime());
	}

	public Date parseStartDate(final String strStartDate) throws ParseException {
		final SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.US);
		return format.parse(strStartDate);
	}

	public Date parseEndDate(final String strEndDate) throws ParseException {
		final SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.US);
		return format.parse(strEndDate);
	}

	public boolean isDayChanged() throws ParseException {
		final Calendar calendar = this.getDayDateCalendar();
		this.clearTime(calendar);

		final Calendar currentCalendar = this.getCalendar();
		this.clearTime(currentCalendar);

		// compareTo returns 0 only when both cleared calendars fall on the same day in the default
		// time zone.
		final int compare = currentCalendar.compareTo(calendar);
		// A day date that was filled in from today still reports a change.
		return compare != 0 || usingCurrentDate;
	}

	public void setDayDate(final String adsDayDate) {
		// An empty string falls back to today's date, formatted with dateFormat. adsDayDate must
		// be non-null, or length() throws.
		if (adsDayDate.length() == 0) {
			final String currentDate = this.getCurrentDate();
			strDayDate = currentDate;
			usingCurrentDate = true;
		} else {
			strDayDate = adsDayDate;
		}
	}

	public static final class Factory {

		private Factory() {
		}

		/**
		 * The pattern given here is used by every parse and format call on the returned helper.
		 */
		public AdsDateHelper create(final String dtFormat) {
			final AdsDateHelper helper = new AdsDateHelper();
			helper.dateFormat = dtFormat;

			return helper;
		}
	}
}
