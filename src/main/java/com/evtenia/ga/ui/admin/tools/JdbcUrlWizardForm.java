/*
 * Backs a wizard page that builds a JDBC connection URL from one of a fixed list of driver
 * templates or from a driver class and URL the user types in. The constructor reads the switchDB
 * request parameter, which picks a shorter driver list in which Oracle is addressed by service
 * name instead of database. The host, port, db and service inputs are checked against the selected
 * driver's required flags and then copied into a UrlBuilder, which loads the driver's properties
 * and produces the URL. back() discards that builder and its results so the user can change inputs
 * and try again. Validation and loading failures become UI messages instead of exceptions.
 */
package com.evtenia.ga.ui.admin.tools;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.tools.jdbcwizard.DriverInfoBean;
import com.evtenia.ga.ui.admin.tools.jdbcwizard.UrlBuilder;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JdbcUrlWizardForm implements Serializable {
	private Logger LOGGER = LoggerFactory.getLogger(JdbcUrlWizardForm.class);
	private static final long serialVersionUID = -5017555785353075656L;
	private List<DriverInfoBean> predefinedDrivers = null;
	private DriverInfoBean selectedPredefinedDriver = null;

	/**
	 * Raw user inputs for the predefined-driver path; an empty value only fails validation when
	 * the selected driver marks that field as required.
	 */
	private String host = null,
	               port = null,
	               db = null,
	               service = null,
	               url = null;
	/**
	 * Stays null until properties are loaded or a URL is generated, and goes back to null in
	 * back() or after a failed load inside generateUrl.
	 */
	private UrlBuilder urlBuilder = null;
	private DriverPropertyInfoBeanModel dataModel=null;

	private String customDriverName = null, customUrl = null;
	private boolean customDriver = false;
	/**
	 * View flags: propertiesLoaded is set only after a property load that succeeds, and
	 * urlGenerated only after generateUrl reaches the end.
	 */
	private boolean propertiesLoaded = false, driverContainsProperties = false, urlGenerated = false;
	
	/**
	 * Name of the request parameter that selects switch mode; its value goes through
	 * Boolean.parseBoolean, so any value other than a case-insensitive "true" leaves normal mode
	 * on.
	 */
	public static String PARAM_MODE="switchDB";
	private boolean switchDBMode=false;
	
	/**
	 * Resolved once when the class loads, from the relative path userdata/lib, and shown to the
	 * view as text through getUserLibPath.
	 */
	protected static final File USER_LIB_PATH = GAFileUtilities.resolveFile(new StringBuilder().append("userdata").append(File.separator).append("lib").toString());
	
	/**
	 * Needs an active FacesContext. Switch mode has to be read before loadDrivers runs, because
	 * loadDrivers chooses its driver list from it.
	 */
	public JdbcUrlWizardForm() {
		Map<String,String> map=FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		
		if (map.containsKey(PARAM_MODE))
			switchDBMode=Boolean.parseBoolean(map.get(PARAM_MODE));
		
		loadDrivers();
	}

	/**
	 * Each entry pairs a driver class name with a URL template and with flags that decide which of
	 * the host, port, database and service-name fields are shown and which are required.
	 */
	public void loadDrivers() {
		predefinedDrivers = new ArrayList<DriverInfoBean>();
		
		// Normal mode lists nine drivers. Switch mode lists six: it leaves out Informix, SQL
		// Server 2000 and DB2, and it uses a different Oracle entry.
		if (!switchDBMode) {
			DriverInfoBean dBean = null;
			
			dBean = getIBMiDriverInfo();
			predefinedDrivers.add(dBean);

			dBean = new DriverInfoBean("Informix", "informix", "IBM Informix", "com.informix.jdbc.IfxDriver",
			        "jdbc:informix-sqli://[$host][$port]/[$dbName]", ":", ";");
			dBean.setHostRequired(true);
			dBean.setDatabaseRequired(true);
			dBean.setPortRequired(true);
			dBean.setServiceNameRendered(false);
			predefinedDrivers.add(dBean);
			
			// The template here holds only the host, so the database and port are carried as the
			// named properties databaseName and portNumber instead of as URL parts.
			dBean = new DriverInfoBean("SQL Server 2000", "sqlServer2000", "SQL Server 2000", "com.microsoft.jdbc.sqlserver.SQLServerDriver",
					"jdbc:microsoft:sqlserver://[$host]", ";", ";");
			dBean.setDatabaseProperty("databaseName");
			dBean.setPortProperty("portNumber");
			dBean.setHostRequired(true);
			dBean.setServiceNameRendered(false);
			predefinedDrivers.add(dBean);

			dBean = getSQLServerDriverInfo();
			predefinedDrivers.add(dBean);

			dBean = getMariaDBDriverInfo();
			predefinedDrivers.add(dBean);

			dBean = new DriverInfoBean("Oracle", "oracle", "Oracle Database", "oracle.jdbc.OracleDriver",
			        "jdbc:oracle:thin:@[$host][$port]:[$dbName]", ";", ";");
			dBean.setHostRequired(true);
			dBean.setPortRequired(true);
			dBean.setDatabaseRequired(true);
			dBean.setServiceNameRendered(false);
			predefinedDrivers.add(dBean);

			dBean = getDerbyDriverInfo();
			predefinedDrivers.add(dBean);
						
			dBean = new DriverInfoBean("DB2", "db2", "IBM DB2", "com.ibm.db2.jcc.DB2Driver",
			        "jdbc:db2://[$host][$port]/[$dbName]", ";", ";");
			dBean.setHostRequired(true);
			dBean.setServiceNameRendered(false);
			predefinedDrivers.add(dBean);
			
			dBean = getPostgreSQLDriverInfo();
			predefinedDrivers.add(dBean);
						
		} else {
			DriverInfoBean dBean = null;

			dBean = getIBMiDriverInfo();
			predefinedDrivers.add(dBean);

			dBean = getSQLServerDriverInfo();
			predefinedDrivers.add(dBean);

			dBean = getMariaDBDriverInfo();
			predefinedDrivers.add(dBean);
			
			// In switch mode the Oracle URL ends in /[$ServiceName] instead of :[$dbName], so the
			// database field is hidden and the service name becomes required.
			dBean = new DriverInfoBean("Oracle", "oracle", "Oracle Database", "oracle.jdbc.OracleDriver",
			        "jdbc:oracle:thin:@[$host][$port]/[$ServiceName]", ";", ";");
			dBean.setHostRequired(true);
			dBean.setPortRequired(true);
			dBean.setDatabaseRendered(false);
			dBean.setServiceNameProperty("ServiceName");
			dBean.setServiceNameRequired(true);
			predefinedDrivers.add(dBean);
			
			dBean = getDerbyDriverInfo();
			predefinedDrivers.add(dBean);

			dBean = getPostgreSQLDriverInfo();
			predefinedDrivers.add(dBean);
		}
		// Sorting uses the natural ordering of DriverInfoBean, so the order of the add calls above
		// does not matter. The first sorted entry becomes the default selection, which gives the
		// required and rendered checks a driver to consult before the user picks one.
		Collections.sort(predefinedDrivers);
		selectedPredefinedDriver = predefinedDrivers.get(0);
	}
	
	public boolean isSwitchDBMode() {
		return switchDBMode;
	}
	
	
	/**
	 * Clears the builder, URL, data model and flags but keeps the typed inputs and the chosen
	 * driver, then returns the jdbcUrlWizard outcome to show the form again.
	 */
	public String back() {
		this.driverContainsProperties = false;
		this.urlBuilder = null;
		this.url = null;
		this.urlGenerated = false;
		this.dataModel=null;
		propertiesLoaded=false;
		
		return "jdbcUrlWizard";
	}
	
	/**
	 * Properties are loaded only when validation passes; otherwise the validation errors are the
	 * only result.
	 */
	public void loadAdvancedSettings() {
		if (customDriver) {
			if (isValidCustomDriver())
				loadAdvancedCustom();
		} else {
			if (isValidPredefinedDriver())
				loadAdvancedPredefined();
		}
	}
	
	/**
	 * Runs every check rather than stopping at the first failure, so the user sees every missing
	 * field at once. With no selected driver each isXRequired call returns false, so the result is
	 * true.
	 */
	public boolean isValidPredefinedDriver() {
		boolean valid = true;
		if (StringUtilities.isEmpty(host) && isHostRequired()) {
			UIUtilities.addError(getBundle().getString("error.host.required"));
			valid = false;
		}
		if (StringUtilities.isEmpty(port) && isPortRequired()) {
			UIUtilities.addError(getBundle().getString("error.port.required"));
			valid = false;
		}
		if (StringUtilities.isEmpty(db) && isDatabaseRequired()) {
			UIUtilities.addError(getBundle().getString("error.database.required"));
			valid = false;
		}
		if (StringUtilities.isEmpty(service) && isServiceRequired()) {
			UIUtilities.addError(getBundle().getString("error.service.required"));
			valid = false;
		}
		return valid;
	}
	
	/**
	 * Both checks run, so a user who fills in neither field gets both messages.
	 */
	public boolean isValidCustomDriver(){
		boolean valid=true;
		
		if (StringUtilities.isEmpty(customDriverName)) {
			UIUtilities.addError(getBundle().getString("error.driver.required"));
			valid=false;
		}

		if (StringUtilities.isEmpty(customUrl)) {
			UIUtilities.addError(getBundle().getString("error.connectionurl.required"));
			valid=false;
		}
		
		return valid;
	}

	/**
	 * Creates a new builder from the current inputs on each call, replacing any earlier one.
	 * driverContainsProperties is reset first so that a failed load leaves it false.
	 * propertiesLoaded is not touched when an exception is caught.
	 */
	private void loadAdvancedPredefined() {
		driverContainsProperties = false;
		urlBuilder = new UrlBuilder(selectedPredefinedDriver);
		urlBuilder.setHost(host);
		urlBuilder.setPort(port);
		urlBuilder.setDatabase(db);
		urlBuilder.setServiceName(service);
		try {
			// Properties are loaded in the admin client's current language, while the messages
			// below come from getBundle, which uses the admin interface locale.
			urlBuilder.loadProperties(AdminClientUIUtilities.getCurrentLanguage());
			if (urlBuilder.isContainsProperties()) {
				driverContainsProperties = true;
				dataModel= new DriverPropertyInfoBeanModel(urlBuilder.getProperties());
			}
			if (!driverContainsProperties) {
				UIUtilities.addWarn(getBundle().getString("warn.noAdvancedProperties"));
			}

			propertiesLoaded = true;
		} catch (ClassNotFoundException cnfe) {
			UIUtilities.addError(getBundle().getString("error.driverNotFound"));
		} catch (SQLException e) {
			UIUtilities.addError(e);
			LOGGER.error("Error loading advanced predefined properties",e);
		} catch (Throwable e) {
			UIUtilities.addError(e);
			LOGGER.error("Error loading advanced predefined properties",e);
		}
	}

	/**
	 * Does the same as loadAdvancedPredefined but builds the builder from the custom driver name
	 * and URL. It does not validate these itself; loadAdvancedSettings checks them before calling
	 * it.
	 */
	public void loadAdvancedCustom() {
		driverContainsProperties = false;
		urlBuilder = new UrlBuilder(customDriverName, customUrl);
		try {
			urlBuilder.loadProperties(AdminClientUIUtilities.getCurrentLanguage());
			if (urlBuilder.isContainsProperties()) {
				driverContainsProperties = true;
				dataModel= new DriverPropertyInfoBeanModel(urlBuilder.getProperties());
			}
			if (!driverContainsProperties) {
				UIUtilities.addWarn(getBundle().getString("warn.noAdvancedProperties"));
			}
			propertiesLoaded = true;

		} catch (ClassNotFoundException cnfe) {
			UIUtilities.addError(getBundle().getString("error.driverNotFound"));
		} catch (SQLException e) {
			UIUtilities.addError(e);
			LOGGER.error("Error loading advanced custom properties",e);
		} catch (Throwable e) {
			UIUtilities.addError(e);
			LOGGER.error("Error loading advanced custom properties",e);
		}
	}
	

	public void generateUrl() {
		// Cleared first so that a failed attempt does not report success; url itself keeps
		// whatever value it had before.
		this.urlGenerated = false;

		// Load if necessary
		if (urlBuilder == null) {
			if (customDriver) {
				if (!isValidCustomDriver())
					return;
				
				urlBuilder = new UrlBuilder(customDriverName, customUrl);
			} else {
				if (!isValidPredefinedDriver())
					return;
				
				// Predefined
				urlBuilder = new UrlBuilder(selectedPredefinedDriver);
				urlBuilder.setHost(host);
				urlBuilder.setPort(port);
				urlBuilder.setDatabase(db);
				urlBuilder.setServiceName(service);
			}

			// On any failure the new builder is dropped, so the next call validates and builds
			// again instead of reusing one whose properties never loaded.
			try {
				urlBuilder.loadProperties(AdminClientUIUtilities.getCurrentLanguage());
			} catch (ClassNotFoundException e1) {
				UIUtilities.addError(getBundle().getString("error.driverNotFound"));
				urlBuilder = null;
				return;
			} catch (SQLException e1) {
				UIUtilities.addError(e1);
				LOGGER.error("Error generating url",e1);
				urlBuilder = null;
				return;
			} catch (Throwable e1) {
				UIUtilities.addError(e1);
				LOGGER.error("Error generating url",e1);
				urlBuilder = null;
				return;
			}
		}

		this.url = urlBuilder.generateUrl();
		this.urlGenerated = true;
	}
	
	/**
	 * System i takes only a host; a fixed set of connection properties is preset on the entry, and
	 * the port, database and service-name fields are hidden.
	 */
	private DriverInfoBean getIBMiDriverInfo(){
		DriverInfoBean bean = new DriverInfoBean("iSeries", "iSeries", "System i (AS/400, iSeries, & i5)", "com.ibm.as400.access.AS400JDBCDriver",
		        "jdbc:as400://[$host]", ";", ";");
		bean.addPresetProperty("naming", "sql");
		bean.addPresetProperty("errors", "full");
		bean.addPresetProperty("prompt", "false");
		bean.addPresetProperty("date format", "iso");
		bean.addPresetProperty("time format", "iso");
		bean.addPresetProperty("transaction isolation", "none");
		bean.addPresetProperty("translate binary", "true");
		bean.setHostRequired(true);
		bean.setPortRendered(false);
		bean.setDatabaseRendered(false);
		bean.setServiceNameRendered(false);
		return bean;
	}
	
	/**
	 * This entry and the PostgreSQL entry use "?" and "&" as their last two constructor arguments;
	 * the other entries pass ";" or ":".
	 */
	private DriverInfoBean getMariaDBDriverInfo(){
		DriverInfoBean bean = new DriverInfoBean("MySQL/MariaDB", "mySql", "MariaDB Connector/J", "org.mariadb.jdbc.Driver",
		        "jdbc:mariadb://[$host][$port]/[$dbName]", "?", "&");
		bean.setHostRequired(true);
		bean.setDatabaseRequired(true);
		bean.setServiceNameRendered(false);
		return bean;
	}
	
	private DriverInfoBean getSQLServerDriverInfo() {
		DriverInfoBean dBean = new DriverInfoBean("SQL Server", "sqlServer2008", "SQL Server - All versions", "com.microsoft.sqlserver.jdbc.SQLServerDriver",
				"jdbc:sqlserver://[$host]", ";", ";");		
		dBean.setDatabaseProperty("databaseName");
		dBean.setPortProperty("portNumber");
		dBean.setHostRequired(true);
		dBean.setServiceNameRendered(false);
		return dBean;
	}
	
	private DriverInfoBean getPostgreSQLDriverInfo(){
		DriverInfoBean dBean = new DriverInfoBean("PostgreSQL", "postgres", "PostgreSQL", "org.postgresql.Driver",
		        "jdbc:postgresql://[$host][$port][/$dbName]", "?", "&");
		dBean.setHostRequired(true);
		dBean.setServiceNameRendered(false);
		return dBean;
	}

	private DriverInfoBean getDerbyDriverInfo() {
		DriverInfoBean dBean = new DriverInfoBean("Derby", "derby", "Apache Derby", "org.apache.derby.jdbc.ClientDriver",
		        "jdbc:derby://[$host][$port]/[$dbName]", ";", ";");
		dBean.setHostRequired(true);
		dBean.setServiceNameRendered(false);

		return dBean;
	}
	
	/**
	 * Passes the current url to UIUtilities.closeDialog; it is null if no URL was generated after
	 * the last back().
	 */
	public void select() {
		UIUtilities.closeDialog(url);
	}
	

	// --Bean Support Methods--
	public List<DriverInfoBean> getPredefinedDrivers() {
		// Rebuilds the list if it is null. loadDrivers also resets the selection to the first
		// sorted driver.
		if (predefinedDrivers == null) {
			loadDrivers();
		}
		return predefinedDrivers;
	}

	public void setDb(String db) {
		this.db = db;
	}

	public String getDb() {
		return db;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getPort() {
		return port;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getService() {
		return service;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getHost() {
		return host;
	}

	public UrlBuilder getUrlBuilder() {
		return urlBuilder;
	}

	public void setUrlBuilder(UrlBuilder urlBuilder) {
		this.urlBuilder = urlBuilder;
	}

	public boolean isUrlGenerated() {
		return urlGenerated;
	}

	public void setUrlGenerated(boolean urlGenerated) {
		this.urlGenerated = urlGenerated;
	}

	public void setCustomUrl(String customUrl) {
		this.customUrl = customUrl;
	}

	public String getCustomUrl() {
		return customUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getUserLibPath(){
		return USER_LIB_PATH.toString();
	}

	/**
	 * The required checks return false when no driver is selected, while the rendered checks below
	 * return true in that case, so every field is shown but none is enforced.
	 */
	public boolean isHostRequired() {
		return selectedPredefinedDriver != null && selectedPredefinedDriver.isHostRequired();
	}

	public boolean isPortRequired() {
		return selectedPredefinedDriver != null && selectedPredefinedDriver.isPortRequired();
	}

	public boolean isServiceRequired() {
		return selectedPredefinedDriver != null && selectedPredefinedDriver.isServiceNameRequired();
	}

	public boolean isDatabaseRequired() {
		return selectedPredefinedDriver != null && selectedPredefinedDriver.isDatabaseRequired();
	}

	public boolean isPortRendered() {
		return selectedPredefinedDriver == null || selectedPredefinedDriver.isPortRendered();
	}

	public boolean isDatabaseRendered() {
		return selectedPredefinedDriver == null || selectedPredefinedDriver.isDatabaseRendered();
	}

	public boolean isServiceRendered() {
		return selectedPredefinedDriver == null || selectedPredefinedDriver.isServiceNameRendered();
	}

	public String getCustomDriverName() {
		return customDriverName;
	}

	public void setCustomDriverName(String customDriverName) {
		this.customDriverName = customDriverName;
	}

	public boolean isCustomDriver() {
		return customDriver;
	}

	public void setCustomDriver(boolean customDriver) {
		this.customDriver = customDriver;
	}

	public DriverInfoBean getSelectedPredefinedDriver() {
		return selectedPredefinedDriver;
	}

	public void setSelectedPredefinedDriver(DriverInfoBean selectedPredefinedDriver) {
		this.selectedPredefinedDriver = selectedPredefinedDriver;
	}

	public boolean isDriverContainsProperties() {
		return driverContainsProperties;
	}

	public void setDriverContainsProperties(boolean driverContainsProperties) {
		this.driverContainsProperties = driverContainsProperties;
	}

	public boolean isPropertiesLoaded() {
		return propertiesLoaded;
	}

	public void setPropertiesLoaded(boolean propertiesLoaded) {
		this.propertiesLoaded = propertiesLoaded;
	}

	public DriverPropertyInfoBeanModel getDataModel() {
		return dataModel;
	}

	public void setDataModel(DriverPropertyInfoBeanModel dataModel) {
		this.dataModel = dataModel;
	}

	/**
	 * Looked up again on each call, using the admin interface locale.
	 */
	private ResourceBundle getBundle() {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.tools.JdbcUrlWizard", SystemInfo.getAdminInterfaceLocale());
	}

}
