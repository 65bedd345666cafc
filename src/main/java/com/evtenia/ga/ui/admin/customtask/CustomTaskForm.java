package com.evtenia.ga.ui.admin.customtask;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.data.db.project.TaskType;
import com.evtenia.ga.data.db.project.TaskVO;
import com.evtenia.ga.projects.Module;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectFactory;
import com.evtenia.ga.projects.Task;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.projects.TaskRegistryFactory;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.UIFormatter;
import com.evtenia.license.gen2.License;
import com.evtenia.license.gen2.LicenseAPI;
import com.evtenia.license.gen2.LicenseOperationMode;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backs the install, edit and view pages for a custom task; installation is two steps, next() then
 * install(), and both work on the same TaskVO.
 */
public class CustomTaskForm implements Serializable {

	/**
	 * The Logger instance
	 */
	private static final Logger LOGGER = LoggerFactory
			.getLogger(CustomTaskForm.class);

	/** the regex used to validate the tagname */
	public static final String REGEX_TAG_NAME = "([a-zA-Z][a-zA-Z0-9-_]*)[:]([a-zA-Z][a-zA-Z0-9-_]*)";

	/** the regex used to validate the version */
	public static final String REGEX_VERSION = "([0-9]+)\\.([0-9]+)";

	public static final int MAX_TAG_LENGTH = 50;

	public static final int MAX_VENDOR_LENGTH = 50;

	public static final int MAX_VERSION_LENGTH = 15;

	/**
	 * Serial Version Id
	 */
	private static final long serialVersionUID = -6809068333726487696L;

	/** the task being edited or created */
	private TaskVO task = null;

	/**
	 * Creates an instance
	 */
	public CustomTaskForm() {
		task = new TaskVO();
	}

	/**
	 * Returns the task
	 * 
	 * @return the task instance
	 */
	public TaskVO getTask() {
		return task;
	}

	/**
	 * Sets the task
	 * 
	 * @param task
	 *            the task to set
	 */
	public void setTask(TaskVO task) {
		this.task = task;
	}

	/**
	 * The first step during installation of a custom task. The purpose is to
	 * ensure that the license is valid and that the class has a possible
	 * implementation.
	 * 
	 * @return a String indicating the next view
	 */
	public String next() {
		// The license is checked before the class is loaded, so no user class is touched when
		// custom tasks are not licensed.
		if (!validateLicense())
			return null;

		if (!validateInput())
			return null;

		// A null return keeps the user on the current view with the queued error messages.
		return "installCustomTask2";
	}

	/**
	 * Ensures that the customTasks license has been purchased
	 * 
	 * @return true if the license is valid
	 */
	private boolean validateLicense() {
		License license = ProductLicenseAPI.getLicense();
		try {
			// A null license, operation mode NONE, an expired license or a free license all block
			// installation with the same message.
			if (license == null
					|| license.getOperationMode() == LicenseOperationMode.NONE
					|| LicenseAPI.isLicenseExpired(license)
					|| ProductLicenseAPI.isFreeLicense()) {
				UIUtilities.addError(getBundleString("error.invalidLicense"));
				return false;
			}
		} catch (ParseException pe) {
			LOGGER.error(pe.getMessage(), pe);
			UIUtilities.addError(getBundleString("error.invalidLicense"));
			return false;
		}

		return true;
	}

	/**
	 * Checks the implementation class and copies its tag name, label, version
	 * and vendor into the task
	 * 
	 * @return true if input is valid
	 */
	@SuppressWarnings("rawtypes")
	private boolean validateInput() {
		Class c = null;
		try {
			// Loading the class also runs its static initialisers, so any error there lands in the
			// Throwable branch below.
			c = Class.forName(task.getImplClass());
		} catch (ClassNotFoundException cnfe) {
			UIUtilities.addError(MessageFormat.format(
					getBundleString("error.classNotFoundException"),
					task.getImplClass()));
			LOGGER.error(cnfe.getMessage(), cnfe);
			return false;
		} catch (NoClassDefFoundError ncdfe) {
			UIUtilities.addError(MessageFormat.format(
					getBundleString("error.noClassDefFoundException"),
					task.getImplClass()));
			LOGGER.error(ncdfe.getMessage(), ncdfe);
			return false;
		} catch (Throwable t) {
			UIUtilities.addError(t.getMessage());
			LOGGER.error(t.getMessage(), t);
			return false;
		}

		// Make sure the class extends com.evtenia.ga.projects.Task
		if (!Task.class.isAssignableFrom(c)) {
			UIUtilities.addError(MessageFormat.format(
					getBundleString("error.invalidSuperClass"),
					task.getImplClass(), Task.class.getName()));
			return false;
		}

		// Make sure the class is not abstract and is public
		int modifiers = c.getModifiers();
		if (Modifier.isAbstract(modifiers)) {
			UIUtilities.addError(MessageFormat.format(
					getBundleString("error.abstractClass"),
					task.getImplClass()));
			return false;
		} else if (!Modifier.isPublic(modifiers)) {
			UIUtilities.addError(MessageFormat.format(
					getBundleString("error.publicClass"), task.getImplClass()));
			return false;
		}

		Constructor constructor = null;
		try {
			// The class needs a public constructor taking a TaskContainer, because that is the
			// only form invoked below to build a trial instance.
			constructor = c.getConstructor(new Class[] { TaskContainer.class });
		} catch (NoSuchMethodException nsme) {
			UIUtilities.addError(MessageFormat.format(
					getBundleString("error.invalidConstructor"),
					task.getImplClass()));
			LOGGER.error(nsme.getMessage(), nsme);
			return false;
		}

		// Make sure the class can be instantiated
		// First, create a module
		Project project = ProjectFactory.createProject();
		Module module = project.createModuleElement();
		project.addChild(module);

		Task task = null;
		try {
			// Any failure inside the task's constructor, including errors as well as exceptions,
			// is reported here rather than thrown to the page.
			task = (Task) constructor.newInstance(new Object[] { module });
		} catch (Throwable t) {
			UIUtilities.addError(MessageFormat.format(
					getBundleString("error.instantiationException"),
					this.task.getImplClass(), t));
			LOGGER.error(t.getMessage(), t);
			return false;
		}

		// The tag name, version and vendor checks all run even after one fails, so the user sees
		// every problem at once.
		boolean ret = true;
		String tagName = task.getTagName();
		String taskName = task.getLabel();
		String version = task.getVersion();
		String vendor = task.getVendor();
		if (!isValidTagName(tagName)) {
			UIUtilities.addError(MessageFormat.format(
					getBundleString("error.invalidTagName"), tagName,
					this.task.getImplClass(), MAX_TAG_LENGTH,
					REGEX_TAG_NAME));
			ret = false;
		}
		if (!isValidVersion(version)) {
			UIUtilities.addError(MessageFormat.format(
					getBundleString("error.invalidVersion"), version,
					MAX_VERSION_LENGTH, REGEX_VERSION));
			ret = false;
		}
		// The vendor has no pattern; it only has to be non-empty and at most MAX_VENDOR_LENGTH
		// characters.
		if (StringUtilities.isEmpty(vendor) || vendor.length() > MAX_VENDOR_LENGTH) {
			UIUtilities.addError(MessageFormat.format(
					getBundleString("error.invalidVendor"), vendor,
					MAX_VENDOR_LENGTH));
			ret = false;
		}

		// The values are copied into the form's task even when validation fails, so the page still
		// shows what the class reported.
		this.task.setTagName(tagName);
		this.task.setVersion(version);
		this.task.setTaskName(taskName);
		this.task.setVendor(vendor);

		return ret;
	}

	/**
	 * Make sure the tag name is valid
	 * 
	 * @param tagName
	 *            the tag name
	 * @return true if the tagName is valid, false otherwise
	 */
	private static boolean isValidTagName(String tagName) {
		// A null tag name fails here instead of throwing from the length check.
		if (tagName == null) {
			return false;
		}

		// The length is checked before the regex; the pattern on its own has no upper bound.
		if (tagName.length() > MAX_TAG_LENGTH) {
			return false;
		}

		// matches() needs the whole string to fit, so "abc:task" passes while "abc:task x" and
		// "abc" fail.
		return tagName.matches(REGEX_TAG_NAME);
	}

	/**
	 * Make sure the version is valid
	 * 
	 * @param version
	 *            the version
	 * @return true if the version is valid, false otherwise
	 */
	private static boolean isValidVersion(String version) {
		if (version == null) {
			return false;
		}

		if (version.length() > MAX_VERSION_LENGTH) {
			return false;
		}

		// Two dot-separated integers are required, for example "1.0" or "12.34"; "1" and "1.2.3"
		// are rejected.
		return version.matches(REGEX_VERSION);
	}

	/**
	 * Completes the installation of a custom task
	 * 
	 * @return the next view to be displayed
	 */
	public String install() {
		// Installed tasks are always flagged custom and of type GENERAL, whatever the class
		// declared.
		task.setCustomTask(true);
		task.setCreatedBy(AdminClientUIUtilities.getCurrentUser());
		task.setType(TaskType.GENERAL);
		try {
			ProjectAPI.insert(AdminClientUIUtilities.getAdminUserSession(),
					task);
			UIUtilities.addInfo(MessageFormat.format(
					getBundleString("info.install"), task.getTaskName()));
			// The registry is refreshed only after the insert succeeds, so a failed insert leaves
			// the loaded task set unchanged.
			TaskRegistryFactory.getTaskRegistry(TaskRegistryFactory.Type.RDBMS)
					.refresh();
			FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
			return "listCustomTasks";
		} catch (DataIntegrityException ex) {
			UIUtilities.addError(getBundleString("error.dataIntegrityException"));
			return null;
		} catch (Throwable t) {
			UIUtilities.addError(t);
			LOGGER.error(t.getMessage(), t);
			return null;
		}
	}

	/**
	 * Updates a custom task in the database
	 * 
	 * @return the next view
	 */
	public String update() {
		// The type is set to GENERAL again on update, so an edit cannot change a custom task's
		// type.
		task.setModifiedBy(AdminClientUIUtilities.getCurrentUser());
		task.setType(TaskType.GENERAL);
		try {
			ProjectAPI.update(AdminClientUIUtilities.getAdminUserSession(),
					task);
			UIUtilities.addInfo(MessageFormat.format(
					getBundleString("info.update"), task.getTaskName()));
			TaskRegistryFactory.getTaskRegistry(TaskRegistryFactory.Type.RDBMS)
					.refresh();
			FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
			return "listCustomTasks";
		} catch (DataIntegrityException ex) {
			UIUtilities.addError(getBundleString("error.dataIntegrityException"));
			return null;
		} catch (Throwable t) {
			UIUtilities.addError(t);
			LOGGER.error(t.getMessage(), t);
			return null;
		}
	}

	/**
	 * Returns the directory where the lib jars are to be placed
	 * 
	 * @return the lib location
	 */
	public File getLibLocation() {
		// This resolves to GOANYWHERE_HOME/userdata/lib.
		return new File(SystemInfo.GOANYWHERE_HOME, "userdata"
				+ File.separator + "lib");
	}

	/**
	 * Returns the product name
	 * 
	 * @return the product name
	 */
	public String getProductName() {
		return "GoAnywhere";
	}

	/**
	 * Returns the date the tasks was created. This date is formatted according
	 * to the locale
	 * 
	 * @return the formatted createdOn date
	 */
	public String getFormattedCreatedOnDate() {
		return UIFormatter.formatTimestamp(DPASettings.getCurrentSettings()
				.getLocale(), task.getCreatedOn());
	}

	/**
	 * Returns the date the tasks was modified. This date is formatted according
	 * to the locale
	 * 
	 * @return the formatted modifiedOn date
	 */
	public String getFormattedModifiedOnDate() {
		return UIFormatter.formatTimestamp(DPASettings.getCurrentSettings()
				.getLocale(), task.getModifiedOn());
	}

	/**
	 * Gets a string from the bundle file
	 * 
	 * @param key
	 *            the string key
	 * @return the string
	 */
	private static String getBundleString(final String key) {
		// The bundle is looked up on each call with the current user's language, so messages
		// follow that user's choice.
		ResourceBundle bundle = ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.customtask.CustomTasks",
				AdminClientUIUtilities.getCurrentLanguage());
		return bundle.getString(key);
	}

}
