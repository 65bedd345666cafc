/*
 * Schedules fires at a fixed interval inside a daily window that runs from fireTime up to endTime,
 * and only on the listed weekdays. An instance is built from explicit values, from a default
 * (epoch start and end of day, every minute, Monday to Friday), or by parsing the six-token
 * definition that getDefinition writes. getFirstFireTime puts the window start on the first
 * allowed day and steps forward with getNextFireTime until the result is no longer in the past.
 * getNextFireTime adds one interval, and once the window end is reached it jumps to the window
 * start of the next allowed day. daysToFire is kept sorted because isValidDay binary-searches it.
 */
package com.evtenia.dpa.scheduler;

import com.evtenia.dpa.DPAConstants;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DailyWithIntervalTrigger extends AbstractTrigger{
	
	private static final long serialVersionUID = -4466360970554313146L;
	private int frequency=0;
	private TimeUnit frequencyType=null;
	/**
	 * Holds Calendar.DAY_OF_WEEK values (SUNDAY is 1, SATURDAY is 7), sorted ascending by
	 * setDaysToFire.
	 */
	private int[] daysToFire=null;
	protected Calendar fireTime=null;
	private Calendar endTime=null;
	
	public DailyWithIntervalTrigger() {
		this(TriggerUtilities.getEpochDate(),TriggerUtilities.getEpochDateEndOfDay(),1,TimeUnit.MINUTES,new int[]{Calendar.MONDAY, 
			Calendar.TUESDAY, Calendar.WEDNESDAY,
			Calendar.THURSDAY, Calendar.FRIDAY},false);
	}
	
	public DailyWithIntervalTrigger(Calendar fireTime,
			Calendar endTime,
			int frequency,
			TimeUnit frequencyType,
			int[] daysToFire,
			boolean expired) {
		setFireTime(fireTime);
		setEndTime(endTime);
		setFrequency(frequency);
		setFrequencyType(frequencyType);
		setDaysToFire(daysToFire);
	}
	
	/**
	 * The tokens are: type code, window start, window end, interval count, unit code and
	 * comma-separated day numbers. A wrong token count or code throws IllegalArgumentException,
	 * not ParseException. Splitting on a single space means a doubled space produces an extra
	 * empty token and fails the count check.
	 */
	public DailyWithIntervalTrigger(String definition) throws ParseException {
		String[] params=definition.split(" ");
		if (params.length!=6)
			throw new IllegalArgumentException("Invalid trigger definition: " + definition);
		
		if (!params[0].equals(TriggerType.DAILY_WITH_INTERVAL.getCode()))
			throw new IllegalArgumentException("Invalid trigger code: " + params[0]);

		setFireTime(TriggerUtilities.parseTime(params[1]));
		setEndTime(TriggerUtilities.parseTime(params[2]));
		setFrequency(Integer.parseInt(params[3]));
		setFrequencyType(TimeUnit.parse(params[4]));
		
		// For example, "2,4,6" becomes {2,4,6} (Monday, Wednesday, Friday), and any part that is
		// not an integer throws NumberFormatException.
		String[] days=params[5].split(",");
		int[] daysToFire=new int[days.length];
		for (int ii=0; ii < days.length; ii++)
			daysToFire[ii]=Integer.parseInt(days[ii]);
		
		setDaysToFire(daysToFire);
	}
	
	public int getFrequency() {
		return frequency;
	}
	
	public void setFrequency(int frequency) {
		this.frequency=frequency;
	}
	
	public TimeUnit getFrequencyType() {
		return frequencyType;
	}	
	
	public void setFrequencyType(TimeUnit frequencyType) {
		this.frequencyType=frequencyType;
	}
	
	public int[] getDaysToFire() {
		return daysToFire;
	}
	
	public void setDaysToFire(int[] daysToFire) {
		// The caller's array is sorted in place and kept by reference, so later changes to it by
		// the caller reach this trigger.
		Arrays.sort(daysToFire);
		this.daysToFire=daysToFire;
	}
	
	public Calendar getFirstFireTime() {
		Date now = new Date(System.currentTimeMillis());
		Calendar chk = Calendar.getInstance(Locale.ENGLISH);
		chk.setTime(now);

		// Today's date is combined with the window start's time of day.
		chk.set(Calendar.HOUR_OF_DAY, fireTime.get(Calendar.HOUR_OF_DAY));
		chk.set(Calendar.MINUTE, fireTime.get(Calendar.MINUTE));
		chk.set(Calendar.SECOND, fireTime.get(Calendar.SECOND));
		chk.set(Calendar.MILLISECOND, fireTime.get(Calendar.MILLISECOND));
		
		// daysToFire must contain at least one value from 1 to 7, or this search never finds a
		// day.
		while(true) {
			if (isValidDay(chk))
				break;
			chk.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		// If the window start today has already passed, the search steps through intervals, and
		// across days, until it reaches a time that is not before now.
		while(chk.before(Calendar.getInstance(Locale.ENGLISH))) {
			chk = getNextFireTime(chk);
			if (chk == null)
		        break;
		}
		
		return chk;
	}
	
	public Calendar getLastFireTime() {
		return null;
	}
	
	public Calendar getNextFireTime(Calendar last) {
        if (last == null)
        	return getFirstFireTime();
        
        // The argument is cloned so the caller's calendar is never changed.
        Calendar next = (Calendar)last.clone();
        int calStart;
        // SECONDS steps by seconds, MINUTES by minutes, and any other unit, including null, steps
        // by hours.
        if(TimeUnit.SECONDS.equals(frequencyType)){
        	calStart = Calendar.SECOND;
        }
        else if(TimeUnit.MINUTES.equals(frequencyType)){
        	calStart = Calendar.MINUTE;
        }
        else {
        	calStart = Calendar.HOUR_OF_DAY;
        }
        
        next.add(calStart, frequency);
        
		// etCheck is the window end on the date of the previous fire. Its seconds and milliseconds
		// are copied from next, so the comparison only looks at the date, hour and minute.
		Calendar etCheck = Calendar.getInstance(Locale.ENGLISH);
		etCheck.set(Calendar.YEAR, last.get(Calendar.YEAR));
		etCheck.set(Calendar.MONTH, last.get(Calendar.MONTH));
		etCheck.set(Calendar.DATE, last.get(Calendar.DATE));
		etCheck.set(Calendar.HOUR, endTime.get(Calendar.HOUR));
		etCheck.set(Calendar.MINUTE, endTime.get(Calendar.MINUTE));
		etCheck.set(Calendar.AM_PM, endTime.get(Calendar.AM_PM));
		etCheck.set(Calendar.SECOND, next.get(Calendar.SECOND));
		etCheck.set(Calendar.MILLISECOND, next.get(Calendar.MILLISECOND));

		// stCheck is the window start on the date of the candidate fire, with the same seconds and
		// milliseconds trimming.
		Calendar stCheck = Calendar.getInstance(Locale.ENGLISH);
		stCheck.set(Calendar.YEAR, next.get(Calendar.YEAR));
		stCheck.set(Calendar.MONTH, next.get(Calendar.MONTH));
		stCheck.set(Calendar.DATE, next.get(Calendar.DATE));
		stCheck.set(Calendar.HOUR, fireTime.get(Calendar.HOUR));
		stCheck.set(Calendar.MINUTE, fireTime.get(Calendar.MINUTE));
		stCheck.set(Calendar.AM_PM, fireTime.get(Calendar.AM_PM));
		stCheck.set(Calendar.SECOND, next.get(Calendar.SECOND));
		stCheck.set(Calendar.MILLISECOND, next.get(Calendar.MILLISECOND));
		
		// For example, with a window of 08:00 to 17:00 every 30 minutes, a fire at 16:30 gives
		// 17:00, which reaches the end. The step is then undone and the result moves to 08:00 on
		// the next allowed day.
		if (next.equals(etCheck) || next.after(etCheck)) {
			next.add(calStart, -frequency);
			// After the highest listed weekday, the result wraps to the lowest one a week ahead.
			// With days {2,6}, a Friday is set to that week's Monday and then moved forward 7
			// days, giving the next Monday.
			if(next.get(Calendar.DAY_OF_WEEK) == daysToFire[daysToFire.length - 1]) {
				next.set(Calendar.DAY_OF_WEEK, daysToFire[0]);
				next.add(Calendar.DATE, 7);
			} 
			else {
			  next.add(Calendar.DATE, 1);
			  while (true) {
				  if (isValidDay(next))
					  break;
				  next.add(Calendar.DATE, 1);
			  }
			}
			next.set(Calendar.HOUR_OF_DAY, fireTime.get(Calendar.HOUR_OF_DAY));
			next.set(Calendar.MINUTE, fireTime.get(Calendar.MINUTE));
			next.set(Calendar.SECOND, fireTime.get(Calendar.SECOND));
		}
		else if (next.before(stCheck)) {
			next.set(Calendar.HOUR_OF_DAY, fireTime.get(Calendar.HOUR_OF_DAY));
			next.set(Calendar.MINUTE, fireTime.get(Calendar.MINUTE));
			next.set(Calendar.SECOND, fireTime.get(Calendar.SECOND));
		}
		
		return next;
	}
	
	/**
	 * The output has the same token order that the String constructor parses.
	 */
	public String getDefinition() {
		StringBuilder toRet=new StringBuilder(128);
		toRet.append(TriggerType.DAILY_WITH_INTERVAL.getCode());
		toRet.append(' ');
		toRet.append(TriggerUtilities.formatTime(fireTime));
		toRet.append(' ');
		toRet.append(TriggerUtilities.formatTime(endTime));
		toRet.append(' ');
		toRet.append(frequency);
		toRet.append(' ');
		toRet.append(frequencyType.getCode());
		toRet.append(' ');
		for (int ii=0; ii < daysToFire.length; ii++) {
			toRet.append(daysToFire[ii]);
			if (ii < daysToFire.length - 1)
				toRet.append(',');
		}
		
		return toRet.toString();
	}
	
	/**
	 * Arrays.binarySearch works correctly here only because setDaysToFire sorts the array.
	 */
	private boolean isValidDay(Calendar dt) {
		return Arrays.binarySearch(daysToFire, dt.get(Calendar.DAY_OF_WEEK)) >= 0;
	}
	
	public Calendar getFireTime() {
		return fireTime;
	}
	
	/**
	 * The caller's calendar is passed to normalizeFireTime and then kept as this same object.
	 */
	public void setFireTime(Calendar fireTime) {
		if (fireTime==null)
			throw new NullPointerException("fireTime can not be null");
		
		TriggerUtilities.normalizeFireTime(fireTime);
		this.fireTime=fireTime;
	}

	public String getDisplayFireTime() {
		return DPAConstants.getISOTimeFormatter().format(new Date(fireTime.getTimeInMillis()));
	}
	
	public Calendar getEndTime() {
		return endTime;
	}
	
	public void setEndTime(Calendar endTime) {
		if (endTime==null)
			throw new NullPointerException("endTime can not be null");
		
		TriggerUtilities.normalizeFireTime(endTime);	
		this.endTime=endTime;
	}
	
	public String getDisplayEndTime() {
		return DPAConstants.getISOTimeFormatter().format(new Date(endTime.getTimeInMillis()));
	}
}
