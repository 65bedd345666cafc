package com.evtenia.ga.core.project;

import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.TaskCategoryVO;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.project.ExpressionVO;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.data.db.project.TaskType;
import com.evtenia.ga.data.db.project.TaskVO;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.ui.admin.projects.designer.Component;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Locale;

/**
 * Static entry points for project, task and expression operations.
 */
public class ProjectAPI
{
	
	/**
	 * Used to get all the projects associated with a particular category.
	 * 
	 * @param categoryVO - CategoryVO associated with projects you are looking for
	 * @return List - list of projects
	 */
	public static List<ProjectVO> getProjects(CategoryVO categoryVO) throws DAOException {
		
		return ProjectController.getProjects(categoryVO);
	}
	
	/**
	 * Used to get all the projects associated with a particular category path.
	 * 
	 * @param categoryVO - CategoryVO associated with projects you are looking for
	 * @param filter - project name you are looking for
	 * @param sortColumn - the column the projects are sorted by
	 * @param sortDirection - the sort direction
	 * @return List - list of projects
	 */
	public static List<ProjectVO> getProjects(CategoryVO categoryVO, String filter, String sortColumn, String sortDirection) 
			throws DAOException {
		
		return ProjectController.getProjects(categoryVO, filter, sortColumn, sortDirection);
	}
	
	/**
	 * Used to insert a new project
	 * 
	 * @param sess - the UserSession object
	 * @param projVO - the project to insert
	 * @param project - the project
	 * @param saveProjectFile - passed on to the controller
	 * @return the id of the project that was inserted
	 * 
	 * @throws DAOException - error inserting the project
	 * @throws BasicValidationException - validation failed
	 */
	public static int insert(UserSession sess, ProjectVO projVO, Project project, 
			boolean saveProjectFile) throws DAOException, BasicValidationException {
		
		return ProjectController.insert(sess, projVO, project, saveProjectFile);
	}
	
	/**
	 * Deletes the project from the database.
	 *
	 * @param sess - the UserSession object
	 * @param vo - the details of the project to delete
	 * @param folder - the project folder
	 *
	 * @throws DAOException -- Error deleting the project
	 * 
	 * @return int - the delete return code
	 */
	public static int delete(UserSession sess, ProjectVO vo, File folder) throws DAOException,
			BasicValidationException, IOException {
		
		// This overload keeps the check that nothing references the project.
		return ProjectController.delete(sess, vo, folder, false);
	}
	
	/**
	 * Deletes the project from the database and, for a local project, its file
	 *
	 * @param sess - the UserSession object
	 * @param vo - the details
	 * @param folder - the project folder where file is to be deleted from
	 * @param ignoreProjectReferences - true to skip the check that no scheduled job, monitor, trigger or secure form references the project
	 *
	 * @throws DAOException -- Error deleting the project
	 * 
	 * @return - the delete return code
	 */
	public static int delete(UserSession sess, ProjectVO vo, File folder, boolean ignoreProjectReferences) 
			throws DAOException, BasicValidationException, IOException {
		
		// IOException comes from removing a local project's file, which happens whatever the
		// flag is.
		return ProjectController.delete(sess, vo, folder, ignoreProjectReferences);
	}
	
	/**
	 * Updates an existing project in the database
	 *
	 * @param sess - the UserSession object
	 * @param vo - the parametric details of the project to update
	 * @param project the project
	 * @param updateXml boolean - passed on to the controller
	 */
	public static void update(UserSession sess, ProjectVO vo, Project project, 
			boolean updateXml) throws DAOException {
		
		ProjectController.update(sess, vo, project, updateXml);
	}
	
	/**
	 * Update the last run information fields in the Project table.
	 *
	 * @param sess the UserSession object
	 * @param projectId of project that was executed
	 * @param name user name of the last run of project
	 * @param date timestamp of last execution date
	 *
	 * @throws DAOException problem updating project information after run
	 */
	public static void updateLastRunInfo(UserSession sess, int projectId,
			String name, Timestamp date) throws DAOException {
		
		ProjectController.updateLastRunInfo(sess, projectId, name, date);
	}
	
	/**
	 * Returns a new project details based on the project ID. 
	 * 
	 * @param projectVO - the details of the project used for retrieving the details
	 * @return ProjectVO - includes the details and the encoded project
	 *
	 * @throws DAOException - problem getting the project data
	 */
	public static ProjectVO getDetails(ProjectVO projectVO)
			throws DAOException {
		
		return ProjectController.getDetails(projectVO);
	}
	
	/**
	 * Returns a new project details based on the project name and category ID. 
	 * 
	 * @param sess - the UserSession object
	 * @param projectName - the name of the project
	 * @param categoryId - the ID of the category holding the project
	 * @return ProjectVO - includes the details and the encoded project
	 *
	 * @throws DAOException - problem getting the project data
	 */
	public static ProjectVO getDetails(UserSession sess, String projectName, int categoryId)
			throws DAOException {
		
		// Always passes useCache false; the four-argument overload lets the caller
		// choose.
		return ProjectController.getDetails(sess, projectName, categoryId, false);
	}
	
	/**
	 * Returns a new project details based on the project name and category ID. 
	 * 
	 * @param name - the name of the project
	 * @param categoryId - the ID of the category holding the project
	 * @return ProjectVO - includes the details and the encoded project
	 *
	 * @throws DAOException - problem getting the project data
	 */
	public static ProjectVO getDetails(String name, int categoryId)
			throws DAOException {
		
		return ProjectController.getDetails(name, categoryId);
	}

	/**
	 * Returns the details of the project.
	 * 
	 * @param sess - the UserSession object
	 * @param projectName - the name of the project
	 * @param categoryId - the ID of the category holding the project
	 * @param useCache boolean - passed on to the controller
	 * @return ProjectVO - includes the details and the encoded project
	 *
	 * @throws DAOException problem getting the project data
	 */
	public static ProjectVO getDetails(UserSession sess, String projectName, 
			int categoryId, boolean useCache) throws DAOException {
		
		return ProjectController.getDetails(sess, projectName, categoryId, useCache);
	}
	
	/**
	 * Returns whether or not the specified project already exists in the
	 * database.
	 *
	 * @param sess - the UserSession object
	 * @param projectName - the name of the project to check
	 * @param parentId - the ID of the parent folder for the project to check
	 *
	 * @return boolean - true if the project exists, otherwise false
	 *
	 * @throws DAOException - problem querying for the project
	 */
	public static boolean doesProjectExist(UserSession sess, String projectName,
			int parentId) throws DAOException {
		
		return ProjectController.doesProjectExist(sess, projectName, parentId);
	}
	
	/**
	 * Used to get the number of projects associated with a particular category.
	 * 
	 * @param sess - the UserSession object
	 * @param cat - the category whose projects are to be counted
	 * @param cumulative boolean - true to count the total projects in the category
	 * and all of its subcategories. False to only count the projects directly inside the
	 * category itself.
	 * @return int - the number of projects
	 */
	public static int getProjectCount(UserSession sess, CategoryVO cat, 
			boolean cumulative) throws DAOException {
		
		return ProjectController.getProjectCount(sess, cat, cumulative);
	}
	
	/**
	 * Searches for jobs that match the given request's criteria.
	 *
	 * @param sess the UserSession object
	 * @param request the search parameters
	 *
	 * @return execution history results matching search criteria
	 *
	 * @throws DAOException Problem with input parameters
	 */
	public static ProjectExecutionHistoryResults search(UserSession sess,
			ProjectExecutionHistoryRequest request) throws DAOException {
		
		return ProjectController.search(sess, request);
	}
	
	/**
	 * Return all tasks.
	 *
	 * @param sess the UserSession object
	 *
	 * @return List -- list of tasks
	 *
	 * @throws DAOException problem getting the tasks
	 */
	public static List<TaskVO> getTasks(UserSession sess) throws DAOException {
		
		return TaskController.getTasks(sess);
	}
	
	/**
	 * Insert the specified task.
	 * 
	 * @param sess - the UserSession object
	 * @param task - the TaskVO to insert
	 *
	 * @throws DAOException - problem adding the task
	 */
	public static void insert(UserSession sess, TaskVO task) throws DAOException {
		
		TaskController.insert(sess, task);
	}
	
	/**
	 * Delete the specified task.
	 * 
	 * @param sess - the UserSession object
	 * @param task - the TaskVO to delete
	 *
	 * @throws DAOException - problem deleting the task
	 */
	public static void delete(UserSession sess, TaskVO task) throws DAOException {
		
		TaskController.delete(sess, task);
	}
	

	/**
	 * Update the specified task.
	 * 
	 * @param sess - the UserSession object
	 * @param task - the TaskVO to update
	 *
	 * @throws DAOException - problem updating the task
	 */
	public static void update(UserSession sess, TaskVO task) throws DAOException {
		
		TaskController.update(sess, task);
	}
	
	/**
	 * Return all categories.
	 * 
	 * @return List
	 */
	public static List<TaskCategoryVO> getCategories() {
		
        // Served from the TaskCategories singleton without a database call, hence no DAOException.
        return TaskCategories.getInstance().getCategories();
	}
	
	/**
	 * Return the components for the specified category.
	 * 
	 * @param category - the category
	 * @param visibility An interface which hides the task visibility and components in the palette and viewmodel
	 * @param locale - the current locale
	 * 
	 * @return List
	 */
	public static List<Component> getComponents(TaskCategoryVO category,
			TaskVisibility visibility, Locale locale) {
		
		// The visibility object decides which tasks and components appear, so the same category
		// yields different lists for MFT, add-on and cloud connector designs.
		return TaskController.getComponents(category, visibility, locale);
	}
	
	/**
	 * Return any sub components associated with a task, if any.
	 * 
	 * @param id - the task id to return components for
	 * @return List
	 */
	public static List<Component> getSubComponents(int id) {
		
		// Never null: ids with no registered children yield an empty list.
		return Components.getInstance().getSubComponents(id);
	}
	
	/**
	 * Returns true if this task has sub components.
	 * 
	 * @param id - the id to check
	 * @return boolean - true if task has at least one sub component
	 */
	public static boolean hasSubElements(int id) {
		
		// True exactly when a children list is registered for the id.
		return Components.getInstance().hasSubComponents(id);
	}
	
	/**
	 * Returns all custom tasks.
	 * 
	 * @param sess - the UserSession object
	 * @return List - list of TaskVO
	 */
	public static List<TaskVO> getCustomTasks(UserSession sess) throws DAOException {
		
		return TaskController.getCustomTasks(sess);
	}
	
	/**
	 * Returns expressions.
	 * 
	 * @param sess - the UserSession
	 * @param filter - the filter to exclude returned results
	 * @return List - list of ExpressionVO
	 * @throws DAOException - error getting the expressions
	 */
	public static List<ExpressionVO> getExpressions(UserSession sess, String filter)
			throws DAOException {
		
		return ExpressionController.getExpressions(sess, filter);
	}
	
	/**
	 * Returns the expression with the given ID.
	 * 
	 * @param sess - the UserSession
	 * @param exprId - the expression ID
	 * @return ExpressionVO
	 * @throws DAOException - error getting the expression
	 */
	public static ExpressionVO getExpression(UserSession sess, int exprId)
			throws DAOException {
		
		return ExpressionController.getExpression(sess, exprId);
	}
	
	/**
	 * Return tasks of specified type.
	 * @param type the task type
	 * @return list of tasks
	 * @throws DAOException problem with input parameters
	 */
	public static List<TaskVO> getTasks(TaskType type) throws DAOException {
		
		return TaskController.getTasks(type);
	}
	
	/**
	 * Saves the project xml
	 * 
	 * @param sess the session
	 * @param id the project id
	 * @param project the project object
	 */
	public static void saveProjectXML(UserSession sess, int id, Project project) 
			throws DAOException {
		
		ProjectController.saveProjectXML(sess, id, project);
	}
	
	/**
	 * Gets the string of the project XML for the given project id.
	 * 
	 * @param projectId the project id
	 * @return string of XML
	 */
	public static String getProjectXML(int projectId) {
		
		// Loads by id; no file is given, and the false flag goes with that.
		return ProjectController.getProjectXML(projectId, null, false);
	}
	
	/**
	 * Gets the string of the project XML from the given project file.
	 *  
	 * @param file the project file
	 * @return string of XML
	 */
	public static String getProjectXML(File file) {
		
		// The -1 id stands for no project id, so the XML comes from the given file; the true flag
		// goes with that file source.
		return ProjectController.getProjectXML(-1, file, true);
	}

}
