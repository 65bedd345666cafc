/*
 * Backs the database tuning page, which edits whether scheduled tuning is enabled and its daily or
 * weekly schedule, and also runs tuning or verification on demand. The constructor loads the
 * stored tuning settings into a trigger, an editing form chosen for that trigger, and a schedule
 * type. save() rebuilds the trigger from the form and persists both settings against the
 * originally loaded map. It reschedules tuning only when the enabled flag or the schedule differs
 * from the baseline trigger.
 */
package com.evtenia.ga.ui.admin.dbconfig;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.scheduler.AbstractTrigger;
import com.evtenia.dpa.scheduler.DatabaseTuning;
import com.evtenia.dpa.scheduler.FixedRateTrigger;
import com.evtenia.dpa.scheduler.Scheduler;
import com.evtenia.dpa.scheduler.TimeUnit;
import com.evtenia.dpa.scheduler.Trigger;
import com.evtenia.dpa.scheduler.TriggerType;
import com.evtenia.dpa.scheduler.TriggerUtilities;
import com.evtenia.dpa.scheduler.WeeklyTrigger;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.format.Formatter;
import com.evtenia.ga.ui.admin.projects.scheduler.AbstractTriggerForm;
import com.evtenia.ga.ui.admin.projects.scheduler.FixedrateTriggerForm;
import com.evtenia.ga.ui.admin.projects.scheduler.TriggerFormFactory;
import com.evtenia.ga.ui.admin.projects.scheduler.WeeklyTriggerForm;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;
import javax.faces.event.AjaxBehaviorEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TuneDatabaseForm {
	
  private static Logger LOGGER = LoggerFactory.getLogger(TuneDatabaseForm.class);

  /**
   * Read once from the stored next-fire-time setting, in epoch milliseconds, when the form is
   * built, and not recomputed after save().
   */
  private Date nextTuningTime = null;
  private boolean tuningEnabled = false;
  private TriggerType tuningScheduleType = null;
  private Trigger tuningSchedule = null;
  private AbstractTriggerForm tuningScheduleForm = null;
  /**
   * Baseline for change detection in save(). It is parsed separately from tuningSchedule and
   * replaced after each save that reschedules.
   */
  private Trigger oldTuningTrigger = null;
  private Formatter timestampFormater = new Formatter();

  /**
   * The settings as loaded; it is handed to the save call along with the new values.
   */
  private Map<String, String> originalSettings = null;

  public TuneDatabaseForm() {
    loadCurrentSettings();
  }

  public AbstractTriggerForm getTuningScheduleForm() {
    return this.tuningScheduleForm;
  }

  /**
   * -1 marks that tuning has never run, so null is returned instead of a date at the epoch.
   */
  public Date getLastTuningTime()
  {
    long dbLastTunedTime = DPASettings.getCurrentSettings().getDbLastTunedTime();
    if (dbLastTunedTime == -1L) {
      return null;
    }
    return new Date(dbLastTunedTime);
  }

  public Date getNextTuningTime()
  {
    return this.nextTuningTime;
  }

  /**
   * The page edits a single day, so it is wrapped in a one-element array. For a daily form the
   * call is ignored.
   */
  public void setDayToFire(String day) {
    if ((this.tuningScheduleForm instanceof WeeklyTriggerForm)) {
      String[] days = new String[1];
      days[0] = day;
      ((WeeklyTriggerForm)this.tuningScheduleForm).setDaysToFire(days);
    }
  }

  /**
   * Returns only the first configured day, and null when the form is not weekly.
   */
  public String getDayToFire() {
    if ((this.tuningScheduleForm instanceof WeeklyTriggerForm)) {
      String[] days = ((WeeklyTriggerForm)this.tuningScheduleForm).getDaysToFire();
      return days[0];
    }
    return null;
  }

  public boolean isTuningEnabled()
  {
    return this.tuningEnabled;
  }

  public void setTuningEnabled(boolean tuningEnabled) {
    this.tuningEnabled = tuningEnabled;
  }

  /**
   * Replaces the editing form to match the newly selected type: DAILY gives a fixed-rate form in
   * days, WEEKLY a weekly form. Any other type throws, and a null type makes the enum switch throw
   * NullPointerException.
   */
  public void changeTuningScheduleType(AjaxBehaviorEvent event) {
    switch (this.tuningScheduleType)
    {
    case DAILY:
      this.tuningScheduleForm = new FixedrateTriggerForm(TimeUnit.DAYS);
      break;
    case WEEKLY:
      this.tuningScheduleForm = new WeeklyTriggerForm();
      break;
    default:
      throw new IllegalArgumentException("Invalid tuning schedule type: " + this.tuningScheduleType);
    }
  }

  public String getTuningScheduleType()
  {
    return this.tuningScheduleType.getCode();
  }

  public void setTuningScheduleType(String code) {
    this.tuningScheduleType = TriggerType.parse(code);
  }

  public boolean isRenderTuningDaily()
  {
    return this.tuningScheduleType == TriggerType.DAILY;
  }

  public boolean isRenderTuningWeekly()
  {
    return this.tuningScheduleType == TriggerType.WEEKLY;
  }

  /**
   * Fetches every setting whose key matches the tuning prefix pattern. Only DAOException and
   * ParseException are caught and shown; the IllegalArgumentException below escapes the
   * constructor.
   */
  private void loadCurrentSettings() {
    try {
      Map settingsAsMap = SettingsAPI.getSettingsAsMap("db.tuning.%");
      this.originalSettings = settingsAsMap;
      String enabledSetting = (String)settingsAsMap.get("db.tuning.enabled");
      String scheduleSetting = (String)settingsAsMap.get("db.tuning.schedule");
      String nextFireTimeSetting = (String)settingsAsMap.get("db.tuning.nextFireTime");

      // An absent enabled setting means tuning is on by default.
      if (enabledSetting == null) {
        this.tuningEnabled = true;
      }
      else
      {
        this.tuningEnabled = StringUtilities.parseBoolean((String)settingsAsMap.get("db.tuning.enabled"));
      }

      // Without a stored schedule, a fixed default definition is parsed twice, once for the
      // editable schedule and once for the baseline.
      if (scheduleSetting == null) {
        this.tuningSchedule = TriggerUtilities.parseTriggerDefinition("DLY 20100121 0000 1");
        this.oldTuningTrigger = TriggerUtilities.parseTriggerDefinition("DLY 20100121 0000 1");
      }
      else {
        this.tuningSchedule = TriggerUtilities.parseTriggerDefinition(scheduleSetting);
        this.oldTuningTrigger = TriggerUtilities.parseTriggerDefinition(scheduleSetting);
      }

      this.tuningScheduleForm = TriggerFormFactory.createTriggerForm(this.tuningSchedule);

      // Only a day-based fixed-rate trigger maps to DAILY. A trigger that is neither fixed-rate
      // nor weekly leaves the type null.
      if ((this.tuningSchedule instanceof FixedRateTrigger)) {
        TimeUnit frequencyUnit = ((FixedRateTrigger)this.tuningSchedule).getFrequencyUnit();
        switch (frequencyUnit)
        {
        case DAYS:
          this.tuningScheduleType = TriggerType.DAILY;
          break;
        default:
          throw new IllegalArgumentException("Invalid tuning trigger time unit: " + frequencyUnit);
        }
      }
      else if ((this.tuningSchedule instanceof WeeklyTrigger)) {
        this.tuningScheduleType = TriggerType.WEEKLY;
      }

      if (nextFireTimeSetting == null) {
        this.nextTuningTime = null;
      }
      else {
        this.nextTuningTime = new Date(Long.parseLong(nextFireTimeSetting));
      }
    } catch (DAOException e) {
      UIUtilities.addError(e);
    } catch (ParseException e) {
      UIUtilities.addError(e);
    }
  }

  /**
   * Returns the configuration page outcome on success, or null with an error message on any
   * failure.
   */
  public String save() {
    // Compares the cached global setting with the form value, giving 1 if they differ and 0
    // otherwise.
    int tuningChanged = 
      DPASettings.getCurrentSettings().isDbTuningEnabled() != this.tuningEnabled ? 1 : 0;
    List list = new ArrayList(10);
    try {
    	
      list.add(new SettingVO("db.tuning.enabled", String.valueOf(this.tuningEnabled)));
      // The form must fix its dates before getTrigger() builds the trigger whose definition is
      // stored.
      this.tuningScheduleForm.setDates();
      Trigger trigger = this.tuningScheduleForm.getTrigger();
      list.add(new SettingVO("db.tuning.schedule", trigger.getDefinition()));
      
      SettingsAPI.saveDatabaseTuningSettings(AdminClientUIUtilities.getCurrentUserVO(), list, this.originalSettings, 
        AdminClientUIUtilities.getAdminUserSession());

      SystemWorkerDispatcher.refreshCache(CacheType.GLOBAL_SETTINGS);
      // Rescheduling happens only when the enabled flag or the schedule changed, so saving
      // unchanged values keeps the current timing.
      if ((tuningChanged != 0) || (scheduleChanged(this.oldTuningTrigger, trigger)))
      {
        String message = 
          MessageFormat.format(getBundleString("info.tuningScheduleModified"), new Object[] { AdminClientUIUtilities.getCurrentUser() });

        LOGGER.info(message);

        ((AbstractTrigger)trigger).setStartDate(Calendar.getInstance());
        this.oldTuningTrigger = TriggerUtilities.parseTriggerDefinition(trigger.getDefinition());

        Scheduler.getInstance().rescheduleDatabaseTuning(
          AdminClientUIUtilities.getCurrentLanguage());
      }

      UIUtilities.addInfo(MessageFormat.format(getBundleString("info.settingsUpdated"), new Object[] { "GoAnywhere" }));

      SystemWorkerDispatcher.refreshCache(CacheType.GLOBAL_SETTINGS);

      // Keeps the info message in the flash so it survives navigation to the configuration page.
      FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
      return "databaseConfiguration";
    } catch (DAOException e) {
        e.printStackTrace();
        UIUtilities.addError(e);
    }
    catch (Throwable e)
    {
      UIUtilities.addError(e);   
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Returns false only when both triggers are the same kind with matching settings. Two fixed-rate
   * triggers in hours with equal frequency count as unchanged even if fire times differ. For daily
   * triggers with frequency 1, fire times of 00:00 and 02:00 give true.
   */
  private boolean scheduleChanged(Trigger oldTrigger, Trigger newTrigger) throws ParseException
  {
    if ((oldTrigger instanceof FixedRateTrigger))
    {
      if ((newTrigger instanceof FixedRateTrigger))
      {
        FixedRateTrigger oldTrig = (FixedRateTrigger)oldTrigger;
        FixedRateTrigger newTrig = (FixedRateTrigger)newTrigger;
        TimeUnit frequencyUnit = oldTrig.getFrequencyUnit();
        if ((frequencyUnit == newTrig.getFrequencyUnit()) && 
          (oldTrig.getFrequency() == newTrig.getFrequency())) {
          if (frequencyUnit == TimeUnit.HOURS)
          {
            return false;
          }

          if (oldTrig.getFireTime().getTimeInMillis() == 
            newTrig.getFireTime().getTimeInMillis())
          {
            return false;
          }
        }
      }
    }
    else if (((oldTrigger instanceof WeeklyTrigger)) && 
      ((newTrigger instanceof WeeklyTrigger)))
    {
      // Weekly triggers compare only their first configured day, plus frequency and fire time.
      WeeklyTrigger oldTrig = (WeeklyTrigger)oldTrigger;
      WeeklyTrigger newTrig = (WeeklyTrigger)newTrigger;
      if ((oldTrig.getDaysToFire()[0] == newTrig.getDaysToFire()[0]) && 
        (oldTrig.getFrequency() == newTrig.getFrequency()) && 
        (oldTrig.getFireTime().getTimeInMillis() == 
        newTrig.getFireTime().getTimeInMillis())) {
        return false;
      }
    }

    return true;
  }

  /**
   * Runs tuning on the request thread and reports elapsed whole seconds, truncated, so 2500 ms
   * shows as 2. Failures are shown and logged.
   */
  public void tune() {
    try {
      long startTime = System.currentTimeMillis();
      DatabaseTuning.getInstance().tune();
      long elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000L;
      UIUtilities.addInfo(MessageFormat.format(getBundleString("info.tuningComplete"), new Object[] { Long.valueOf(elapsedSeconds) }));
    } catch (Throwable e) {
      UIUtilities.addError(e);
      LOGGER.error(e.getMessage(), e);
    }
  }

  public void verify() {
    try {
      long startTime = System.currentTimeMillis();
      DatabaseTuning.getInstance().verify();
      long elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000L;
      UIUtilities.addInfo(MessageFormat.format(getBundleString("info.verifyComplete"), new Object[] { Long.valueOf(elapsedSeconds) }));
    } catch (Throwable e) {
      UIUtilities.addError(e);
      LOGGER.error(e.getMessage(), e);
    }
  }

  /**
   * Null when tuning has never run; otherwise the stored time formatted for display.
   */
  public String getLastTuningTimeDisplay() {
    String display = null;
    if (getLastTuningTime() != null) {
      display = this.timestampFormater.formatDate(getLastTuningTime());
    }
    return display;
  }

  public String getNextTuningTimeDisplay() {
    String display = null;
    if (this.nextTuningTime != null) {
      display = this.timestampFormater.formatDate(this.nextTuningTime);
    }
    return display;
  }

  private static String getBundleString(String key) {
    return getBundle().getString(key);
  }

  /**
   * This bundle follows the current user's language, unlike the admin-locale bundle used by the
   * database switch wizard.
   */
  private static ResourceBundle getBundle() {
    return 
      ResourceBundle.getBundle("com.evtenia.ga.ui.admin.dbconfig.TuneDatabase", AdminClientUIUtilities.getCurrentLanguage());
  }
}
