package com.evtenia.ga.ui.admin.action.project;

import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.category.CategoryVariableVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.ProjectTemplate;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.admin.projects.designer.TaskLocation;

import java.util.List;

import org.primefaces.model.UploadedFile;

/**
 * This class is a 'Facade' class for user actions on the 'Project Manager' console.
 *
 */
public class AdminClientProjectActions {
	
	/**
	 * Runs a <code>DeleteCategory</code> action for the given <code>CategoryVO</code> 
	 * object and returns an <code>AdminClientResponse</code> object. 
	 * <p>
	 * The returned <code>AdminClientResponse</code> object may be used to get any 
	 * error/info/warning messages generated from executing the action. 
	 * 
	 * @param vo
	 * 			the CategoryVO object representing the category to delete.
	 * @return
	 * 			the AdminClientResponse object that may be used to get any 
	 * 			error/info/warning messages generated from executing the action.
	 */
	public static AdminClientResponse deleteCategory(CategoryVO vo) {
		// The action runs synchronously here; its response carries any messages added during
		// execution.
		DeleteCategoryAction action = new DeleteCategoryAction(vo);
		AdminClientResponse response = action.execute();
		
		return response;
	}
	
	/**
	 * Runs a <code>SaveCategoryAction</code> action using the given information and 
	 * returns a <code>SaveCategoryActionResponse</code> object. 
	 * <p>
	 * The returned object may be used to get any error/info/warning messages 
	 * generated from executing the action. 
	 * 
	 * @param categoryId
	 *              the id of the category to save.
	 * @param categoryName
	 * 				the name of the category.
	 * @param description
	 *            the description of the category.
	 * @param location
	 *            the parent location path of the category in the Category Tree.
	 * @param parentId
	 * 		      the id of the parent category.
	 * @param variables
	 * 			the CategoryVariableVO list.
	 * @param domain
	 * 			the DomainVO object.
	 * @return 
	 * 			the SaveCategoryActionResponse object that may be used to get any 
	 * 			error/info/warning messages, generated from executing the action.
	 */
	public static SaveCategoryActionResponse saveCategory(int categoryId,
			 										   String categoryName,
			 										   String description,
			 										   String location,
			 										   int parentId,
			 										   List<CategoryVariableVO> variables,
			 										   DomainVO domain) {
		SaveCategoryAction action = new SaveCategoryAction(categoryId, categoryName, description, 
			location, parentId, variables, domain);
		return action.execute();
	}


	/**
	 * Runs a CreateProjectAction for the given template, description, name and category id and
	 * returns its response; a null template or one with an empty name gives a blank project.
	 */
	public static AdminClientResponse createProject(ProjectTemplate template,
			 									 String description,
			 									 String name,
			 									 int categoryId) {
		CreateProjectAction action = new CreateProjectAction(template, description, name, 
			categoryId);
		return action.execute();
	}
	
	/**
	 * Runs a <code>ImportProjectsAction</code> action using the given parameters 
	 * and returns an <code>AdminClientResponse</code> object. 
	 * 
	 * @param fromZip
	 * 			is true, then the zip file needs to be extracted.
	 * @param pcImport
	 * 			if true, then the import is from the client desktop. Otherwise the 
	 * 			project file is on the server.
	 * @param projectFile
	 * 			the UploadFile for the imported project file.
	 * @param serverFile
	 * 			if 'pcImport' is false, then this must be the location of the 
	 * 			imported project file on the server.
	 * @param keepStructure
	 * 			if true, then the zip file has a folder structure.
	 * @param replaceProject
	 * 			if true, then any existing Projects bearing the same name as the 
	 * 			Project to import will be deleted.
	 * @param overWriteDescription
	 * 			if true, then any existing 'description' field of an imported 
	 * 			Project, is replaced by whatever given in the file being imported.
	 * @param overWriteVariables
	 * 			if true, then if any 'variable' attributes of the imported Project 
	 * 			match (i.e. the names are case insensitively equal) any Category 
	 * 			or Project variables, then they are removed from the imported Project.
	 * @param ignoreCompileErrors
	 * 			if true, then the Project is committed to the 'PROJECT' table even 
	 * 			if there are any compiler errors.
	 * @param targetDomain
	 *            domain to be assigned to the imported project
	 * @return
	 *      the AdminClientResponse object that may be used to get any 
	 * 		error/info/warning messages generated from executing the action.
	 */
	public static AdminClientResponse importProjects(boolean fromZip,
											   boolean pcImport,
											   UploadedFile projectFile,
											   String serverFile,
											   boolean keepStructure,
											   boolean replaceProject,
											   boolean overWriteDescription,
											   boolean overWriteVariables,
											   boolean ignoreCompileErrors,
											   String targetDomain) {
		// Arguments are passed through in the same order as the constructor parameters, so both
		// signatures must change together.
		ImportProjectsAction action = new ImportProjectsAction(fromZip, 
				pcImport,
				projectFile,
				serverFile,
				keepStructure,
				replaceProject,
				overWriteDescription,
				overWriteVariables,
				ignoreCompileErrors,
				targetDomain);
		return action.execute();
		
	}
	
	/**
	 * Runs a <code>AddTaskAction</code> action using the given parameters and 
	 * returns an <code>AddTaskResponse</code> object. 
	 * 
	 * @param tag
	 * 			the simple taskName of the Task to add.
	 * @param component
	 * 			the ProjectComponent to which the Task is added to.
	 * @param location
	 * 			the location where the Task is to be added.
	 * @param clearProjectOutline
	 * 			if true, then Project Outline tree will be cleared before the 
	 * 			new Task is added.
	 * @return
	 *      the AddTaskResponse object that may be used to get any 
	 * 		error/info/warning messages generated from executing the action.
	 */
	public static AddTaskResponse addTask(String tag, 
							 ProjectComponent component, 
							 TaskLocation location, 
							 boolean clearProjectOutline) {
		// Every facade method builds a new action for each call, so no state is shared between
		// requests.
		AddTaskAction action = new AddTaskAction(tag, component, location, 
			clearProjectOutline);
		AddTaskResponse response = action.execute();
		
		return response;
	}
	
}
