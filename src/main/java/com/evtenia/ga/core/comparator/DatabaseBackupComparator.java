/*
 * Records differences between two database backup settings maps, each holding string values under
 * db.backup.* keys. The enabled flag is always compared; retention days, directory and schedule
 * are compared only when the new settings enable backups. The schedule is a trigger definition
 * string parsed into a trigger form, from which a schedule type label, a fixed-rate frequency and
 * a daily fire time are derived and compared as text. Labels and suffixes come from a resource
 * bundle named after this class in the comparator's locale.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.scheduler.TriggerType;
import com.evtenia.dpa.scheduler.TriggerUtilities;
import com.evtenia.ga.ui.admin.projects.scheduler.AbstractTriggerForm;
import com.evtenia.ga.ui.admin.projects.scheduler.FixedrateTriggerForm;
import com.evtenia.ga.ui.admin.projects.scheduler.TriggerFormFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class DatabaseBackupComparator extends AbstractSettingsComparator
{
	
	public DatabaseBackupComparator(Map<String, String> oldSettings, Map<String, String> newSettings, Locale locale)
	{
		super(oldSettings, newSettings, locale);
	}
	
	@Override
	public List<DifferenceResult> compare() throws ParseException
	{
		compare("db.backup.enabled");
		// Boolean.parseBoolean returns false for null and for any value other than "true"
		// (ignoring case). So when the new settings disable backups, changes to the other backup
		// keys are not reported.
		if (Boolean.parseBoolean(newSettings.get("db.backup.enabled"))){
			compare("db.backup.daysToKeepBackups");
			compare("db.backup.directory");
			compareSchedule();
		}
		
		return compareResults;
	}
	
	private void compareSchedule() throws ParseException{
		
		// getScheduleTypeString calls startsWith on the value, so a missing db.backup.schedule key
		// in either map throws NullPointerException.
		String oldScheduleType = getScheduleTypeString(oldSettings.get("db.backup.schedule"));
		String newScheduleType = getScheduleTypeString(newSettings.get("db.backup.schedule"));
		checkField("label.scheduleType", newScheduleType, oldScheduleType);
		
		AbstractTriggerForm oldTriggerForm = TriggerFormFactory.createTriggerForm(TriggerUtilities.parseTriggerDefinition(oldSettings.get("db.backup.schedule")));
		AbstractTriggerForm newTriggerForm = TriggerFormFactory.createTriggerForm(TriggerUtilities.parseTriggerDefinition(newSettings.get("db.backup.schedule")));
		
		String oldFrequency = "";
		if (oldTriggerForm instanceof FixedrateTriggerForm){
			oldFrequency = String.valueOf(((FixedrateTriggerForm)oldTriggerForm).getFrequency());
		}
		String newFrequency = "";
		if (newTriggerForm instanceof FixedrateTriggerForm){
			newFrequency = String.valueOf(((FixedrateTriggerForm)newTriggerForm).getFrequency());
		}
		// A form that is not fixed-rate leaves the frequency empty. For example, a fixed-rate
		// frequency of 6 on an hourly schedule gives "6 " plus the hours suffix, while a
		// non-fixed-rate form gives just a space plus the suffix.
		checkField("label.runEvery", newFrequency+" "+getRunEverySuffix(newScheduleType), oldFrequency+" "+getRunEverySuffix(oldScheduleType));
		
		// Fire time only applies to daily schedules
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
		String oldFireTime = "";
		if (TriggerType.DAILY.getLabel().equals(oldScheduleType)){
			oldFireTime = sdf.format(oldTriggerForm.getFireTime());
		}
		String newFireTime = "";
		if (TriggerType.DAILY.getLabel().equals(newScheduleType)){
			newFireTime = sdf.format(newTriggerForm.getFireTime());
		}
		checkField("label.runTime", newFireTime, oldFireTime);
	}
	
	private String getScheduleTypeString(String scheduleDefinition){
		String scheduleType = "";
		// HOURLY is checked before DAILY by prefix of the type code. A definition matching neither
		// gives an empty label, which also leaves the run-every suffix empty and skips the fire
		// time.
		if (scheduleDefinition.startsWith(TriggerType.HOURLY.getCode())){
			scheduleType = TriggerType.HOURLY.getLabel();
		}
		else if (scheduleDefinition.startsWith(TriggerType.DAILY.getCode())){
			scheduleType = TriggerType.DAILY.getLabel();
		}
		return scheduleType;
	}
	
	private String getRunEverySuffix(String scheduleType){
		if (TriggerType.HOURLY.getLabel().equals(scheduleType)){
			return getBundleString("suffix.runEvery.hours");
		}
		else if (TriggerType.DAILY.getLabel().equals(scheduleType)){
			return getBundleString("suffix.runEvery.days");
		}
		return "";
	}
	
	@Override
	public String getBundleString(String key){
		// ResourceBundle.getBundle uses the fully qualified class name as the base name, so the
		// properties live under this class's package path. getString throws
		// MissingResourceException for an absent key.
		ResourceBundle localeSpecificBundle = ResourceBundle.getBundle(DatabaseBackupComparator.class.getName(), locale);
		return localeSpecificBundle.getString(key);
	}
	
}
