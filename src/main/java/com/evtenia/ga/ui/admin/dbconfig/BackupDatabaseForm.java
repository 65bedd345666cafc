/*
 * Backs an admin page for database backup settings, using JSF. The constructor loads the stored
 * db.backup settings into fields, and the page edits them through the getters and setters. save()
 * validates the directory, builds a trigger from the schedule form and stores the settings. It
 * reschedules the backup job when the enabled flag or the schedule differs from the last saved
 * trigger. changeBackupScheduleType switches the schedule form between hourly and daily, and
 * backup() and verify() run a backup or a database check at once, reporting the result as UI
 * messages from a bundle in the admin's current language.
 */
package com.evtenia.ga.ui.admin.dbconfig;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.scheduler.AbstractTrigger;
import com.evtenia.dpa.scheduler.DatabaseBackup;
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
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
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

public class BackupDatabaseForm
{
  private static Logger LOGGER = LoggerFactory.getLogger(BackupDatabaseForm.class);
  private Date nextBackupTime = null;
  private boolean backupEnabled = false;
  private int backupDaysToKeep = 0;
  private String backupDirectory = null;
  /**
   * Set by loadCurrentSettings to DAILY or HOURLY, or by the setter from the submitted code;
   * getBackupScheduleType dereferences it, so it stays null only if loading failed before the
   * switch.
   */
  private TriggerType backupScheduleType = null;
  private Trigger backupSchedule = null;
  private AbstractTriggerForm backupScheduleForm = null;
  /**
   * Baseline that save() compares the new trigger against; it is replaced after each detected
   * change, so repeated saves on the same bean compare against the latest saved schedule.
   */
  private Trigger oldBackupTrigger = null;
  private Formatter timestampFormater = new Formatter();
  /**
   * Raw map exactly as loaded, handed to saveDatabaseBackupSettings together with the new values.
   */
  private Map<String, String> originalSettings = null;

  public BackupDatabaseForm()
  {
    // Loading happens here, so any DAO or parse failure becomes a page error and leaves the field
    // defaults in place.
    loadCurrentSettings();
  }

  public Date getLastBackupTime()
  {
    // A stored value of -1 means no backup has run yet and is reported as null.
    long lastTime = DPASettings.getCurrentSettings().getDbLastBackupTime();

    return lastTime == -1L ? null : new Date(lastTime);
  }

  public Date getNextBackupTime()
  {
    return this.nextBackupTime;
  }

  public boolean isBackupEnabled()
  {
    return this.backupEnabled;
  }

  public void setBackupEnabled(boolean backupEnabled)
  {
    this.backupEnabled = backupEnabled;
  }

  public String getBackupDirectory()
  {
    return this.backupDirectory;
  }

  public void setBackupDirectory(String backupDirectory)
  {
    this.backupDirectory = backupDirectory;
  }

  public int getBackupDaysToKeep()
  {
    return this.backupDaysToKeep;
  }

  public void setBackupDaysToKeep(int backupDaysToKeep)
  {
    this.backupDaysToKeep = backupDaysToKeep;
  }

  public AbstractTriggerForm getBackupScheduleForm()
  {
    return this.backupScheduleForm;
  }

  /**
   * Replaces the form with a new, empty one for the type the setter has already parsed, so
   * anything entered in the previous form is discarded; any type other than HOURLY or DAILY throws
   * IllegalArgumentException.
   */
  public void changeBackupScheduleType(AjaxBehaviorEvent event)
  {
	switch (backupScheduleType)
	{
		case HOURLY:
		{
			this.backupScheduleForm = new FixedrateTriggerForm(TimeUnit.HOURS);
			break;
		}
		case DAILY:
		{
			this.backupScheduleForm = new FixedrateTriggerForm(TimeUnit.DAYS);
			break;
		}
		default:
		{
			throw new IllegalArgumentException("Invalid backup schedule type: " + this.backupScheduleType);
		}
	}
  }

  public String getBackupScheduleType()
  {
    return this.backupScheduleType.getCode();
  }

  public void setBackupScheduleType(String scheduleType)
  {
    this.backupScheduleType = TriggerType.parse(scheduleType);
  }

  public boolean isRenderBackupDaily()
  {
    return this.backupScheduleType == TriggerType.DAILY;
  }

  public boolean isRenderBackupHourly()
  {
    return this.backupScheduleType == TriggerType.HOURLY;
  }

  @SuppressWarnings("unchecked")
  private void loadCurrentSettings()
  {
    try
    {
      // Every key read below shares the db.backup. prefix, and a key missing from the map leaves
      // its default in place.
      Map settings = SettingsAPI.getSettingsAsMap("db.backup.%");
      this.originalSettings = settings;
      String enabledSetting = (String)settings.get("db.backup.enabled");
      String daysToKeepSetting = (String)settings.get("db.backup.daysToKeepBackups");
      String directorSetting = (String)settings.get("db.backup.directory");
      String scheduleDefinition = (String)settings.get("db.backup.schedule");
      String nextFireTimeSetting = (String)settings.get("db.backup.nextFireTime");

      // When the key is absent, backups default to enabled.
      if (settings.get("db.backup.enabled") == null)
      {
        this.backupEnabled = true;
      }
      else
      {
        this.backupEnabled = StringUtilities.parseBoolean(enabledSetting);
      }
      if (directorSetting == null)
      {
        this.backupDirectory = "userdata/database/backups";
      }
      else
      {
        this.backupDirectory = directorSetting;
      }

      if (daysToKeepSetting == null)
      {
        this.backupDaysToKeep = 7;
      }
      else
      {
        // A non-numeric value throws NumberFormatException, which neither catch clause below
        // handles, so it propagates out of the constructor.
        this.backupDaysToKeep = Integer.parseInt(daysToKeepSetting);
      }

      if (scheduleDefinition == null)
      {
        // Used when no schedule has been stored, and parsed by the same routine as a stored
        // definition.
        String defaultSchedule = "DLY 20100121 0000 1";

        this.backupSchedule = TriggerUtilities.parseTriggerDefinition(defaultSchedule);
        // Parsed a second time so the baseline is a separate object from the trigger handed to the
        // form factory.
        this.oldBackupTrigger = TriggerUtilities.parseTriggerDefinition(defaultSchedule);
      }
      else
      {
        this.backupSchedule = TriggerUtilities.parseTriggerDefinition(scheduleDefinition);
        this.oldBackupTrigger = TriggerUtilities.parseTriggerDefinition(scheduleDefinition);
      }

      this.backupScheduleForm = TriggerFormFactory.createTriggerForm(this.backupSchedule);
      // The cast needs the factory to return a FixedrateTriggerForm; any other form type makes it
      // throw ClassCastException.
      TimeUnit frequencyType = ((FixedrateTriggerForm)this.backupScheduleForm).getFrequencyUnit();

      // Derives the page's schedule type from the form's unit: DAYS gives DAILY and HOURS gives
      // HOURLY, and any other unit throws.
      switch (frequencyType)
      {
	      case DAYS:
	      {
	        this.backupScheduleType = TriggerType.DAILY;
	        break;
	      }
	      case HOURS:
	      {
	        this.backupScheduleType = TriggerType.HOURLY;
	        break;
	      }
	      default:
	      {
	        throw new IllegalArgumentException("Invalid backup trigger time unit: " + frequencyType);
	      }
      }
      if (nextFireTimeSetting == null)
      {
        this.nextBackupTime = null;
      }
      else
      {
        // The setting holds epoch milliseconds; save() never updates this field.
        this.nextBackupTime = new Date(Long.parseLong(nextFireTimeSetting));
      }
    }
    catch (DAOException dae)
    {
      UIUtilities.addError(dae);
    }
    catch (ParseException pe)
    {
      UIUtilities.addError(pe);
    }
  }

  public String save()
  {
    // Read from the current global settings before anything is persisted, so it compares the old
    // stored state with the edited value.
    boolean backupStateChanged = DPASettings.getCurrentSettings().isDbBackupEnabled() != this.backupEnabled;
    List settings = new ArrayList(10);
    try
    {
      settings.add(new SettingVO("db.backup.enabled", String.valueOf(this.backupEnabled)));
      settings.add(new SettingVO("db.backup.daysToKeepBackups", String.valueOf(this.backupDaysToKeep)));
      settings.add(new SettingVO("db.backup.directory", this.backupDirectory));
      // Only a non-empty directory is validated, and the validation key depends on whether backups
      // are enabled; an empty directory is saved without this check.
      if (!(StringUtilities.isEmpty(this.backupDirectory)))
      {
        String tempDir = "";

        if (this.backupEnabled)
        {
          tempDir = "backupDirectoryRequired";
        }
        else
        {
          tempDir = "backupDirectoryOptional";
        }
        boolean validDirectory = ResourcePathUtilities.validateFilePath(tempDir, this.backupDirectory);

        if (!(validDirectory))
        {
          String message = MessageFormat.format(CommonMessages.getUIString("error.resourceDir", AdminClientUIUtilities.getCurrentLanguage()), this.backupDirectory);

          UIUtilities.addError(message);
          // A null outcome redisplays the current view, and nothing has been persisted at this
          // point.
          return null;
        }
      }
      // Hourly schedules start counting from the current time
      if (this.backupScheduleForm instanceof FixedrateTriggerForm && ((FixedrateTriggerForm)this.backupScheduleForm).getFrequencyUnit() == TimeUnit.HOURS)
      {
        ((FixedrateTriggerForm)this.backupScheduleForm).setFireTime(Calendar.getInstance().getTime());
      }
      // Runs after the hourly fire-time reset and before getTrigger, so the definition saved below
      // reflects both.
      this.backupScheduleForm.setDates();
      Trigger scheduleTrigger = this.backupScheduleForm.getTrigger();

      settings.add(new SettingVO("db.backup.schedule", scheduleTrigger.getDefinition()));

      // Sends both the new values and the originally loaded map.
      SettingsAPI.saveDatabaseBackupSettings(AdminClientUIUtilities.getCurrentUserVO(), settings, this.originalSettings, AdminClientUIUtilities.getAdminUserSession());
      SystemWorkerDispatcher.refreshCache(CacheType.GLOBAL_SETTINGS);
      // A changed enabled flag alone triggers rescheduling. For example, a daily schedule saved
      // again with frequency 1 and the same fire time makes scheduleChanged return false, so the
      // job is left alone.
      if ((backupStateChanged) || (scheduleChanged(this.oldBackupTrigger, scheduleTrigger)))
      {
        String message = MessageFormat.format(getBundleString("info.backupScheduleModified"), new Object[] { AdminClientUIUtilities.getCurrentUser() });

        LOGGER.info(message);
        ((AbstractTrigger)scheduleTrigger).setStartDate(Calendar.getInstance());

        // Reparsed from the saved definition so the next comparison on this bean uses the schedule
        // just stored.
        this.oldBackupTrigger = TriggerUtilities.parseTriggerDefinition(scheduleTrigger.getDefinition());
        Scheduler.getInstance().rescheduleDatabaseBackup(AdminClientUIUtilities.getCurrentLanguage());
      }
      UIUtilities.addInfo(MessageFormat.format(getBundleString("info.settingsUpdated"), new Object[] { "GoAnywhere" }));
      SystemWorkerDispatcher.refreshCache(CacheType.GLOBAL_SETTINGS);
      // Keeps the queued messages across the navigation to the databaseConfiguration view.
      FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
      return "databaseConfiguration";
    }
    catch (DAOException dae)
    {
      // Both catch clauses report the failure and fall through to return null, which keeps the
      // user on the page.
      dae.printStackTrace();
      UIUtilities.addError(dae);
    }
    catch (Throwable th)
    {
      UIUtilities.addError(th);
      th.printStackTrace();
    }
    return null;
  }

  /**
   * Starts from changed=true and clears it only when both triggers are the same class with equal
   * unit and frequency and, except for hourly ones, equal fire times in milliseconds; mixed
   * classes or any other trigger class count as changed.
   */
  private boolean scheduleChanged(Trigger oldTrigger, Trigger newTrigger) throws ParseException
  {
    boolean changed = true;
    if (oldTrigger instanceof FixedRateTrigger)
    {
      if (newTrigger instanceof FixedRateTrigger)
      {
        FixedRateTrigger oldFixedRateTrigger = (FixedRateTrigger)oldTrigger;
        FixedRateTrigger newFixedRateTrigger = (FixedRateTrigger)newTrigger;

        TimeUnit oldFrequencyUnit = oldFixedRateTrigger.getFrequencyUnit();

        if (oldFrequencyUnit == newFixedRateTrigger.getFrequencyUnit())
        {
          int oldFrequency = oldFixedRateTrigger.getFrequency();

          if (oldFrequency == newFixedRateTrigger.getFrequency())
          {
            // The fire time of hourly schedules is not compared
            if (oldFrequencyUnit == TimeUnit.HOURS)
            {
              // Hourly fire times are skipped here because save() sets them to the current time on
              // every save, so they would always differ.
              changed = false;
            }
            else
            {
              Calendar oldFireTime = oldFixedRateTrigger.getFireTime();
              Calendar newFireTime = newFixedRateTrigger.getFireTime();

              if (oldFireTime.getTimeInMillis() == newFireTime.getTimeInMillis())
              {
                changed = false;
              }
            }
          }
        }
      }
    }
    else if (oldTrigger instanceof WeeklyTrigger)
    {
      if (newTrigger instanceof WeeklyTrigger)
      {
        WeeklyTrigger oldWeeklyTrigger = (WeeklyTrigger)oldTrigger;
        WeeklyTrigger newWeeklyTrigger = (WeeklyTrigger)newTrigger;

        int[] oldDaysToFire = oldWeeklyTrigger.getDaysToFire();

        // Compares only the first entry of each days array; an empty array throws
        // ArrayIndexOutOfBoundsException.
        if (oldDaysToFire[0] == newWeeklyTrigger.getDaysToFire()[0])
        {
          int oldFrequency = oldWeeklyTrigger.getFrequency();

          if (oldFrequency == newWeeklyTrigger.getFrequency())
          {
            Calendar oldFireTime = oldWeeklyTrigger.getFireTime();
            Calendar newFireTime = newWeeklyTrigger.getFireTime();

            if (oldFireTime.getTimeInMillis() == newFireTime.getTimeInMillis())
            {
              changed = false;
            }
          }
        }
      }
    }
    return changed;
  }

  public void backup()
  {
    try
    {
      // The returned path is shown in the completion message.
      String backupPath = DatabaseBackup.getInstance().backup();

      UIUtilities.addInfo(MessageFormat.format(getBundleString("info.backupComplete"), new Object[] { backupPath }));
    }
    catch (Throwable th)
    {
      UIUtilities.addError(th);
      LOGGER.error(th.getMessage(), th);
    }
  }

  public void verify()
  {
    try
    {
      long startTime = System.currentTimeMillis();

      DatabaseTuning.getInstance().verify();

      // Integer division gives whole seconds, so a 2,750 ms check reports 2.
      long elapsedTime = (System.currentTimeMillis() - startTime) / 1000L;

      UIUtilities.addInfo(MessageFormat.format(getBundleString("info.verifyComplete"), new Object[] { Long.valueOf(elapsedTime) }));
    }
    catch (Throwable th)
    {
      UIUtilities.addError(th);
      LOGGER.error(th.getMessage(), th);
    }
  }

  public String getLastBackupTimeDisplay()
  {
    String display = null;
    if (getLastBackupTime() != null)
    {
      // Stays null when no backup has run, since getLastBackupTime returns null for the -1
      // sentinel.
      display = this.timestampFormater.formatDate(getLastBackupTime());
    }
    return display;
  }

  public String getNextBackupTimeDisplay()
  {
    String display = null;
    if (this.nextBackupTime != null)
    {
      display = this.timestampFormater.formatDate(this.nextBackupTime);
    }
    return display;
  }

  private static String getBundleString(String key)
  {
    return getBundle().getString(key);
  }

  private static ResourceBundle getBundle()
  {
    // Looked up on every call, so messages follow the admin's current language.
    return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.dbconfig.BackupDatabase", AdminClientUIUtilities.getCurrentLanguage());
  }
}
