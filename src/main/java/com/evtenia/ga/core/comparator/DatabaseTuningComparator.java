/*
 * Compares database tuning settings held in string maps, always checking db.tuning.enabled and
 * comparing the db.tuning.schedule trigger definitions only when the new enabled value parses as
 * true. Each schedule is rendered into readable strings: its type, a run interval with a unit
 * suffix, a day of week and a run time. Each new and old pair is then passed to checkField. Labels
 * come from a bundle named after this class, in the locale given to the constructor.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.scheduler.TriggerType;
import com.evtenia.dpa.scheduler.TriggerUtilities;
import com.evtenia.ga.ui.admin.projects.scheduler.AbstractTriggerForm;
import com.evtenia.ga.ui.admin.projects.scheduler.FixedrateTriggerForm;
import com.evtenia.ga.ui.admin.projects.scheduler.TriggerFormFactory;
import com.evtenia.ga.ui.admin.projects.scheduler.WeeklyTriggerForm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Compares db.tuning settings and returns the differences in a list.
 */
public class DatabaseTuningComparator extends AbstractSettingsComparator {
    public DatabaseTuningComparator(Map<String,String> newSettings, Map<String,String> oldSettings, Locale locale) {
        super(newSettings, oldSettings, locale);
    }
    
	@Override
	public List<DifferenceResult> compare() throws ParseException {
	    compare(
	            "db.tuning.enabled");
		// Boolean.parseBoolean returns true only for the text true in any letter case, so a
		// missing value skips the schedule comparison, and so does turning tuning off even when
		// the old schedule differs.
		if (Boolean.parseBoolean(newSettings.get("db.tuning.enabled"))) {
		    compareSchedule();
		}
		return compareResults;
	}

	/**
	 * Compares schedules.
	 */
	private void compareSchedule() throws ParseException {
	    final AbstractTriggerForm oldTriggerForm;
	    final AbstractTriggerForm newTriggerForm;
	    final String newScheduleType;
	    final String oldScheduleType;
	    String oldDaysToFire;
	    String newDaysToFire;
	    String oldFrequency;
	    String newFrequency;
	    
	    // Both schedule settings must be non-null here, because getScheduleTypeString calls
	    // startsWith on them.
	    oldScheduleType = getScheduleTypeString(oldSettings.get("db.tuning.schedule"));
	    newScheduleType = getScheduleTypeString(newSettings.get("db.tuning.schedule"));
	    checkField("label.scheduleType", newScheduleType, oldScheduleType);
	    
	    oldTriggerForm = TriggerFormFactory.createTriggerForm(TriggerUtilities.parseTriggerDefinition(oldSettings.get("db.tuning.schedule")));
        newTriggerForm = TriggerFormFactory.createTriggerForm(TriggerUtilities.parseTriggerDefinition(newSettings.get("db.tuning.schedule")));
        	    
	    // The values default to empty strings, so a trigger form that is neither fixed-rate nor
	    // weekly contributes no frequency or day; with an empty suffix as well, its run-every text
	    // is a single space.
	    oldFrequency = "";
	    oldDaysToFire = "";
        newFrequency = "";
        newDaysToFire = "";
        if (oldTriggerForm instanceof FixedrateTriggerForm) {
            oldFrequency = String.valueOf(((FixedrateTriggerForm) oldTriggerForm).getFrequency());
            
        } else if (oldTriggerForm instanceof WeeklyTriggerForm) {
            oldFrequency = String.valueOf(((WeeklyTriggerForm) oldTriggerForm).getFrequency());
            // Only the first entry of the weekly days-to-fire array is compared; any further days
            // are ignored.
            oldDaysToFire = ((WeeklyTriggerForm) oldTriggerForm).getDaysToFire()[0];
        
        }
        
        if (newTriggerForm instanceof FixedrateTriggerForm) {
            newFrequency = String.valueOf(((FixedrateTriggerForm) newTriggerForm).getFrequency());
        } else if (newTriggerForm instanceof WeeklyTriggerForm) {
            newFrequency = String.valueOf(((WeeklyTriggerForm) newTriggerForm).getFrequency());
            newDaysToFire = ((WeeklyTriggerForm) newTriggerForm).getDaysToFire()[0];
        }
	    
        // Run-every text is the frequency, a space and a localized unit; a weekly schedule with
        // frequency 2 gives 2 followed by the suffix.runEvery.weeks bundle text.
        checkField("label.runEvery", newFrequency + " " + getRunEverySuffix(newScheduleType), oldFrequency
                + " " + getRunEverySuffix(oldScheduleType));
	    checkField("label.runOn", getRunOnDayOfWeek(newDaysToFire), getRunOnDayOfWeek(oldDaysToFire));
	    
	    // The hh:mm a pattern gives a 12-hour time with an AM/PM marker, so 14:05 renders as 02:05
	    // PM; this formatter takes the JVM default locale.
	    SimpleDateFormat format = new SimpleDateFormat("hh:mm a");
	    checkField("label.runTime", 
	            format.format(newTriggerForm.getFireTime()), format.format(oldTriggerForm.getFireTime()));
	}
	
	/**
	 * Returns the schedule type description text.
	 * 
	 * @param scheduleSetting
	 * @return String 
	 */
	private String getScheduleTypeString(String scheduleSetting) {
	    // Matching is by prefix of the raw setting, testing the weekly code before the daily one;
	    // a setting that matches neither gives an empty type string.
	    String scheduleType = "";
	    
	    if (scheduleSetting.startsWith(TriggerType.WEEKLY.getCode())) {
	        scheduleType = TriggerType.WEEKLY.getLabel();
	    } else if (scheduleSetting.startsWith(TriggerType.DAILY.getCode())) {
	        scheduleType = TriggerType.DAILY.getLabel();
	    }
	    
	    return scheduleType;
	}
	
	/**
	 * Returns the Run Every suffix for the given schedule type.
	 *  
	 * @param scheduleType
	 * @return String
	 */
	private String getRunEverySuffix(String scheduleType) {
	    // Compares against trigger-type labels, so it expects output of getScheduleTypeString; an
	    // empty type gets an empty suffix.
	    if (TriggerType.WEEKLY.getLabel().equals(scheduleType)) {
	        return getBundleString("suffix.runEvery.weeks");
	    } else if (TriggerType.DAILY.getLabel().equals(scheduleType)) {
	        return getBundleString("suffix.runEvery.days");
	    } else {
	        return "";
	    }
	}
	
	/**
	 * Returns the day of week string for the given daysToFire value.
	 * 
	 * @param daysToFire
	 * @return String
	 */
	private String getRunOnDayOfWeek(String daysToFire) {
	    // Maps day numbers 1 to 7 onto Sunday through Saturday bundle keys, so 2 gives
	    // label.RunOn.Monday; empty, null or any other text gives an empty string.
	    if ("1".equals(daysToFire)) {
            return getBundleString("label.RunOn.Sunday");
        } else if ("2".equals(daysToFire)) {
            return getBundleString("label.RunOn.Monday");
        } else if ("3".equals(daysToFire)) {
            return getBundleString("label.RunOn.Tuesday");
        } else if ("4".equals(daysToFire)) {
            return getBundleString("label.RunOn.Wednesday");
        } else if ("5".equals(daysToFire)) {
            return getBundleString("label.RunOn.Thursday");
        } else if ("6".equals(daysToFire)) {
            return getBundleString("label.RunOn.Friday");
        } else if ("7".equals(daysToFire)) {
            return getBundleString("label.RunOn.Saturday");
        } else {
            return "";
        }
	}
	
	/**
	 * Returns a bundle string obtained from the resources
	 * associated to this class
	 * 
	 * @return String
	 */
	@Override
	public String getBundleString(String key) {
		// Uses the locale passed to the constructor rather than the system log locale; a missing
		// key throws MissingResourceException.
		ResourceBundle bundle = ResourceBundle.getBundle(
				DatabaseTuningComparator.class.getName(), locale);

		return bundle.getString(key);
	}

}
