package com.evtenia.ga.ui.admin.customtask;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.data.db.project.TaskVO;
import com.evtenia.ga.projects.TaskRegistryFactory;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Object used to back the List Custom Tasks View
 */
public class ListCustomTasksForm implements Serializable {

	/**
	 * Serial Version ID
	 */
	private static final long serialVersionUID = 8055143467404869024L;

	/**
	 * The Logger instance
	 */
	private static final Logger LOGGER = LoggerFactory
			.getLogger(ListCustomTasksForm.class);

	/** the list of custom tasks */
	private List<TaskVO> customTasks = null;

	/** the selected custom task */
	private TaskVO selectedTask = null;

	/**
	 * Creates an instance
	 */
	public ListCustomTasksForm() {
	}

	/**
	 * Returns the list of custom tasks
	 * 
	 * @return the customTasks
	 */
	public List<TaskVO> getCustomTasks() {
		// The list loads lazily on first access and stays cached until uninstallTask() clears it.
		if (customTasks == null) {
			loadTasks();
		}
		return customTasks;
	}

	/**
	 * Loads the custom tasks
	 */
	private void loadTasks() {
		try {
			// If the DAO fails, customTasks stays null, so the next access tries again.
			customTasks = ProjectAPI
					.getCustomTasks(AdminClientUIUtilities.getAdminUserSession());
		} catch (DAOException daoException) {
			UIUtilities.addError(MessageFormat
					.format(CommonAdminMessages
							.getUIString("error.unexpected",
									AdminClientUIUtilities.getCurrentLanguage()),
							daoException.getMessage()));
			LOGGER.error(daoException.getMessage(), daoException);
		}
	}

	/**
	 * Invoked when a row on the table is clicked
	 * 
	 * @param event
	 *            the ActionEvent instance
	 */
	public void rowClicked(ActionEvent event) {
		// The selected row is kept on this form and used by the edit, view and uninstall actions
		// that follow.
		selectedTask = (TaskVO) TableUtilities.getSelectedRowObject(event);
	}

	/**
	 * The edit task command will go to the edit page
	 * 
	 * @return the next view
	 */
	public String editTask() {
		// A new CustomTaskForm is handed to the next view as a request attribute under
		// "customTaskForm", sharing the selected TaskVO rather than a copy.
		CustomTaskForm form = new CustomTaskForm();
		form.setTask(selectedTask);
		UIUtilities.getRequest().setAttribute("customTaskForm", form);
		return "editCustomTask";
	}

	/**
	 * Invoked when viewing the task details
	 * 
	 * @return the next view
	 */
	public String viewTask() {
		CustomTaskForm form = new CustomTaskForm();
		form.setTask(selectedTask);
		UIUtilities.getRequest().setAttribute("customTaskForm", form);
		return "viewCustomTask";
	}

	/**
	 * Uninstalls the task
	 */
	public void uninstallTask() {
		// The permission is checked again on the server, so uninstall is refused even if the
		// action is called without the button being shown; a null selection is refused too.
		if (isUninstallCustomTasksAllowed(selectedTask) == false) {
			UIUtilities.addError(CommonAdminMessages.getUIString(
					"error.unauthorized",
					AdminClientUIUtilities.getCurrentLanguage()));
			return;
		}

		try {
			ProjectAPI.delete(AdminClientUIUtilities.getAdminUserSession(),
					selectedTask);
			UIUtilities.addInfo(MessageFormat.format(
					getBundleString("info.uninstall"),
					selectedTask.getTaskName()));
			// The registry refresh comes after the delete, so an uninstalled task is no longer
			// offered once the delete succeeds.
			TaskRegistryFactory.getTaskRegistry(TaskRegistryFactory.Type.RDBMS)
					.refresh();

			// cause the task list to be reloaded
			customTasks = null;
		} catch (Throwable t) {
			UIUtilities.addError(MessageFormat.format(
					CommonAdminMessages.getUIString("error.unexpected",
							AdminClientUIUtilities.getCurrentLanguage()),
					t.getMessage()));
			LOGGER.error(t.getMessage(), t);
		}
	}

	/**
	 * Returns the selected task
	 * 
	 * @return the selectedTask
	 */
	public TaskVO getSelectedTask() {
		return selectedTask;
	}

	/**
	 * Returns a string from the bundle
	 * 
	 * @param key
	 *            the key
	 * @return the string
	 */
	private static String getBundleString(final String key) {
		ResourceBundle bundle = ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.customtask.CustomTasks",
				AdminClientUIUtilities.getCurrentLanguage());
		return bundle.getString(key);
	}

	/**
	 * Returns true if the more actions flyout should render. This method
	 * determines if the user has any actions on the task
	 * 
	 * @param task
	 *            the task
	 * 
	 * @return true if the more actions fly out should render
	 */
	public boolean isMoreActionsRendered(TaskVO task) {
		// The flyout shows if the user has at least one of view, edit or uninstall; with a null
		// task it never shows.
		if (task != null) {
			return isViewCustomTasksAllowed(task)
					|| isEditCustomTasksAllowed(task)
					|| isUninstallCustomTasksAllowed(task);
		} else {
			return false;
		}
	}

	/**
	 * Indicates if the current user has the ability to install custom tasks
	 * 
	 * @return true if the current user has the ability
	 */
	public boolean isInstallCustomTasksAllowed() {
		return AdminClientUIUtilities
				.doesUserHaveAction(IAMAction.CUSTOMTASKS_INSTALL);
	}

	/**
	 * Indicates if the current user has the ability to view custom tasks
	 * 
	 * @param task
	 * @return true if the current user has the ability
	 */
	public boolean isViewCustomTasksAllowed(TaskVO task) {
		// The task is only tested for null; the permission is checked per user, not per task.
		if (task != null) {
			return AdminClientUIUtilities
					.doesUserHaveAction(IAMAction.CUSTOMTASKS_VIEW);
		} else {
			return false;
		}
	}

	/**
	 * Indicates if the current user has the ability to edit custom tasks
	 * 
	 * @param task
	 * @return true if the current user has the ability
	 */
	public boolean isEditCustomTasksAllowed(TaskVO task) {
		if (task != null) {
			return AdminClientUIUtilities
					.doesUserHaveAction(IAMAction.CUSTOMTASKS_EDIT);
		} else {
			return false;
		}
	}

	/**
	 * Indicates if the current user has the ability to uninstall custom tasks
	 * 
	 * @param task
	 * @return true if the current user has the ability
	 */
	public boolean isUninstallCustomTasksAllowed(TaskVO task) {
		if (task != null) {
			return AdminClientUIUtilities
					.doesUserHaveAction(IAMAction.CUSTOMTASKS_UNINSTALL);
		} else {
			return false;
		}
	}

}
