package com.evtenia.ga.core.project;

import com.evtenia.ga.data.db.project.TaskVO;
import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.TaskContainer;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Palette visibility for an agent with the advanced feature set: every built-in task whose
 * implementation says it can run on an agent (Task.isAgentComponent), and the project structure
 * components of a normal project. Custom tasks, outdated tasks, cloud connectors and the
 * service-only components (inputs, outputs, actions) are not offered.
 */
public class AdvancedAgentTaskVisibility implements TaskVisibility
{
	private static final Logger LOGGER = LoggerFactory.getLogger(AdvancedAgentTaskVisibility.class);

	/**
	 * Agent capability by task id; a task's implementation does not change while the server runs.
	 */
	private static final Map<Integer, Boolean> AGENT_TASKS = new ConcurrentHashMap<Integer, Boolean>();

	private final StandardAgentTaskVisibility standard = new StandardAgentTaskVisibility();

	@Override
	public String getType()
	{
		return "advancedagent";
	}

	/**
	 * Everything the standard agent offers, and every other task whose implementation runs on an
	 * agent. Unknown ids are hidden.
	 */
	@Override
	public boolean isTaskVisible(int taskId)
	{
		if (standard.isTaskVisible(taskId))
			return true;
		// Two threads may both miss and compute the same task. Both store the same answer, so the
		// later put only overwrites an equal value.
		Boolean agent = AGENT_TASKS.get(taskId);
		if (agent == null)
		{
			// A task TaskCache cannot find comes back null, which gives false. That answer is
			// cached too, so the lookup is not repeated.
			agent = Boolean.valueOf(isAgentTask(TaskCache.getInstance().getTask(taskId)));
			AGENT_TASKS.put(taskId, agent);
		}
		return agent.booleanValue();
	}

	@Override
	public boolean isCustomTasksVisible()
	{
		return false;
	}

	@Override
	public boolean isOutdatedTasksVisible()
	{
		return false;
	}

	@Override
	public boolean isComponentVisible(String tagName)
	{
		// The same structure components as a normal project; the inputs, outputs and actions only
		// services (add-ons, cloud connectors) have are hidden.
		switch (tagName)
		{
			case "tfInputVar":
			case "taInputVar":
			case "pInputVar":
			case "fInputVar":
			case "bInputVar":
			case "lInputVar":
			case "outputVar":
			case "action":
			case "forEachFilePartLoop":
				return false;
			default:
				return true;
		}
	}

	@Override
	public boolean isCloudConnectorsVisible()
	{
		return false;
	}

	@Override
	public boolean isService()
	{
		return false;
	}

	/**
	 * Builds the task (without a parent) and asks it; a custom, deprecated or unloadable task is
	 * not offered.
	 */
	private static boolean isAgentTask(TaskVO task)
	{
		if (task == null || task.isCustomTask() || task.isDeprecated() || task.getImplClass() == null)
			return false;
		try
		{
			// Class.forName also runs the class's static initialisation. A failure there is caught
			// below and the task is hidden.
			Class<?> type = Class.forName(task.getImplClass());
			Constructor<?> constructor = type.getConstructor(TaskContainer.class);
			// The cast passes one null argument. A bare null would be taken as the whole varargs
			// array, and the call would fail with the wrong number of arguments.
			Object instance = constructor.newInstance((Object) null);
			// An instance that is not a ProjectComponent is not offered.
			return instance instanceof ProjectComponent && ((ProjectComponent) instance).isAgentComponent();
		}
		catch (ReflectiveOperationException | RuntimeException | LinkageError e)
		{
			// Logged at debug level because hidden tasks are expected here. The false result is
			// then cached by the caller.
			LOGGER.debug("Task {} ({}) cannot be checked for agent use: {}", task.getTaskId(), task.getImplClass(), e.getMessage());
			return false;
		}
	}
}
