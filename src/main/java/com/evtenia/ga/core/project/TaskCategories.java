/*
 * Defines a fixed tree of task categories, held by a lazily created singleton. Each public final
 * field is built by addCategory while the instance initializes, in declaration order. Categories
 * without a parent are appended to the list, and categories with a parent are attached as its
 * children, so the list holds only root categories in field order. TaskCache reads this list when
 * it initializes.
 */
package com.evtenia.ga.core.project;

import com.evtenia.dpa.dao.TaskCategoryVO;

import java.util.ArrayList;
import java.util.List;

public class TaskCategories
{
	/**
	 * Field initializers run in textual order, so this one must stay above the category fields.
	 * Placed below them, its "= null" would run after addCategory and discard the list.
	 */
	private List<TaskCategoryVO> categories = null;

	private static class TaskCategoriesHolder
	{
		public static final TaskCategories INSTANCE = new TaskCategories();
	}

	/**
	 * All category fields are already assigned by their initializers before this empty body runs.
	 */
	private TaskCategories()
	{
	}

	public static TaskCategories getInstance()
	{
		return TaskCategoriesHolder.INSTANCE;
	}

	/**
	 * The first addCategory call creates the list.
	 */
	public final TaskCategoryVO CLOUD = this.addCategory("cloud",
			"cloud-icon");
	
	public final TaskCategoryVO COMPRESSION = this.addCategory("compression",
			"compress-icon");

	public final TaskCategoryVO DATABASE = this.addCategory("database",
			"database-icon");
	
	public final TaskCategoryVO DATA_TRANSLATION = this.addCategory("dataTranslation",
			"data-translation-icon");
	
	/**
	 * EMAIL is the only category whose agent tag differs from its tag.
	 */
	public final TaskCategoryVO EMAIL = this.addCategory("email",
			"agentemail", "invitations-icon");
	
	public final TaskCategoryVO FILE_SYSTEM = this.addCategory("fileSystem",
			"smb-icon");
	
	public final TaskCategoryVO FILE_TRANSFER = this.addCategory("fileTransfer",
			"ftp-icon");
	
	/**
	 * AS3 and AS4 are children of FILE_TRANSFER with the prefix and sortable flags set. They must
	 * stay below FILE_TRANSFER, which has to be assigned first.
	 */
	public final TaskCategoryVO AS3 = this.addCategory("as3",
			"noIcon", FILE_TRANSFER, true, true);
	
	public final TaskCategoryVO AS4 = this.addCategory("as4",
			"noIcon", FILE_TRANSFER, true, true);

	public final TaskCategoryVO INTEGRATION = this.addCategory("integration",
			"application-icon");
	
	public final TaskCategoryVO JOB_CONTROL = this.addCategory("jobControl",
			"jobcontrols-icon");
	
	public final TaskCategoryVO LOOPS = this.addCategory("loops",
			"loop-icon");

	public final TaskCategoryVO MISCELLANEOUS = this.addCategory(
			"miscellaneous", "closed-folder-icon");

	/**
	 * CUSTOM_TASKS and OUTDATED_TASKS are children of MISCELLANEOUS, not roots, so they do not
	 * appear in the list directly.
	 */
	public final TaskCategoryVO CUSTOM_TASKS = this.addCategory("customTasks",
			"noIcon", MISCELLANEOUS);

	public final TaskCategoryVO OUTDATED_TASKS = this.addCategory("outdatedTasks",
			"noIcon", MISCELLANEOUS);
	
	public final TaskCategoryVO MQ = this.addCategory("mq",
			"mq-icon");
	
	public final TaskCategoryVO PGP = this.addCategory("pgp",
			"encrypted-icon");
	
	public final TaskCategoryVO PROJECT = this.addCategory("project",
			"project-icon");
	
	public final TaskCategoryVO SERVICE = this.addCategory("ccService",
			"service-icon");
	
	public final TaskCategoryVO REPORTS = this.addCategory("reports",
			"report-icon");
	
	public final TaskCategoryVO WEB_SERVICES = this.addCategory("webServices",
			"webServices-icon");
	
	/**
	 * The shorter overloads fill in defaults: the agent tag equals the tag, there is no parent,
	 * and both flags are false.
	 */
	private TaskCategoryVO addCategory(String categoryTag, String icon)
	{
		return this
				.addCategory(categoryTag, categoryTag, icon, null, false, false);
	}

	private TaskCategoryVO addCategory(String categoryTag,
			String agentCategoryTag, String icon)
	{
		return this.addCategory(categoryTag, agentCategoryTag, icon, null,
				false, false);
	}

	private TaskCategoryVO addCategory(String categoryTag, String icon,
			TaskCategoryVO parent)
	{
		return this.addCategory(categoryTag, categoryTag, icon, parent, false, false);
	}
	
	private TaskCategoryVO addCategory(String categoryTag, String icon,
			TaskCategoryVO parent, boolean useCategoryAsPrefix, boolean isSortable)
	{
		return this.addCategory(categoryTag, categoryTag, icon, parent, useCategoryAsPrefix, isSortable);
	}

	private TaskCategoryVO addCategory(String categoryTag,
			String agentCategoryTag, String icon, TaskCategoryVO parent,
			boolean useCategoryAsPrefix, boolean isSortable)
	{
		if (this.categories == null)
			this.categories = new ArrayList<TaskCategoryVO>();
		TaskCategoryVO category = new TaskCategoryVO();
		category.setTag(categoryTag);
		category.setAgentTag(agentCategoryTag);
		category.setIcon(icon);
		category.setUseCategoryAsPrefix(useCategoryAsPrefix);
		category.setParent(parent);
		category.setSortable(isSortable);
		// Only root categories go into the list; children are reachable through their parent.
		if (parent != null)
		{
			parent.addChild(category);
		} else
		{
			this.categories.add(category);
		}
		return category;
	}
	
	public List<TaskCategoryVO> getCategories(){
		// Returns the internal list itself, not a copy.
		return this.categories;
	}
}
