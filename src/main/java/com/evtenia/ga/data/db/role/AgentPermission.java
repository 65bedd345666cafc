/*
 * Holds four agent role flags and converts them between three forms: a bit mask of 1, 2, 4 and 8
 * through getPermissions and setPermissions, a list of IAM permission strings read by the list
 * constructor, and the object and action strings built by getObjectList and getActionList. The
 * list constructor sets id, name and description and then derives the flags from that list. The
 * flags start false, and the loaders only ever set them to true.
 */
package com.evtenia.ga.data.db.role;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.config.IAMObject;

import java.util.ArrayList;
import java.util.List;

public class AgentPermission {

	public AgentPermission() {
		super();
	}

	/**
	 * The permissions list must be non-null because loadActions calls contains on it.
	 */
	public AgentPermission(List<String> permissions, int id, String name, String description) {
		super();
		this.name = name;
		this.id = id;
		this.description = description;
		loadActions(permissions);
	}

	/**
	 * Each flag has its own power-of-two bit, so masks combine without collisions; for example,
	 * designer plus executor is 2+4=6, and all four flags give 15.
	 */
	private static final int RESOURCE_MANAGER = 1;
	private static final int PROJECT_DESIGNER = 2;
	private static final int PROJECT_EXECUTOR = 4;
	private static final int JOB_MANAGER = 8;

	private int id = 0;
	private String name = null;
	private String description = null;

	private boolean resourceManager = false;
	private boolean projectDesigner = false;
	private boolean projectExecutor = false;
	private boolean jobManager = false;

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the resourceManager
	 */
	public boolean isResourceManager() {
		return resourceManager;
	}

	/**
	 * @param resourceManager the resourceManager to set
	 */
	public void setResourceManager(boolean resourceManager) {
		this.resourceManager = resourceManager;
	}

	/**
	 * @return the projectDesigner
	 */
	public boolean isProjectDesigner() {
		return projectDesigner;
	}

	/**
	 * @param projectDesigner the projectDesigner to set
	 */
	public void setProjectDesigner(boolean projectDesigner) {
		this.projectDesigner = projectDesigner;
	}

	/**
	 * @return the projectExecutor
	 */
	public boolean isProjectExecutor() {
		return projectExecutor;
	}

	/**
	 * @param projectExecuter the projectExecutor to set
	 */
	public void setProjectExecutor(boolean projectExecuter) {
		this.projectExecutor = projectExecuter;
	}

	/**
	 * @return the jobManager
	 */
	public boolean isJobManager() {
		return jobManager;
	}

	/**
	 * @param jobManager the jobManager to set
	 */
	public void setJobManager(boolean jobManager) {
		this.jobManager = jobManager;
	}

	/**
	 * Every entry starts with prefix. The resource entry has the form RESOURCES:*, the projects
	 * entry has the form PROJECTS:*:*, and the other entries place "::" before "*".
	 */
	public List<String> getObjectList(String prefix) {
		List<String> list = new ArrayList<>();
		if (resourceManager)
			list.add(new StringBuilder().append(prefix).append(IAMObject.RESOURCES.toString()).append(":").append("*")
					.toString());

		// The category and project entries are added once when either flag is set, even when both
		// are set.
		if (projectDesigner || projectExecutor) {
			String cat = new StringBuilder().append(prefix).append(IAMObject.PROJECTCATEGORIES.toString()).append(":")
					.append(":").append("*").toString();
			String pro = new StringBuilder().append(prefix).append(IAMObject.PROJECTS.toString()).append(":").append("*")
					.append(":").append("*").toString();
			list.add(cat);
			list.add(pro);
		}

		if (projectDesigner || resourceManager) {
			String jdb = new StringBuilder().append(prefix).append(IAMObject.JDBCWIZARD.toString()).append(":").append(":")
					.append("*").toString();
			list.add(jdb);
		}

		if (projectExecutor) {
			// append(Object) uses the enum's toString, so this yields the same text as the
			// explicit toString calls above.
			String job = new StringBuilder().append(prefix).append(IAMObject.JOBS).append(":").append(":").append("*")
					.toString();
			list.add(job);
		}

		// When projectExecutor is also set, the JOBS entry appears twice, because the list is not
		// deduplicated.
		if (jobManager) {
			String jobs = new StringBuilder().append(prefix).append(IAMObject.JOBS).append(":").append(":").append("*")
					.toString();
			String sche = new StringBuilder().append(prefix).append(IAMObject.SCHEDULES).append(":").append(":").append("*")
					.toString();
			String moni = new StringBuilder().append(prefix).append(IAMObject.MONITORS).append(":").append(":").append("*")
					.toString();
			list.add(jobs);
			list.add(sche);
			list.add(moni);
		}
		return list;
	}

	/**
	 * Unlike getObjectList, no prefix is added here. Overlapping flags repeat entries:
	 * JDBCWIZARD_USE is added for both resource manager and designer, and the four JOBS actions
	 * for both executor and job manager.
	 */
	public List<String> getActionList() {
		List<String> list = new ArrayList<>();
		if (resourceManager) {
			String res = new StringBuilder(IAMObject.RESOURCES.toString()).append(":").append("*").toString();
			String jdb = IAMAction.JDBCWIZARD_USE.toString();
			list.add(res);
			list.add(jdb);
		}

		if (projectDesigner) {
			String edit = IAMAction.PROJECTS_EDIT.toString();
			String move = IAMAction.PROJECTS_MOVE.toString();
			String delete = IAMAction.PROJECTS_DELETE.toString();
			String view = IAMAction.PROJECTS_VIEW.toString();
			String export = IAMAction.PROJECTS_EXPORT.toString();
			String create = IAMAction.PROJECTS_CREATE.toString();

			String catcre = IAMAction.PROJECTCATEGORIES_CREATE.toString();
			String catedi = IAMAction.PROJECTCATEGORIES_EDIT.toString();
			String catdel = IAMAction.PROJECTCATEGORIES_DELETE.toString();
			String catlis = IAMAction.PROJECTCATEGORIES_LIST.toString();
			String catman = IAMAction.PROJECTCATEGORIES_MANAGE.toString();

			String jdb = IAMAction.JDBCWIZARD_USE.toString();

			list.add(edit);
			list.add(move);
			list.add(delete);
			list.add(view);
			list.add(export);
			list.add(create);
			list.add(catcre);
			list.add(catedi);
			list.add(catlis);
			list.add(catman);
			list.add(catdel);
			list.add(jdb);
		}

		if (projectExecutor) {
			String pview = IAMAction.PROJECTS_VIEW.toString();
			String pexec = IAMAction.PROJECTS_EXECUTE.toString();

			String cexec = IAMAction.PROJECTCATEGORIES_EXECUTE.toString();
			String clis = IAMAction.PROJECTCATEGORIES_LIST.toString();

			String jview = IAMAction.JOBS_VIEW.toString();
			String jman = IAMAction.JOBS_MANAGE.toString();
			String jexp = IAMAction.JOBS_EXPORT.toString();
			String jres = IAMAction.JOBS_JOBRESOLUTION.toString();

			list.add(pview);
			list.add(pexec);
			list.add(cexec);
			list.add(clis);
			list.add(jview);
			list.add(jman);
			list.add(jexp);
			list.add(jres);

		}

		if (jobManager) {
			String jview = IAMAction.JOBS_VIEW.toString();
			String jman = IAMAction.JOBS_MANAGE.toString();
			String jexp = IAMAction.JOBS_EXPORT.toString();
			String jres = IAMAction.JOBS_JOBRESOLUTION.toString();
			// For monitors and schedules, the job manager receives the all-actions string of the
			// object instead of single actions. The MONITORS string is also the marker that
			// loadActions checks for the job manager flag.
			String mon = IAMObject.MONITORS.getAllActionString();
			String sch = IAMObject.SCHEDULES.getAllActionString();
			String jall = IAMAction.JOBS_MANAGEALLJOBS.toString();
			list.add(jview);
			list.add(jman);
			list.add(jexp);
			list.add(jres);
			list.add(mon);
			list.add(sch);
			list.add(jall);
		}

		return list;
	}

	/**
	 * Each flag adds a distinct bit, so the sum equals a bitwise OR; for example, designer plus
	 * job manager gives 2+8=10.
	 */
	public int getPermissions() {
		int result = 0;
		if (jobManager)
			result += JOB_MANAGER;
		if (projectDesigner)
			result += PROJECT_DESIGNER;
		if (projectExecutor)
			result += PROJECT_EXECUTOR;
		if (resourceManager)
			result += RESOURCE_MANAGER;
		return result;
	}

	/**
	 * Only sets flags and never clears them, so the result is a union with the current state; for
	 * example, 10 sets jobManager and projectDesigner, and 0 changes nothing.
	 */
	public void setPermissions(int value) {
		if ((JOB_MANAGER & value) > 0)
			jobManager = true;
		if ((RESOURCE_MANAGER & value) > 0)
			resourceManager = true;
		if ((PROJECT_DESIGNER & value) > 0)
			projectDesigner = true;
		if ((PROJECT_EXECUTOR & value) > 0)
			projectExecutor = true;
	}

	/**
	 * One marker per flag. The designer, executor and job manager markers are all produced by
	 * getActionList, so a list from that method restores those three flags.
	 */
	private void loadActions(List<String> list) {
		if (list.contains(IAMObject.RESOURCES.getAllActionString()))
			this.resourceManager = true;
		if (list.contains(IAMAction.PROJECTS_CREATE.toString()))
			this.projectDesigner = true;
		if (list.contains(IAMObject.MONITORS.getAllActionString()))
			this.jobManager = true;
		if (list.contains(IAMAction.PROJECTCATEGORIES_EXECUTE.toString()))
			this.projectExecutor = true;

	}

}
