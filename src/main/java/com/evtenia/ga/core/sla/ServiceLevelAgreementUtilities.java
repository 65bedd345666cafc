/*
 * Static helpers for the service level agreement engine and admin UI. They decode a definition's
 * XML and use its days and start/end times to decide whether an agreement applies at a moment.
 * They convert between `Date`, `Instant`, `Timestamp`, `Calendar`, `LocalTime` and `LocalDateTime`
 * in the system default zone, anchoring bare times of day on the epoch day. Admin-side validators
 * append `Message` objects to a list, while runtime validators expand variables through an
 * `Action` and throw `ExecutionException`.
 */
package com.evtenia.ga.core.sla;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.commons.xmlbeans.XMLBeanDecoder;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.ga.core.sla.action.Action;
import com.evtenia.ga.core.sla.action.ActionType;
import com.evtenia.ga.core.sla.runtime.ServiceLevelAgreementRunnable;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.ui.core.comparator.SelectItemComparator;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.time.DateTimeException;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Month;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.faces.model.SelectItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceLevelAgreementUtilities {

	private static final Logger LOGGER = LoggerFactory.getLogger(ServiceLevelAgreementUtilities.class);

	/**
	 * Passed to every decoder built in `getServiceLevelAgreementDefintion`. It starts empty and is
	 * public and mutable, so entries added elsewhere change how all later XML is decoded.
	 */
	public static final Map<String, String> DECODE_ALIAS_MAP = new HashMap<String, String>();
	/**
	 * A name must start with a letter, in either case, followed only by word characters, spaces,
	 * dots or hyphens. `matches()` requires the whole string to fit, so "Daily check-1" passes and
	 * "1st check" fails.
	 */
	private static final Pattern NAME_PATTERN = Pattern.compile("[a-z][\\w \\.-]*", Pattern.CASE_INSENSITIVE);

	/**
	 * Builds the three action choices (none, call local project, email) and orders them with
	 * `SelectItemComparator` rather than keeping the order they were added in.
	 */
	public static List<SelectItem> getActionTypes() {
		List<SelectItem> results = new ArrayList<SelectItem>(2);
		SelectItem item = new SelectItem(ActionType.NONE.getCode(), ActionType.NONE.getLabel());
		results.add(item);
		item = new SelectItem(ActionType.CALL_LOCAL_PROJECT.getCode(), ActionType.CALL_LOCAL_PROJECT.getLabel());
		results.add(item);
		item = new SelectItem(ActionType.EMAIL.getCode(), ActionType.EMAIL.getLabel());
		results.add(item);
		Collections.sort(results, new SelectItemComparator());
		return results;
	} // end getActionTypes()

	/**
	 * Builds a fresh decoder on each call with the default bean config and the shared alias map.
	 * If the XML decodes to another type, the cast throws `ClassCastException`. `deflateXML` is
	 * applied to the result before it is returned.
	 */
	public static ServiceLevelAgreementDefinition getServiceLevelAgreementDefintion(String xml)
			throws DecodingException {
		XMLBeanDecoder decoder = new XMLBeanDecoder();
		decoder.setConfig(BeanConfig.getDefaultConfig());
		decoder.setAliasMap(DECODE_ALIAS_MAP);
		ServiceLevelAgreementDefinition definition = (ServiceLevelAgreementDefinition) decoder.decode(xml);
		definition.deflateXML();
		return definition;
	}// end getServiceLevelAgreementDefintion(String)

	/**
	 * Returns true for `MONITOR` agreements at any time. Otherwise the day must be in the
	 * definition's `daysToRun` and the time must lie in the half-open range from start up to but
	 * excluding end. For example, with 08:00–17:00 on Monday, Monday 16:59 is true but Monday
	 * 17:00 and Tuesday 10:00 are false. Null arguments or an undecodable definition give false.
	 */
	public static boolean validDayOfWeekAndTime(ServiceLevelAgreementVO serviceLevelAgreement,
			LocalDateTime checkDateTime) {
		if (serviceLevelAgreement == null || checkDateTime == null) {
			return false;
		} else {
			if (ServiceLevelAgreementCategory.MONITOR.equals(serviceLevelAgreement.getCategory())) {
				return true;
			} // end if
			DayOfWeek dayOfWeek = checkDateTime.getDayOfWeek();
			try {
				ServiceLevelAgreementDefinition definition = getServiceLevelAgreementDefintion(
						serviceLevelAgreement.getServiceLevelAgreementDefinitionXml());
				int[] daysToRun = definition.getDaysToRun();
				if (!isValidDayOfWeek(dayOfWeek.getValue(), daysToRun)) {
					return false;
				} // end if
				LocalTime startTime = definition.getStartLocalTime();
				LocalTime endTime = definition.getEndLocalTime();
				LocalTime checkTime = checkDateTime.toLocalTime();
				if (checkTime.isBefore(startTime)) {
					return false;
				} else if (!checkTime.isBefore(endTime)) {
					return false;
				} else {
					return true;
				} // end if
			} catch (DecodingException e) {
				LOGGER.error(e.getMessage(), e);
			} // end try/catch
		} // end if
		return false;
	}

	/**
	 * Decodes the bytes as UTF-8, falling back to the platform default charset only if UTF-8 is
	 * reported unsupported.
	 */
	public static String getActionXml(byte[] value) {
		try {
			return new String(value, "UTF-8"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			return new String(value);
		} // end try/catch
	}

	/**
	 * Gives the epoch day at 00:00 in the system default zone, so the instant shifts with the
	 * server's zone offset.
	 */
	public static Date getEpochStartOfDay() {
		return Date
				.from(LocalDateTime.of(1970, Month.JANUARY, 1, 0, 0, 0, 0).atZone(ZoneId.systemDefault()).toInstant());
	}

	/**
	 * Same epoch day at 23:59:00, with zero seconds and nanoseconds.
	 */
	public static Date getEpochEndOfDay() {
		return Date
				.from(LocalDateTime.of(1970, Month.JANUARY, 1, 23, 59, 0, 0).atZone(ZoneId.systemDefault()).toInstant());
	}

	/**
	 * ISO day numbers 1 to 5 (Monday to Friday). The sort keeps the array ascending.
	 */
	public static int[] getWeekDays() {
		int[] weekDays = new int[] { DayOfWeek.MONDAY.getValue(), DayOfWeek.TUESDAY.getValue(),
				DayOfWeek.WEDNESDAY.getValue(), DayOfWeek.THURSDAY.getValue(), DayOfWeek.FRIDAY.getValue() };
		Arrays.sort(weekDays);
		return weekDays;
	}

	/**
	 * Seven items valued 1 (Monday) through 7 (Sunday), labelled with short day names in the
	 * current DPA settings locale.
	 */
	public static SelectItem[] getDaysOfWeek() {
		SelectItem[] resultItems = new SelectItem[7];
		for (int i = 0; i < 7; i++) {
			int idx = i + 1;
			resultItems[i] = new SelectItem(DayOfWeek.of(idx).getValue(),
					DayOfWeek.of(idx).getDisplayName(TextStyle.SHORT, DPASettings.getCurrentSettings().getLocale()));
		} // end foreach
		return resultItems;
	}

	/**
	 * Plain membership test against ISO day numbers; an empty array always gives false.
	 */
	public static boolean isValidDayOfWeek(int value, int[] daysOfWeek) {
		for (int item : daysOfWeek) {
			if (item == value) {
				return true;
			} // end if
		} // end foreach
		return false;
	}

	/**
	 * `Pattern.matcher` throws `NullPointerException` for a null name.
	 */
	public static boolean isValidName(String name) {
		return NAME_PATTERN.matcher(name).matches();
	}

	public static Date toDate(Instant instant) {
		if (instant == null) {
			return null;
		} else {
			return Date.from(instant);
		} // end if
	}

	/**
	 * Places the time of day on the epoch day in the system zone, the same anchoring that
	 * `toInstant(String)` and `getEpochStartOfDay` use.
	 */
	public static Date toDate(LocalTime time) {
		if (time == null) {
			return null;
		} else {
			return toDate(time.atDate(LocalDate.of(1970, Month.JANUARY, 1)).atZone(ZoneId.systemDefault()).toInstant());
		} // end if
	}

	public static Date toDate(LocalDateTime time) {
		if (time == null) {
			return null;
		} else {
			return toDate(time.atZone(ZoneId.systemDefault()).toInstant());
		} // end if
	}

	/**
	 * No null guard here: `Timestamp.valueOf` throws `NullPointerException` when `time` is null.
	 */
	public static Timestamp toTimestamp(LocalDateTime time) {
		return Timestamp.valueOf(time);
	}

	public static Instant toInstant(Date timeValue) {
		if (timeValue == null) {
			return null;
		} else {
			return timeValue.toInstant();
		} // end if
	}

	/**
	 * Parses with the configured input time pattern and locale, then anchors the result on the
	 * epoch day. For example, pattern "HH:mm" with "09:30" gives 09:30 on that day in the system
	 * zone. Text that cannot be parsed raises the unchecked `DateTimeParseException` from
	 * `LocalTime.parse`.
	 */
	public static Instant toInstant(String timeValue) throws ParseException {
		if (StringUtilities.isEmpty(timeValue)) {
			return null;
		} else {
			return LocalTime.parse(timeValue, DateTimeFormatter
					.ofPattern(DPASettings.getCurrentSettings().getInputTimePattern())
					.withLocale(DPASettings.getCurrentSettings().getLocale())).atDate(LocalDate.of(1970, Month.JANUARY, 1))
							.atZone(ZoneId.systemDefault()).toInstant();
		} // end if
	}

	/**
	 * Uses the same pattern and locale as `toInstant(String)` and `toTime`, so these round-trip at
	 * the pattern's precision.
	 */
	public static LocalTime toLocalTime(String timeValue) throws ParseException {
		if (StringUtilities.isEmpty(timeValue)) {
			return null;
		} else {
			return LocalTime.parse(timeValue, DateTimeFormatter
					.ofPattern(DPASettings.getCurrentSettings().getInputTimePattern())
					.withLocale(DPASettings.getCurrentSettings().getLocale()));
		} // end if
	}

	public static String toTime(LocalTime localTime) throws ParseException {
		if (localTime == null) {
			return null;
		} else {
			return DateTimeFormatter.ofPattern(DPASettings.getCurrentSettings().getInputTimePattern())
					.withLocale(DPASettings.getCurrentSettings().getLocale()).format(localTime);
		} // end if
	}

	public static LocalDateTime toLocalDateTime(Calendar calendar) {
		return LocalDateTime.ofInstant(calendar.toInstant(), ZoneId.systemDefault());
	}

	/**
	 * An out-of-range millisecond value is logged and turned into null rather than thrown.
	 */
	public static LocalDateTime toLocalDateTime(long epochMillis) {
		try {
			return LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMillis), ZoneId.systemDefault());
		} catch (DateTimeException e) {
			LOGGER.error(e.getMessage(), e);
		} // end try/catch
		return null;
	}

	/**
	 * Throws `NullPointerException` on a null date, and so do `toLocalDateTime(Date)` and
	 * `toLocalTime(Date)`, which call it.
	 */
	public static ZonedDateTime toZonedDateTime(Date date) {
		return date.toInstant().atZone(ZoneId.systemDefault());
	}

	public static LocalDateTime toLocalDateTime(Date date) {
		return toZonedDateTime(date).toLocalDateTime();
	}

	public static LocalDateTime toLocalDateTime(Timestamp date) {
		if (date == null) {
			return null;
		} else {
			return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
		} // end if
	}

	public static LocalTime toLocalTime(Date date) {
		return toZonedDateTime(date).toLocalTime();
	}

	/**
	 * Compares times of day only, with no date, so a target earlier than now gives 0 rather than
	 * wrapping past midnight. For example, at 10:00:00 a target of 10:05:30 gives 330, and at
	 * 10:06 the same target gives 0.
	 */
	public static int getSecondsFromNow(LocalTime toTime) {
		int delay = 0;
		if (toTime == null) {
			return delay;
		} // end if
		LocalTime checkTime = LocalTime.now(ZoneId.systemDefault());
		if (checkTime.isAfter(toTime)) {
			return delay;
		} else {
			delay = (int) ChronoUnit.SECONDS.between(checkTime, toTime);
		} // end if
		return delay;
	}

	/**
	 * Both null gives false and exactly one null gives true. Otherwise the result is true only
	 * when the first agreement's `modifiedOn` is strictly later than the running copy's, so equal
	 * timestamps count as not updated.
	 */
	public static boolean isUpdated(ServiceLevelAgreementVO serviceLevelAgreement, ServiceLevelAgreementVO running) {
		if (serviceLevelAgreement == null && running == null) {
			return false;
		} // end if
		if (serviceLevelAgreement == null || running == null) {
			return true;
		} // end if
		LocalDateTime cachedDate = ServiceLevelAgreementUtilities.toLocalDateTime(serviceLevelAgreement.getModifiedOn());
		LocalDateTime runningDate = ServiceLevelAgreementUtilities.toLocalDateTime(running.getModifiedOn());
		return cachedDate.isAfter(runningDate);
	}

	/**
	 * Differs from `validDayOfWeekAndTime`: `MONITOR` agreements give false, days are not checked,
	 * the current system-zone time is used, and the end time is inclusive, so exactly 17:00
	 * against an end of 17:00 is true. A null agreement throws `NullPointerException` at the
	 * category check.
	 */
	public static boolean isNowBetweenStartAndEndTime(ServiceLevelAgreementVO serviceLevelAgreement) {
		if (ServiceLevelAgreementCategory.MONITOR.equals(serviceLevelAgreement.getCategory())) {
			return false;
		} // end if
		try {
			ServiceLevelAgreementDefinition definition = getServiceLevelAgreementDefintion(
					serviceLevelAgreement.getServiceLevelAgreementDefinitionXml());
			LocalTime startTime = definition.getStartLocalTime();
			LocalTime endTime = definition.getEndLocalTime();
			LocalTime checkTime = LocalTime.now(ZoneId.systemDefault());
			if (checkTime.isBefore(startTime)) {
				return false;
			} else if (checkTime.isAfter(endTime)) {
				return false;
			} else {
				return true;
			} // end if
		} catch (DecodingException e) {
			LOGGER.error(e.getMessage(), e);
		} // end try/catch
		return false;
	}

	/**
	 * Derives a setter name from a property name, so "target" gives "setTargetElement". An empty
	 * name throws `StringIndexOutOfBoundsException` from `charAt(0)`, and so do the two methods
	 * below.
	 */
	public static String getElementWriteMethod(String name) {
		return "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Element";
	}

	public static String getAttributeWriteMethod(String name) {
		return "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Attribute";
	}

	public static String getElementCreateMethod(String name) {
		return "create" + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Element";
	}

	/**
	 * Adds at most one message and stops at the first failure. A required null, or a blank value
	 * when blanks are not allowed, gives the required error. Otherwise the value and domain are
	 * resolved to a `ProjectLocation`, and a missing file gives the not-found error. A
	 * non-required null still reaches `ProjectLocation`, and any exception it throws becomes a
	 * message with that exception's text.
	 */
	public static void validateProject(String attributeName, String value, DomainVO domain, boolean required,
			boolean blankAllowed, List<Message> messages) {
		if (required && value == null) {
			messages.add(ServiceLevelAgreementMessages.getAttributeValueRequiredError(attributeName));
			return;
		} // end if
		if (value != null && !blankAllowed && value.trim().length() < 1) {
			messages.add(ServiceLevelAgreementMessages.getAttributeValueRequiredError(attributeName));
			return;
		} // end if
		try {
			ProjectLocation location = new ProjectLocation(value, domain);
			if (!location.getFile().exists()) {
				messages.add(ServiceLevelAgreementMessages.getProjectNotFoundError(attributeName));
			} // end if
		} catch (Exception e) {
			messages.add(new Message(e.getMessage()));
		} // end catch
	}// end validateProject(String, String, DomainVO, boolean, boolean, List)

	/**
	 * Whitespace-only text counts as blank because the value is trimmed before its length is
	 * checked.
	 */
	public static void validateString(String attributeName, String value, boolean required, boolean blankAllowed,
			List<Message> messages) {
		if (required && value == null) {
			messages.add(ServiceLevelAgreementMessages.getAttributeValueRequiredError(attributeName));
			return;
		} // end if
		if (value != null && !blankAllowed && value.trim().length() < 1) {
			messages.add(ServiceLevelAgreementMessages.getAttributeValueRequiredError(attributeName));
		} // end if
	}// end validateString(String, String, boolean, boolean, List)

	/**
	 * Validates the value after `StringUtilities.stripVariable`. A blank result gives the required
	 * error, a non-identifier gives the invalid-identifier error, and a null result adds nothing.
	 */
	public static void validateIdentifier(String attributeName, String value, boolean required,
			List<Message> messages) {
		if (required && value == null) {
			messages.add(ServiceLevelAgreementMessages.getAttributeValueRequiredError(attributeName));
			return;
		} // end if
		String result = StringUtilities.stripVariable(value);
		if (result != null) {
			if (result.trim().length() < 1) {
				messages.add(ServiceLevelAgreementMessages.getAttributeValueRequiredError(attributeName));
			} else {
				if (ProjectUtilities.isIdentifier(result) == false) {
					messages.add(ServiceLevelAgreementMessages.getInvalidIdentifierError(attributeName));
				} // end if
			} // end if
		} // end if
	}// end validateIdentifier(String, String, boolean, List)

	/**
	 * Rejects a null raw value before expansion. Then it expands variables through the action and
	 * runnable and, unless blanks are allowed, rejects a result that trims to empty. The expanded
	 * text is returned, not the raw value.
	 */
	public static String internalValidateString(Action action, ServiceLevelAgreementRunnable runnable,
			String attributeName, String value, boolean blankAllowed) throws ExecutionException {
		if (value == null) {
			throw new ExecutionException(ServiceLevelAgreementMessages.getAttributeValueRequiredErrorString(attributeName));
		} // end if
		String result = action.expandStringVariables(value, runnable);
		if (!blankAllowed && result.trim().length() < 1) {
			throw new ExecutionException(ServiceLevelAgreementMessages.getAttributeValueRequiredErrorString(attributeName));
		} // end if
		return result;
	}// end internalValidateString(Action, ServiceLevelAgreementRunnable, String, String, boolean)

	/**
	 * Blank is never accepted here. A value that `StringUtilities.parseBoolean` rejects with
	 * `IllegalArgumentException` is reported with the same required-value text.
	 */
	public static boolean internalValidateBoolean(Action action, ServiceLevelAgreementRunnable runnable,
			String attributeName, String value) throws ExecutionException {
		String result = internalValidateString(action, runnable, attributeName, value, false);
		try {
			return StringUtilities.parseBoolean(result);
		} catch (IllegalArgumentException e) {
			throw new ExecutionException(ServiceLevelAgreementMessages.getAttributeValueRequiredErrorString(attributeName));
		} // end try/catch
	}// end internalValidateBoolean(Action, ServiceLevelAgreementRunnable, String, String)

	/**
	 * Both a null raw value and a null expansion result are reported as a missing required value.
	 */
	public static Object internalValidateObject(Action action, ServiceLevelAgreementRunnable runnable,
			String attributeName, String value) throws ExecutionException {
		if (value == null) {
			throw new ExecutionException(ServiceLevelAgreementMessages.getAttributeValueRequiredErrorString(attributeName));
		} // end if
		Object result = action.expandObjectVariables(value, runnable);
		if (result == null) {
			throw new ExecutionException(ServiceLevelAgreementMessages.getAttributeValueRequiredErrorString(attributeName));
		} // end if
		return result;
	}// end internalValidateObject(Action, ServiceLevelAgreementRunnable, String, String)

}
// end class ServiceLevelAgreementUtilities
