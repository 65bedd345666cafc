/*
 * Backs the admin screen for editing the relational database connection settings kept in an XML
 * properties file. The constructor records the configuration the data source is running with and,
 * unless told not to, loads the file into an editable copy plus a separate original, seeding the
 * password model from the decrypted password. save() checks field ranges and a live test
 * connection, stores the typed password encrypted when no implementation class and method are set,
 * serializes the properties to XML and hands them to a system worker on this node and, in a
 * cluster, on each other member. On full success it queues a restart notice, logs an admin entry
 * if the values differ from those loaded, and returns a navigation outcome; every failure returns
 * null so the page stays put.
 */
package com.evtenia.ga.ui.admin.dbconfig;

import com.evtenia.commons.DriverManagerPlus;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.DBConfig;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.DialogUtils;
import com.evtenia.dpa.j2ee.forms.dbconfig.DatabaseConfigMessages;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.workers.WorkerResponse;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.dbconfig.DBConfigAPI;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;
import com.evtenia.gfaces.component.password.ManagePasswordModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.text.MessageFormat;
import java.util.InvalidPropertiesFormatException;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;

import org.jgroups.Address;
import org.primefaces.event.SelectEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseConfigForm implements Serializable, SaveHandler {
	private static final long serialVersionUID = -6575982410334040696L;
	private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseConfigForm.class);
	/**
	 * Outcome requested through the SaveHandler contract; when non-empty, a successful save()
	 * returns its return path instead of the default configuration screen outcome.
	 */
	private String navigateTo = null;
	/**
	 * Set by changesMade() and reported by isChangesMade(); nothing in this class resets it to
	 * false.
	 */
	private boolean changesMade = false;
	/**
	 * Resolved once when the class loads; loadConfiguration() reads this file and getConfigFile()
	 * shows its path on the page.
	 */
	protected static final File CONFIG_FILE = GAFileUtilities.resolveConfigFile("config"+File.separator+"database.xml");
	/**
	 * What the data source is running with now, as opposed to what is on disk; the changed flag
	 * and the backup, tuning and custom password flags read it.
	 */
	protected DBConfig currentConfig = null;
	/**
	 * Editable copy bound to the form; save() overwrites its password fields before serializing
	 * it.
	 */
	protected DBConfig config = null;
	/**
	 * Built from a separate clone of the loaded properties, so it keeps the file's values while
	 * config is edited; save() compares against it to decide on an admin log entry.
	 */
	protected DBConfig originalConfig = null;
	protected SupportedDatabases selectedDatabase = null;
	protected String connectedTo = null;
	/**
	 * Last failure message from loading or the metadata lookup, shown by the page; later successes
	 * do not clear it.
	 */
	protected String error = null;
	protected ManagePasswordModel databasePasswordModel = null;
	/**
	 * True when the settings on disk differ from the running ones, i.e. a restart is still
	 * pending; recomputed after each successful save.
	 */
	protected boolean configChanged = false;

	public DatabaseConfigForm() {
		this(true);
	}

	/**
	 * With load false the file is not read, so config starts empty while originalConfig and the
	 * password model stay null.
	 */
	public DatabaseConfigForm(boolean load) {
		this.currentConfig = RDBMSDataSource.getDbConfig();
		if (load)
			try {
				loadConfiguration();
			} catch (Throwable e) {
				this.error = e.getMessage();
				LOGGER.error(e.getMessage(), e);
				this.config = new DBConfig();
			}
		else
			this.config = new DBConfig();
		// config is non-null on every path by now. Example: a file already saved but not yet
		// picked up by a restart gives a config unequal to currentConfig, so the flag is true.
		this.configChanged = !this.config.equals(this.currentConfig);
	}

	/**
	 * Checks the running configuration, not the edited one: true only when both the implementation
	 * class and method are non-empty there.
	 */
	public boolean isCustomPasswordRendered() {
		return (StringUtilities.isNotEmpty(this.currentConfig.getImplementationClass()))
				&& (StringUtilities.isNotEmpty(this.currentConfig.getImplementationMethod()));
	}

	public boolean isConfigChanged() {
		return this.configChanged;
	}

	public String getConfigFile() {
		return CONFIG_FILE.toString();
	}

	public ManagePasswordModel getDatabasePasswordModel() {
		return this.databasePasswordModel;
	}

	public void setDatabasePasswordModel(ManagePasswordModel databasePasswordModel) {
		this.databasePasswordModel = databasePasswordModel;
	}

	public DBConfig getCurrentConfig() {
		return this.currentConfig;
	}

	/**
	 * Opens a pooled connection to read the product name and version joined by a space, closing it
	 * in finally on every path. The string is returned without being assigned to connectedTo, so
	 * each call opens a connection again; on failure the error is recorded and the null field is
	 * returned. save() also calls this for the admin log entry.
	 */
	public String getConnectedTo() {
		if (this.connectedTo == null) {
			Connection connection = null;
			try {
				connection = RDBMSDataSource.getConnection();
				DatabaseMetaData metaData = connection.getMetaData();
				return metaData.getDatabaseProductName() + " "
						+ metaData.getDatabaseProductVersion();
			} catch (Throwable e) {
				LOGGER.error(e.getMessage(), e);
				this.error = e.getMessage();
			} finally {
				RDBMSDataSource.closeConnection(connection);
			}
		}
		return this.connectedTo;
	}

	public String getError() {
		return this.error;
	}

	/**
	 * Both constructors leave config set, so the load branch runs only if a subclass has reset the
	 * field to null.
	 */
	public DBConfig getConfig() {
		if (this.config == null)
			try {
				loadConfiguration();
			} catch (Throwable e) {
				this.error = e.getMessage();
				LOGGER.error(e.getMessage(), e);
				this.config = new DBConfig();
			}
		return this.config;
	}

	public SupportedDatabases[] getSupportedDatabases() {
		return SupportedDatabases.values();
	}

	/**
	 * Synchronized on this form. IO and crypto failures are added to the page rather than thrown;
	 * on a crypto failure config and originalConfig are already built and kept, so only the
	 * password model stays unset, while an unreadable file leaves an empty DBConfig.
	 */
	private synchronized void loadConfiguration() throws InvalidPropertiesFormatException, IOException {
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("Loading database configuration from " + CONFIG_FILE);
		Properties properties = new Properties();
		new Properties();
		InputStream stream = null;
		try {
			stream = new FileInputStream(CONFIG_FILE);
			properties.loadFromXML(stream);
			// Cloned before config is built from properties, giving the original its own
			// Properties instance.
			Properties propertiesCopy = (Properties) properties.clone();
			this.config = new DBConfig(properties);
			this.originalConfig = new DBConfig(propertiesCopy);
			// Decryption can throw CryptoException, which is handled in the catch below.
			this.databasePasswordModel = new ManagePasswordModel(this.config.getDecryptedPassword());
		} catch (CryptoException | IOException e) {
			UIUtilities.addError(e);
			if (this.config == null)
				this.config = new DBConfig();
			return;
		} finally {
			if (stream != null)
				stream.close();
		}
	}

	/**
	 * Returns a JSF outcome on success and null to keep the user on the page with messages.
	 */
	public String save() {
		if (!validateChanges())
			return null;
		ByteArrayOutputStream stream = null;
		try {
			// The typed password is stored only when no implementation class and method pair is
			// set; with such a pair the password fields are written as they already are.
			if ((StringUtilities.isEmpty(this.config.getImplementationClass()))
					|| (StringUtilities.isEmpty(this.config.getImplementationMethod()))) {
				// An empty entry clears the password and flags it unencrypted; otherwise the entry
				// is encrypted with the default key and flagged encrypted.
				if (!StringUtilities.isEmpty(this.databasePasswordModel.getPassword())) {
					this.config.setPassword(EncryptionTool.encryptWithDefault(this.databasePasswordModel.getPassword()));
					this.config.setPasswordIsEncrypted("true");
				} else {
					this.config.setPassword("");
					this.config.setPasswordIsEncrypted("false");
				}
			}
			// The same configured character encoding is used for the XML declaration and for
			// turning the bytes back into text, so the string matches what it declares.
			stream = new ByteArrayOutputStream();
			this.config.getProperties().storeToXML(stream, null,
					DPASettings.getCurrentSettings().getCharacterEncoding());
			String xml = stream.toString(DPASettings.getCurrentSettings().getCharacterEncoding());
			String currentUser = AdminClientUIUtilities.getCurrentUser();
			// First call saves on this node (false, no address); an ERROR status here returns
			// before any cluster member is contacted.
			WorkerResponse response = SystemWorkerDispatcher.saveDatabaseXml(false, null, xml, currentUser);
			// A message takes priority; the exception text is shown only when the response carries
			// no message.
			if (response.getMessage() != null)
				UIUtilities.addMessage(response.getMessage());
			else if (response.getException() != null)
				UIUtilities.addError(response.getException().getMessage());
			if (response.getStatus().equals(WorkerResponse.WorkerStatus.ERROR))
				return null;
			// Acts as a flag that stays 1 unless some member reports ERROR; remaining members are
			// still attempted after a failure.
			int allSaved = 1;
			// Push the new configuration to the other cluster members
			if (SystemInfo.isClusterEnabled()) {
				List<Address> members = ClusterManager.getInstance().getMembers();
				if (members != null)
					for (Address address : members) {
						// Skips this node, which was already saved above.
						if (address
								.compareTo(ClusterManager.getInstance().getMyAddress()) == 0)
							continue;
						WorkerResponse memberResponse = SystemWorkerDispatcher.saveDatabaseXml(true, address,
								xml, currentUser);
						if (memberResponse.getMessage() != null)
							UIUtilities.addMessage(memberResponse.getMessage());
						else if (memberResponse.getException() != null)
							UIUtilities.addError(memberResponse.getException().getMessage());
						if (memberResponse.getStatus().equals(WorkerResponse.WorkerStatus.ERROR))
							allSaved = 0;
					}
			}
			// If any member failed, null is returned with no restart notice or admin log entry,
			// though nodes that succeeded keep the new file.
			if (allSaved != 0) {
				String messageKey = "info.restartRequired";
				// Picks the clustered variant of the restart message key.
				if (SystemInfo.isClusterEnabled())
					messageKey = messageKey + ".clustered";
				UIUtilities.addInfo(MessageFormat.format(DatabaseConfigMessages.getUIString(messageKey,
						AdminClientUIUtilities.getCurrentLanguage()), new Object[] { "GoAnywhere" }));

				// Compared with the running config, so after saving new values the page keeps
				// showing that a restart is pending.
				this.configChanged = !this.config.equals(this.currentConfig);
				// Logs only real edits: saving unchanged values writes no entry. A log failure is
				// written to the logger only and does not undo the save.
				if (!this.config.equals(this.originalConfig)) {
					try {
						DBConfigAPI.insertAdminLogConfigEntry(AdminClientUIUtilities.getAdminUserSession(),
								AdminActionType.UPDATE, this.originalConfig, this.config, getConnectedTo());
					} catch (DAOException e) {
						LOGGER.error(e.getMessage(), e);
					}
				}
				// Keeps the queued messages alive across the navigation to the next view.
				FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
				String saveResult = null;
				if (!StringUtilities.isEmpty(navigateTo))
					saveResult = SaveHandlerUtilities.getReturnPath(navigateTo);
				else
					saveResult = "databaseConfiguration";
				return saveResult;
			}
			return null;
		} catch (IOException | CryptoException e) {
			String message = MessageFormat.format(DatabaseConfigMessages.getUIString("error.save",
					AdminClientUIUtilities.getCurrentLanguage()), new Object[] { e.getMessage() });
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(message);
			return null;
		} finally {
			if (stream != null)
				try {
					stream.close();
				} catch (IOException e) {
					LOGGER.error(e.getMessage(), e);
				}
		}
	}

	/**
	 * Field checks run first; only if they pass is a real connection opened with the form's
	 * driver, URL, user and resolved password, then closed at once. Any failure, including one
	 * from the custom password method, adds the generic connect error plus the cause and returns
	 * false.
	 */
	private boolean validateChanges() {
		Boolean valid = Boolean.valueOf(false);
		if (!validateFields())
			return Boolean.valueOf(false);
		Connection connection = null;
		try {
			connection = DriverManagerPlus.getConnection(this.config.getDriver(), this.config.getUrl(),
					this.config.getUser(), getPassword());
			valid = Boolean.valueOf(true);
		} catch (Throwable e) {
			UIUtilities.addError(DatabaseConfigMessages.getUIString("error.connect",
					AdminClientUIUtilities.getCurrentLanguage()));
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		} finally {
			if (connection != null)
				try {
					connection.close();
				} catch (Throwable e) {
					LOGGER.error(e.getMessage(), e);
				}
		}
		return valid.booleanValue();
	}

	/**
	 * Each failed check adds its own page message and the checks go on, so every problem is
	 * reported in one pass. Ranges: initial size and max idle 0 to 9999, max active 1 to 9999, max
	 * wait at least 1000; the sequence pool values get the same checks only when that pool is
	 * enabled.
	 */
	private boolean validateFields() {
		Boolean valid = Boolean.valueOf(true);
		if (!AdminClientUIUtilities.validateRequiredField(getString("label.url"), this.config.getUrl()))
			valid = Boolean.valueOf(false);
		if (!AdminClientUIUtilities.validateRequiredField(getString("label.initialSize.primary"),
				this.config.getInitialSize()))
			valid = Boolean.valueOf(false);
		else if (!AdminClientUIUtilities.validateIntegerRange(getString("label.initialSize.primary"),
				this.config.getInitialSize(), Integer.valueOf(0), Integer.valueOf(9999))) {
			valid = Boolean.valueOf(false);
		}
		if (!AdminClientUIUtilities.validateRequiredField(getString("label.maxActive.primary"),
				this.config.getMaxActive()))
			valid = Boolean.valueOf(false);
		else if (!AdminClientUIUtilities.validateIntegerRange(getString("label.maxActive.primary"),
				this.config.getMaxActive(), Integer.valueOf(1), Integer.valueOf(9999))) {
			valid = Boolean.valueOf(false);
		}
		if (!AdminClientUIUtilities.validateRequiredField(getString("label.maxIdle.primary"), this.config.getMaxIdle()))
			valid = Boolean.valueOf(false);
		else if (!AdminClientUIUtilities.validateIntegerRange(getString("label.maxIdle.primary"),
				this.config.getMaxIdle(), Integer.valueOf(0), Integer.valueOf(9999))) {
			valid = Boolean.valueOf(false);
		}
		if (!AdminClientUIUtilities.validateRequiredField(getString("label.maxWait.primary"), this.config.getMaxWait()))
			valid = Boolean.valueOf(false);
		else if (!AdminClientUIUtilities.validateLongMinimum(getString("label.maxWait.primary"),
				this.config.getMaxWait(), Long.valueOf(1000L))) {
			valid = Boolean.valueOf(false);
		}
		if (this.config.isUseSequencePool()) {
			if (!AdminClientUIUtilities.validateRequiredField(getString("label.initialSize.sequence"),
					this.config.getSequencePoolInitialSize()))
				valid = Boolean.valueOf(false);
			else if (!AdminClientUIUtilities.validateIntegerRange(getString("label.initialSize.sequence"),
					this.config.getSequencePoolInitialSize(), Integer.valueOf(0), Integer.valueOf(9999))) {
				valid = Boolean.valueOf(false);
			}
			if (!AdminClientUIUtilities.validateRequiredField(getString("label.maxActive.sequence"),
					this.config.getSequencePoolMaxActive()))
				valid = Boolean.valueOf(false);
			else if (!AdminClientUIUtilities.validateIntegerRange(getString("label.maxActive.sequence"),
					this.config.getSequencePoolMaxActive(), Integer.valueOf(1), Integer.valueOf(9999))) {
				valid = Boolean.valueOf(false);
			}
			if (!AdminClientUIUtilities.validateRequiredField(getString("label.maxIdle.sequence"),
					this.config.getSequencePoolMaxIdle()))
				valid = Boolean.valueOf(false);
			else if (!AdminClientUIUtilities.validateIntegerRange(getString("label.maxIdle.sequence"),
					this.config.getSequencePoolMaxIdle(), Integer.valueOf(0), Integer.valueOf(9999))) {
				valid = Boolean.valueOf(false);
			}
			if (!AdminClientUIUtilities.validateRequiredField(getString("label.maxWait.sequence"),
					this.config.getSequencePoolMaxWait()))
				valid = Boolean.valueOf(false);
			else if (!AdminClientUIUtilities.validateLongMinimum(getString("label.maxWait.sequence"),
					this.config.getSequencePoolMaxWait(), Long.valueOf(1000L))) {
				valid = Boolean.valueOf(false);
			}
		}
		// The cross-field checks need parsed integers, so they run only after every field has
		// passed, which keeps parseInt from seeing blank or non-numeric text.
		if (!valid.booleanValue())
			return valid.booleanValue();
		Integer maxActive = Integer.parseInt(this.config.getMaxActive());
		Integer initialSize = Integer.parseInt(this.config.getInitialSize());
		Integer maxIdle = Integer.parseInt(this.config.getMaxIdle());
		// Initial size and max idle are each compared against max active of the same pool, e.g. an
		// initial size of 20 against a max active of 10.
		if (!AdminClientUIUtilities.validateIntegerNotGreaterThanField(getString("label.initialSize.primary"),
				getString("label.maxActive.primary"), initialSize, maxActive)) {
			valid = Boolean.valueOf(false);
		}
		if (!AdminClientUIUtilities.validateIntegerNotGreaterThanField(getString("label.maxIdle.primary"),
				getString("label.maxActive.primary"), maxIdle, maxActive)) {
			valid = Boolean.valueOf(false);
		}
		// Reuses the same locals for the sequence pool values.
		if (this.config.isUseSequencePool()) {
			maxActive = Integer.parseInt(this.config.getSequencePoolMaxActive());
			initialSize = Integer.parseInt(this.config.getSequencePoolInitialSize());
			maxIdle = Integer.parseInt(this.config.getSequencePoolMaxIdle());
			if (!AdminClientUIUtilities.validateIntegerNotGreaterThanField(getString("label.initialSize.sequence"),
					getString("label.maxActive.sequence"), initialSize, maxActive)) {
				valid = Boolean.valueOf(false);
			}
			if (!AdminClientUIUtilities.validateIntegerNotGreaterThanField(getString("label.maxIdle.sequence"),
					getString("label.maxActive.sequence"), maxIdle, maxActive)) {
				valid = Boolean.valueOf(false);
			}
		}
		return valid.booleanValue();
	}

	// When an implementation class and method are configured, the password is obtained
	// from that public static method instead of the password field.
	private String getPassword() throws Exception {
		// Without both names, the password typed into the form is used as it is.
		if ((StringUtilities.isEmpty(this.config.getImplementationClass()))
				|| (StringUtilities.isEmpty(this.config.getImplementationMethod())))
			return this.databasePasswordModel.getPassword();
		Object target = null;
		try {
			// The class must load through Class.forName and be concrete and public; each failed
			// check throws an Exception whose localized message names the class.
			Class<?> implementationClass = Class.forName(this.config.getImplementationClass());
			int classModifiers = implementationClass.getModifiers();
			if (Modifier.isAbstract(classModifiers)) {
				String message = MessageFormat.format(
						DatabaseConfigMessages.getUIString("error.isAbstract",
								AdminClientUIUtilities.getCurrentLanguage()),
						new Object[] { this.config.getImplementationClass() });
				throw new Exception(message);
			}
			if (!Modifier.isPublic(classModifiers)) {
				String message = MessageFormat.format(
						DatabaseConfigMessages.getUIString("error.notPublic",
								AdminClientUIUtilities.getCurrentLanguage()),
						new Object[] { this.config.getImplementationClass() });
				throw new Exception(message);
			}
			// Only a no-argument method is looked up; getMethod finds public methods, inherited
			// ones included, and the check below rejects instance methods.
			Method method = implementationClass.getMethod(this.config.getImplementationMethod(), new Class[0]);
			int methodModifiers = method.getModifiers();
			if ((!Modifier.isStatic(methodModifiers)) || (!Modifier.isPublic(methodModifiers))) {
				String message = MessageFormat.format(DatabaseConfigMessages.getUIString("error.notPublicStatic",
						AdminClientUIUtilities.getCurrentLanguage()), new Object[] { this.config.getImplementationMethod() });

				throw new Exception(message);
			}
			Object result = null;
			// target is null, which reflection accepts for the static methods the check above
			// guarantees.
			result = method.invoke(target, new Object[0]);
			// A null or non-String return is rejected with a localized message naming the method.
			if (!(result instanceof String)) {
				String message = MessageFormat.format(DatabaseConfigMessages.getUIString("error.notString",
						AdminClientUIUtilities.getCurrentLanguage()), new Object[] { this.config.getImplementationMethod() });

				throw new Exception(message);
			}
			return (String) result;
		} catch (ClassNotFoundException e) {
			String message = MessageFormat.format(DatabaseConfigMessages.getUIString("error.classNotFound",
					AdminClientUIUtilities.getCurrentLanguage()), new Object[] { this.config.getImplementationClass() });

			throw new Exception(message, e);
		} catch (NoClassDefFoundError e) {
			String message = MessageFormat.format(DatabaseConfigMessages.getUIString("error.noClassDefFound",
					AdminClientUIUtilities.getCurrentLanguage()), new Object[] { this.config.getImplementationClass() });

			throw new Exception(message, e);
		} catch (NoSuchMethodException e) {
			String message = MessageFormat.format(DatabaseConfigMessages.getUIString("error.noSuchMethod",
					AdminClientUIUtilities.getCurrentLanguage()), new Object[] { this.config.getImplementationMethod() });

			throw new Exception(message, e);
		}
	}

	/**
	 * Builds the statistics form eagerly, so a query failure is caught here and the user stays on
	 * this page with the error; otherwise the form is placed in a request attribute before
	 * navigating.
	 */
	public String viewStatistics() {
		try {
			DatabaseStatisticsForm form = new DatabaseStatisticsForm();
			UIUtilities.getRequest().setAttribute("databaseStatisticsForm", form);
			return "databaseStatistics";
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}
		return null;
	}

	public void prepareJDBCUrlBrowser() {
		DialogUtils.showJDBCUrlDialog(true);
	}

	/**
	 * Dialog callback; an empty selection leaves the current URL untouched.
	 */
	public void jdbcUrlChosen(SelectEvent event) {
		String url = (String) event.getObject();
		if (!StringUtilities.isEmpty(url))
			this.config.setUrl(url);
	}

	public SupportedDatabases getSelectedDatabase() {
		return this.selectedDatabase;
	}

	/**
	 * Expects a non-null selection; choosing a database overwrites the driver class in the edited
	 * config.
	 */
	public void setSelectedDatabase(SupportedDatabases selectedDatabase) {
		this.selectedDatabase = selectedDatabase;
		this.config.setDriver(selectedDatabase.getDriverClass());
	}

	public boolean isEditConfigurationAllowed() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.DATABASECONFIGURATION_MANAGE);
	}

	public boolean isSwitchDatabaseAllowed() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.DATABASECONFIGURATION_MANAGE);
	}

	/**
	 * Backup and tuning are offered only when the running configuration is embedded Derby and the
	 * user holds the manage action.
	 */
	public boolean isBackupDatabaseAllowed() {
		return (this.currentConfig.isEmbeddedDerby()) && (AdminClientUIUtilities
				.doesUserHaveAction(IAMAction.DATABASECONFIGURATION_MANAGE));
	}

	public boolean isTuneDatabaseAllowed() {
		return (this.currentConfig.isEmbeddedDerby()) && (AdminClientUIUtilities
				.doesUserHaveAction(IAMAction.DATABASECONFIGURATION_MANAGE));
	}

	public boolean isViewStatisticsAllowed() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.DATABASECONFIGURATION_VIEW);
	}

	/**
	 * The edited config and the running config decide separately whether their sequence pool
	 * fields are shown.
	 */
	public boolean isRenderConfigSequencePoolFields() {
		return this.config.isUseSequencePool();
	}

	public boolean isRenderCurrentConfigSequencePoolFields() {
		return this.currentConfig.isUseSequencePool();
	}

	/**
	 * Reads labels from the dbconfig resource bundle in the admin user's language; a missing key
	 * throws MissingResourceException.
	 */
	public static String getString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.dbconfig.DatabaseConfiguration",
				AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}

	@Override
	public boolean isChangesMade() {
		return changesMade;
	}

	@Override
	public void changesMade() {
		changesMade = true;
	}

	@Override
	public void setNavigateTo(String navigateTo) {
		this.navigateTo = navigateTo;
	}

	@Override
	public String getNavigateTo() {
		return navigateTo;
	}

	/**
	 * Runs the full save; on success the queued messages move to the session and a continueNav
	 * callback parameter is sent to the client, otherwise the form is re-rendered with its errors.
	 */
	@Override
	public String saveRedirect() {
		boolean status = save() != null;
		if (status) {
			SaveHandlerUtilities.addMessagesToSession();
			UIUtilities.addCallbackParam("continueNav", status);
			return "editDatabaseConfiguration";
		}
		UIUtilities.update("databaseConfigForm");
		return null;
	}
}
