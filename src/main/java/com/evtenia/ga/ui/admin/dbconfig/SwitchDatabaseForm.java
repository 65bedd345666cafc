/*
 * Drives a six-page wizard that points the server at a different database and then moves its data
 * there. The step methods return page outcomes named "switchDatabaseN". On the way they build
 * settings for the chosen database type, copy the URL, user and encrypted password into the
 * inherited config, and test the connection. finish() shuts the system down and performs the
 * switch on the request thread, while start() does the same shutdown and then switches on a daemon
 * worker. The shared status monitor and the running flag let pages poll progress while the worker
 * runs, and closeWizard() reports the outcome.
 */
package com.evtenia.ga.ui.admin.dbconfig;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.j2ee.forms.dbconfig.DB2400Settings;
import com.evtenia.dpa.j2ee.forms.dbconfig.DatabaseConfigMessages;
import com.evtenia.dpa.j2ee.forms.dbconfig.DatabaseSettings;
import com.evtenia.dpa.j2ee.forms.dbconfig.EmbeddedDerbySettings;
import com.evtenia.dpa.j2ee.forms.dbconfig.MariaDBSettings;
import com.evtenia.dpa.j2ee.forms.dbconfig.NetworkDerbySettings;
import com.evtenia.dpa.j2ee.forms.dbconfig.OracleSettings;
import com.evtenia.dpa.j2ee.forms.dbconfig.PostgreSQLSettings;
import com.evtenia.dpa.j2ee.forms.dbconfig.SQLServerSettings;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.workers.WorkerResponse;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.dbconfig.CopyOption;
import com.evtenia.ga.core.dbconfig.DBConfigAPI;
import com.evtenia.ga.core.dbconfig.EncodingOption;
import com.evtenia.ga.core.dbconfig.SwitchDatabaseException;
import com.evtenia.ga.core.dbconfig.SwitchDatabaseRequest;
import com.evtenia.ga.core.dbconfig.SwitchDatabaseStatusMonitor;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.faces.model.SelectItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SwitchDatabaseForm
  extends DatabaseConfigForm implements Runnable {
	
  private static final long serialVersionUID = 2625814168529177985L;
  private static Logger LOGGER = LoggerFactory.getLogger(SwitchDatabaseForm.class);
  
  /**
   * The same monitor instance goes into the switch request, so the worker updates it while
   * getStatusMessage() and getProgress() read it for the page.
   */
  private SwitchDatabaseStatusMonitor statusMonitor = null;
  private DatabaseSettings settings = null;
  /**
   * Entered on the wizard pages, both start as empty strings. step4() copies the user into the
   * config and the password only in encrypted form.
   */
  private String user = null;
  private String password = null;
  private CopyOption copyOption = CopyOption.TABLES_WITH_EXISTING_DATA;
  
  private EncodingOption encodingOption = EncodingOption.DATABASE_DEFAULT;

  private String newDatabase = null;
  /**
   * The step of the page last navigated to; previous() derives the back outcome from it.
   */
  private int currentStep = 1;
  /**
   * Written by the worker thread and read by page requests, hence atomic. It is set true in
   * start() before the thread starts and cleared in switchDatabase()'s finally block.
   */
  private AtomicBoolean running = null;
  
  /**
   * Filled in by switchDatabase() together with logFile and errorMessage, and read by
   * closeWizard() to choose success or failure messages.
   */
  private boolean wasSuccessful = false;
  private Thread thread = null;
  private String logFile = null;
  
  private String errorMessage = null;
  private String currentUser = null;

  /**
   * Captured by shutdownForSwitch() on the request thread so that the worker can use it later.
   */
  private UserSession adminUserSession = null;
	
  public SwitchDatabaseForm()
  {
	super(false);
    this.user = "";
    this.password = "";
    this.running = new AtomicBoolean(false);

    this.currentUser = null;

    this.statusMonitor = new SwitchDatabaseStatusMonitor();
  }
  
  public DatabaseSettings getSettings() {
    return this.settings;
  }
  
  public String getUser() {
    return this.user;
  }
  
  public void setUser(String user) {
    this.user = user;
  }
  
  public String getPassword() {
    return this.password;
  }
  
  public void setPassword(String password) {
    this.password = password;
  }
  
  public CopyOption getCopyOption() {
	return copyOption;
  }
  
  public void setCopyOption(CopyOption copyOption) {
	this.copyOption = copyOption;
  }
  
  public EncodingOption getEncodingOption() {
	return encodingOption;
  }
  
  public void setEncodingOption(EncodingOption encodingOption) {
	this.encodingOption = encodingOption;
  }
  
  /**
   * Builds exactly two choices whose values are the enum constants and whose labels come from the
   * admin bundle.
   */
  public SelectItem[] getEncodingOptions() {
	SelectItem[] encodingItems = new SelectItem[2];
	int index = 0;
	
	encodingItems[index++] = new SelectItem(EncodingOption.DATABASE_DEFAULT, getBundleString("label.encodingOption.default"));
	encodingItems[index++] = new SelectItem(EncodingOption.NATIONAL, getBundleString("label.encodingOption.national"));
	
	return encodingItems;
  }
  
  public boolean isNationalEncodingSupported() {
	return this.selectedDatabase.isNationalEncodingSupported();
  }
  
  public String getNewDatabase() {
    return this.newDatabase;
  }
  
  public boolean isRunning() {
    return this.running.get();
  }
  
  /**
   * Decrements before building the name, so from step 4 it returns "switchDatabase3" and leaves
   * currentStep at 3.
   */
  public String previous() {
    return "switchDatabase" + --this.currentStep;
  }
  
  /**
   * Returns null while the monitor has no message key; otherwise it looks up the localized pattern
   * and fills it with the monitor's parameters.
   */
  public String getStatusMessage() {
    String messageKey = this.statusMonitor.getMessageKey();
    if (messageKey == null) {
      return null;
    }
    return MessageFormat.format(DatabaseConfigMessages.getUIString(messageKey, AdminClientUIUtilities.getCurrentLanguage()), 
    		this.statusMonitor.getMessageParams());
  }
  
  public Integer getProgress() {
    return this.statusMonitor.getProgress();
  }
  
  public String step1()
  {
    this.currentStep = 1;
    return "switchDatabase1";
  }
  
  public String step2()
  {
    this.currentStep = 2;
    return "switchDatabase2";
  }

  /**
   * Creates or reuses settings for the database type chosen in config. Any failure is shown as an
   * error and null keeps the current page.
   */
  public String step3() {
    try {
      this.settings = createSettings();

      this.currentStep = 3;
      return "switchDatabase3";
    }
    catch (Throwable e)
    {
      UIUtilities.addError(e);
    }return null;
  }

  /**
   * Copies connection details into config before validating. A CryptoException is shown and
   * logged, but the directory and connection checks still run.
   */
  public String step4()
  {
    this.config.setUrl(this.settings.getUrl());
    this.config.setUser(this.user);
    try {
      this.config.setPassword(EncryptionTool.encryptWithDefault(this.password));
      this.config.setPasswordIsEncrypted("true");
    } catch (CryptoException e) {
      UIUtilities.addError(e);
      LOGGER.error(e.getMessage(), e);
    }

    if ((this.settings instanceof EmbeddedDerbySettings)) {
      EmbeddedDerbySettings derbySettings = (EmbeddedDerbySettings)this.settings;
      // The directory check applies only when a directory was entered. An empty value goes
      // straight to connection validation.
      if (!StringUtilities.isEmpty(derbySettings.getDirectory())
        && !ResourcePathUtilities.validateFilePath("embeddedDerbyDirectory", derbySettings.getDirectory())) {
        UIUtilities.addError(MessageFormat.format(
          CommonMessages.getUIString("error.resourceDir", 
          AdminClientUIUtilities.getCurrentLanguage()), new Object[] { derbySettings.getDirectory() }));
        return null;
      }
    }

    if (validateNewSettings())
    {
      this.currentStep = 4;
      return "switchDatabase4";
    }

    return null;
  }

  /**
   * Tests the connection again with the config as step4() left it.
   */
  public String step5()
  {
    if (validateNewSettings())
    {
      this.currentStep = 5;
      return "switchDatabase5";
    }

    return null;
  }

  /**
   * Asks for the target database's name and version through a live connection; the page shows it
   * as newDatabase.
   */
  public String step6()
  {
    try
    {
      this.newDatabase = DBConfigAPI.getDatabaseNameAndVersion(AdminClientUIUtilities.getAdminUserSession(), this.config, 
        this.settings);

      this.currentStep = 6;

      return "switchDatabase6";
    }
    catch (Throwable e)
    {
      UIUtilities.addError(e);
    }return null;
  }

  /**
   * Any failure adds two errors, a localized connect message with the exception and the exception
   * itself, and returns false so the caller stays on the page.
   */
  private boolean validateNewSettings()
  {
    try
    {
      DBConfigAPI.validateDBConnection(AdminClientUIUtilities.getAdminUserSession(), this.config, this.settings);
      return true;
    } catch (Throwable e) {
      UIUtilities.addError(MessageFormat.format(
        DatabaseConfigMessages.getUIString("error.connect", AdminClientUIUtilities.getCurrentLanguage()), new Object[] { e }));
      UIUtilities.addError(e);
    }
    return false;
  }

  /**
   * Runs the whole switch on the calling request thread. If shutdown fails or returns ERROR, no
   * switch is attempted.
   */
  public void finish() {
    try {
      if (!shutdownForSwitch()) {
        return;
      }
    } catch (Throwable e) {
      LOGGER.error(e.getMessage(), e);
      UIUtilities.addError(e);
      return;
    }
    switchDatabase();
  }

  public String cancel()
  {
    UIUtilities.addError(MessageFormat.format(DatabaseConfigMessages.getUIString("info.switch.cancel", AdminClientUIUtilities.getCurrentLanguage()), new Object[] {"GoAnywhere" }));
    return "databaseConfiguration";
  }

  /**
   * Synchronized, with the null check, so a form creates at most one worker thread. As a daemon it
   * does not keep the JVM alive. running is set before start() so isRunning() is already true when
   * this method returns.
   */
  public synchronized void start()
  {
    try
    {
      if (!shutdownForSwitch()) {
        return;
      }

      if (this.thread == null) {
        this.thread = new Thread(this);
        this.thread.setDaemon(true);
        this.running.set(true);
        this.thread.start();
      }
    } catch (Throwable e) {
      LOGGER.error(e.getMessage(), e);
      UIUtilities.addError(e);
    }
  }

  /**
   * Shuts the system down for the switch; an ERROR response is shown and false returned. The user
   * and session are captured here on the request thread, because the worker thread reads them later.
   */
  private boolean shutdownForSwitch() {
    this.currentUser = AdminClientUIUtilities.getCurrentUser();
    this.adminUserSession = AdminClientUIUtilities.getAdminUserSession();

    WorkerResponse response = SystemWorkerDispatcher.switchDatabaseShutdown(this.currentUser);

    if (response.getStatus().equals(WorkerResponse.WorkerStatus.ERROR)) {
      UIUtilities.addMessage(response);
      return false;
    }
    return true;
  }

  @Override
  public void run()
  {
    switchDatabase();
  }

  /**
   * On success the log path is the API's return value. A SwitchDatabaseException supplies both the
   * message and the log path. Other exceptions are not caught here, but finally still clears
   * running.
   */
  private void switchDatabase() {
    try {
      this.logFile = 
        DBConfigAPI.switchDatabase(
        new SwitchDatabaseRequest(this.adminUserSession, 
        this.settings, getConnectedTo(), this.currentConfig, 
        this.config, this.copyOption, this.encodingOption, this.statusMonitor));
      this.wasSuccessful = true;
    } catch (SwitchDatabaseException e) {
      this.errorMessage = e.toString();
    	
      this.wasSuccessful = false;
      this.logFile = e.getLogFilePath();
    } finally {
      this.running.set(false);
    }
  }

  /**
   * Maps the config's database type to a settings class, with MariaDB and MySQL sharing one class.
   * An unrecognised type returns null.
   */
  private DatabaseSettings createSettings()
    throws InstantiationException, IllegalAccessException
  {
    Class settingsClass = null;
    if (this.config.isDB2400()) {
      settingsClass = DB2400Settings.class;
    } else if (this.config.isEmbeddedDerby()) {
      settingsClass = EmbeddedDerbySettings.class;
    } else if (this.config.isNetworkDerby()) {
      settingsClass = NetworkDerbySettings.class;
    } else if ((this.config.isMariaDB()) || (this.config.isMySQL())) {
      settingsClass = MariaDBSettings.class;
    } else if (this.config.isSQLServer()) {
      settingsClass = SQLServerSettings.class;
    } else if (this.config.isOracle()) {
      settingsClass = OracleSettings.class;
    } else if (this.config.isPostgreSQL()) {
      settingsClass = PostgreSQLSettings.class;
    } else {
      return null;
    }

    // Keeps the existing object when the type is unchanged, so values already entered survive
    // going back and forth between steps.
    if ((this.settings == null) || (!this.settings.getClass().equals(settingsClass))) {
      this.settings = ((DatabaseSettings)settingsClass.newInstance());
    }

    return this.settings;
  }

  /**
   * Returns to the database configuration page in both cases. Success adds two info messages, and
   * failure adds three errors: the stored error text, the log path, and a closing note.
   */
  public String closeWizard()
  {
    if (this.wasSuccessful) {
      String finalMessageKey = "status.finalMessage1";
      // With clustering enabled the key becomes "status.finalMessage1.clustered".
      if (SystemInfo.isClusterEnabled()) {
        finalMessageKey = finalMessageKey + ".clustered";
      }

      UIUtilities.addInfo(MessageFormat.format(DatabaseConfigMessages.getUIString(finalMessageKey, 
    		AdminClientUIUtilities.getCurrentLanguage()), new Object[] { "GoAnywhere" }));
      UIUtilities.addInfo(MessageFormat.format(DatabaseConfigMessages.getUIString("status.finalMessage3", AdminClientUIUtilities.getCurrentLanguage()), 
        new Object[] { this.logFile }));
    }
    else if (!this.wasSuccessful) {
      UIUtilities.addError(MessageFormat.format(
        DatabaseConfigMessages.getUIString("status.failure1", AdminClientUIUtilities.getCurrentLanguage()), new Object[] { this.errorMessage }));
      UIUtilities.addError(MessageFormat.format(
        DatabaseConfigMessages.getUIString("status.finalMessage3", AdminClientUIUtilities.getCurrentLanguage()), 
        new Object[] { this.logFile }));
      UIUtilities.addError(MessageFormat.format(
        DatabaseConfigMessages.getUIString("status.failure2", AdminClientUIUtilities.getCurrentLanguage()), new Object[] { "GoAnywhere" }));
    }
    
    return "databaseConfiguration";
  }
  
  /**
   * Reads the admin UI bundle in the admin interface locale. A missing key makes ResourceBundle
   * throw MissingResourceException.
   */
  public static String getBundleString(String key) {
	ResourceBundle bundle = 
	  ResourceBundle.getBundle("com.evtenia.ga.ui.admin.dbconfig.DatabaseConfiguration", SystemInfo.getAdminInterfaceLocale());

	return bundle.getString(key);
  }
}
