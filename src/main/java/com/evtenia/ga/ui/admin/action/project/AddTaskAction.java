package com.evtenia.ga.ui.admin.action.project;

import com.evtenia.ga.core.taskregistry.TaskRegistryException;
import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.ProjectUIUtilities;
import com.evtenia.ga.projects.Task;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.projects.TaskRegistryFactory;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.projects.designer.TaskLocation;
import com.evtenia.ga.ui.core.UIUtilities;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

/**
 * An Action class to add a Task.
 * 
 */
public class AddTaskAction extends AbstractAdminClientProjectAction {

	// The simple taskName of the Task to add.
	private String tag = null;
	
	// The ProjectComponent to which the Task is added to.
	private ProjectComponent comp = null;
	
	// The location where the Task is added.
	private TaskLocation addTaskLocation = null;
	
	// If true, then the Project Outline tree needs to be cleared before the new 
	// Task is added.
	private boolean clearProjectOutline = false;
	
	/**
	 * Constructs an Action object for adding the given Task.
	 * 
	 * @param tag
	 * 				the tag of the Task to add.
	 * @param comp
	 * 				the ProjectComponent to add the Task to.
	 * @param addTaskLocation
	 * 				the location where the Task is to be added.
	 * @param clearProjectOutline
	 * 				if true, then the Project Outline needs to be cleared before the 
	 * 				new Task is added.
	 */
	public AddTaskAction(String tag, 
						 ProjectComponent comp, 
						 TaskLocation addTaskLocation, 
						 boolean clearProjectOutline) {
		this.tag = tag;
		this.comp = comp;
		this.addTaskLocation = addTaskLocation;
		this.clearProjectOutline = clearProjectOutline;
	}
	
	@Override
	protected AddTaskResponse execute() {
		// The response object is created by loadResponse, which replaces it with an
		// AddTaskResponse, so this cast depends on that override.
		AddTaskResponse response = (AddTaskResponse)this.response;
		Class<?> taskClass = null;
		String className = null;
		try {
			className = TaskRegistryFactory.getTaskRegistry(TaskRegistryFactory.Type.RDBMS)
						.getImplClass(tag);
			if (className!=null) {
				taskClass = Class.forName(className);
				// Tasks are created through a constructor that takes the parent 
				// container as its only argument.
				Constructor<?> contructor = taskClass.getConstructor(TaskContainer.class);
				Task task = null;
				// For INTO the component itself must be a TaskContainer; for BEFORE or AFTER its
				// parent must be one, otherwise the cast throws and the generic catch reports it.
				if (addTaskLocation==TaskLocation.INTO) {
					TaskContainer parent = (TaskContainer)comp;
					task = (Task)contructor.newInstance(parent);
					parent.addChild(task);
				} else {
					TaskContainer parent = ((TaskContainer)comp.getParent());
					task = (Task)contructor.newInstance(parent);
					if (addTaskLocation==TaskLocation.BEFORE) {
						// Inserting at the component's own index shifts it right by one, so the
						// new task lands directly before it; an index of 2 puts the task at 2 and
						// the component at 3.
						parent.addChild(parent.indexOf(comp), task);
					} else {
						// One past the component's index puts the task right after it; at the end
						// of the list this equals the child count and appends.
						parent.addChild(parent.indexOf(comp)+1, task);
					}
				}
				// componentCreated runs only after the task is attached to its parent, so it
				// already sees its final position in the tree.
				task.componentCreated(AdminClientUIUtilities.isAgentMode());
				response.setTask(task);
				ProjectUIUtilities.prepareForEditing(task, false, clearProjectOutline, false);
				// Success is set only at the end of the happy path; every failure branch leaves
				// the response unsuccessful and reports through UIUtilities instead.
				response.setSuccessful(true);
			} else {
				UIUtilities.addError(MessageFormat.format(
					getBundleString("addTask.error.taskNotFound"), //$NON-NLS-1$
					tag));
			}
		} catch (ClassNotFoundException e) {
			LOGGER.error(e.getMessage(), e);
    		UIUtilities.addError(MessageFormat.format(
    				getBundleString("addTask.error.taskClassNotFound"), //$NON-NLS-1$
    				tag,
    				className));
    	} catch (InvocationTargetException e) {
    		// Reflection wraps exceptions thrown inside the task constructor, so the cause's
    		// message is shown to the user when there is one.
    		Throwable throwable = e.getCause();
    		String msg = null;
    		if (throwable!=null) {
    			msg = throwable.getMessage();
    		} else {
    			msg = e.getMessage();
    		}
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(msg);
    	} catch (NoSuchMethodException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		} catch (TaskRegistryException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}
		
		return response;
	}
	
	@Override
	public void loadResponse() {
		response = new AddTaskResponse();
	}

}
