/*
 * Builds the project designer's tree of addable components, grouped by task category, and inserts
 * the selected component into the project element held in the session. getRootNode builds the tree
 * once. loadCategories calls addCategory, which attaches a node, fills it from one of the loaders,
 * recurses into child categories and then drops any category that gained nothing. The leaf loaders
 * add "component" nodes whose data is a Component. expandedNodes collects tags from the expand and
 * collapse events and is read while nodes are built. updateAddButtons and addComponent both read
 * the selected tree node and the session's current project component. addComponent sends tags
 * starting with "*" to handleAddComponent and all other tags to handleAddTask.
 */
package com.evtenia.ga.ui.admin.projects.designer;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.TaskCategoryVO;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.ga.core.addon.AddonCache;
import com.evtenia.ga.core.addon.CachedAddon;
import com.evtenia.ga.core.project.AdvancedAgentTaskVisibility;
import com.evtenia.ga.core.project.MFTTaskVisibility;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.core.project.StandardAgentTaskVisibility;
import com.evtenia.ga.core.project.TaskCache;
import com.evtenia.ga.core.project.TaskCategories;
import com.evtenia.ga.core.project.TaskVisibility;
import com.evtenia.ga.data.agent.AgentFeatureSet;
import com.evtenia.ga.data.db.project.TaskVO;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.Task;
import com.evtenia.ga.projects.Variable;
import com.evtenia.ga.projects.addons.AddonAction;
import com.evtenia.ga.projects.addons.AddonType;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.project.AddTaskResponse;
import com.evtenia.ga.ui.admin.action.project.AdminClientProjectActions;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import org.primefaces.event.NodeCollapseEvent;
import org.primefaces.event.NodeExpandEvent;
import org.primefaces.event.NodeSelectEvent;
import org.primefaces.model.DefaultTreeNode;
import org.primefaces.model.TreeNode;

public class ComponentLibraryForm
{
	/**
	 * Stays null until the first getRootNode call, which builds the whole tree into it.
	 */
	private TreeNode rootNode = null;
	private TreeNode selectedNode = null;
	private boolean addBeforeAfterDisabled = true;
	private boolean addIntoDisabled = true;
	/**
	 * Tags of expanded category and component nodes. It is a list, so expanding a node twice adds
	 * its tag twice, and each collapse removes one copy.
	 */
	private List<String> expandedNodes = null;
	private String searchValue = null;
	private CompLibraryComparator compLibComparator = null;
	
	public ComponentLibraryForm()
	{
		expandedNodes = new ArrayList<String>();
		compLibComparator = new CompLibraryComparator();
	}
	
	public TreeNode getRootNode()
	{
		// The tree is built only once per form instance, so later calls return the same nodes even
		// if the task visibility would now be different.
		if (rootNode == null)
		{
			rootNode = new DefaultTreeNode();
			loadCategories(getProjectDesignerTaskVisibility());
		}
		
		return rootNode;
	}
	
	/**
	 * The designer context's visibility wins whenever a ConfigureProjectForm is in the request.
	 * Otherwise the choice is: no agent console gives MFT; a console that is not an agent gives
	 * advanced; an agent gives the visibility for its feature set.
	 */
	private TaskVisibility getProjectDesignerTaskVisibility()
	{
		ConfigureProjectForm cpf = getConfigureProjectForm();
		
		if (cpf != null)
			return cpf.getDesignerContext().getTaskVisibility();
		else
		{
			//Show what is applicable based on agent console or MFT
			AgentConsoleSession acs = AdminClientUIUtilities.getAgentConsole();
			if (acs == null)
				return new MFTTaskVisibility();
			else if (!acs.isAgent())
				return new AdvancedAgentTaskVisibility();
			else
			{
				// Only STANDARD and ADVANCED have their own visibility; any other parsed value
				// falls back to MFT.
				AgentFeatureSet fs = AgentFeatureSet.parse(acs.getAgent().getFeatureSet());
				
				switch (fs)
				{
					case STANDARD:
						return new StandardAgentTaskVisibility();
					case ADVANCED:
						return new AdvancedAgentTaskVisibility();
					default:
						return new MFTTaskVisibility();
				}
			}
		}
	}
	
	private void loadCategories(TaskVisibility tv)
	{
		//Begin by adding the top level categories
		List<TaskCategoryVO> cats = ProjectAPI.getCategories();
		
		for (TaskCategoryVO vo : cats)
		{
			addCategory(vo, this.rootNode, tv);
		}
	}
	
	/**
	 * Returns whether the category kept any content, so the caller can decide whether to keep its
	 * own node. For example, a category with no components whose child categories are all empty
	 * removes itself, and its parent does the same if nothing else was added.
	 */
	private boolean addCategory(TaskCategoryVO category, TreeNode parent, TaskVisibility taskVisibility)
	{
		TaskCategoryTreeNode node = new TaskCategoryTreeNode(category,
				AdminClientUIUtilities.isAgentMode(),
				AdminClientUIUtilities.getCurrentLanguage());
		
		// Passing the parent to the constructor attaches the node right away, which is why an
		// empty category has to be removed from parent further down.
		TreeNode tNode = new DefaultTreeNode("category", node, parent);
		boolean categoryHasChildren = false;
		
		if (expandedNodes.contains(category.getTag()))
		{
			tNode.setExpanded(true);
		}
			
		tNode.setSelectable(false);
		
		// If the cloud category is not visible, this test fails and so do the next two. The
		// category then reaches the final branch and loads its regular components.
		if (category.getTag().equals(TaskCategories.getInstance().CLOUD.getTag()) && taskVisibility.isCloudConnectorsVisible())
		{
			categoryHasChildren = loadCloudTasks(tNode);
		}
		else if (category.getTag().equals(TaskCategories.getInstance().CUSTOM_TASKS.getTag()))
		{
			if (taskVisibility.isCustomTasksVisible())
				categoryHasChildren = loadCustomTasks(tNode);
		}
		else if (category.getTag().equals(TaskCategories.getInstance().OUTDATED_TASKS.getTag()))
		{
			if (taskVisibility.isOutdatedTasksVisible())
				categoryHasChildren = loadOutdatedTasks(tNode);
		}
		else
			categoryHasChildren = loadComponents(category, tNode, taskVisibility);
		
		//See if there are any child categories
		for (TaskCategoryVO cat : category.getChildren())
		{
			// One child category that keeps content is enough to keep this category, even if its
			// own loader added nothing.
			if (addCategory(cat, tNode, taskVisibility))
				categoryHasChildren = true;
		}
			
		// Only kept categories are sorted, using the shared comparator.
		if (!categoryHasChildren)
			parent.getChildren().remove(tNode);
		else
			tNode.getChildren().sort(this.compLibComparator);
		
		return categoryHasChildren;
	}
	
	/**
	 * Reports true whenever the API returned any components. This includes components with
	 * sub-elements, and the result of loadSubComponents is not checked.
	 */
	private boolean loadComponents(TaskCategoryVO category, TreeNode parent, TaskVisibility taskVisibility)
	{
		boolean categoryHasChildren = false;
		List<Component> components = ProjectAPI.getComponents(category, taskVisibility,
				DPASettings.getCurrentSettings().getSystemLogLocale());
		
		for (Component comp : components)
		{
			// A component with sub-elements becomes an expandable "componentCategory" node that
			// holds its sub-components, instead of a leaf.
			if (comp.hasSubElements())
			{
				loadSubComponents(comp, parent);
			}
			else
			{
				createTreeNode(parent, comp);
			}
		}
		
		if (components.size() > 0)
			categoryHasChildren = true;
		
		return categoryHasChildren;
	}
	
	/**
	 * Each sub-component gets its parent's tag. updateAddButtons and handleAddComponent later
	 * compare that tag with a task's "tagName version" to decide whether the owning task must be
	 * added first.
	 */
	private boolean loadSubComponents(Component parentComp, TreeNode parentNode)
	{
		List<Component> subComps = ProjectAPI.getSubComponents(parentComp.getId());
		TreeNode subCompNode = new DefaultTreeNode("componentCategory", 
				parentComp, parentNode);
		
		if (expandedNodes.contains(parentComp.getTag()))
		{
			subCompNode.setExpanded(true);
		}
			
		subCompNode.setSelectable(true);
		
		for (Component subComp : subComps)
		{
			subComp.setSearchPrefix(parentComp.getName());
			subComp.setParentTag(parentComp.getTag());
			subComp.setChildComponent(true);
			createTreeNode(subCompNode, subComp);
		}
		
		return !subComps.isEmpty();
	}
	
	/**
	 * An override from the designer context supplies only a style class. That style is set on
	 * subComp.copy(), not on the instance returned by ProjectAPI.
	 */
	private void createTreeNode(TreeNode parent, Component subComp)
	{
		ConfigureProjectForm cpf = getConfigureProjectForm();
		
		if (cpf != null)
		{
			Component overideComp = cpf.getDesignerContext().getOverideComponents().get(subComp.getTag());
			
			if (overideComp != null)
			{
			 	subComp = subComp.copy();
			 	subComp.setStyleClass(overideComp.getStyleClass());
			}
		}
		
		new DefaultTreeNode("component", subComp, parent);
	}
	
	/**
	 * Only non-deprecated custom tasks are listed; deprecated ones appear under outdated tasks.
	 * The result is true if any custom task exists, so a list made only of deprecated tasks keeps
	 * an empty category.
	 */
	private boolean loadCustomTasks(TreeNode parent)
	{
		TaskCache tc = TaskCache.getInstance();
		
		for (TaskVO vo : tc.getCustomTasks())
		{
			if (!vo.isDeprecated())
			{
				// Task tags are tag name and version joined by a space; for example "ftp" and
				// "1.0" give "ftp 1.0".
				String tag = vo.getTagName() + " " + vo.getVersion();
				
				createComponent(vo.getTaskName(), vo.getDescription(), 
						tag, parent, "tcc indentedComp", null);
			}
		}
		
		return tc.getCustomTasks().size() > 0;
	}
	
	/**
	 * Adds one sub-category per enabled cloud-connector add-on, sorted, that has at least one
	 * enabled action. It always returns true, so the cloud category stays even when it is empty.
	 */
	private boolean loadCloudTasks(TreeNode parent)
	{
		AddonCache ac = AddonCache.getInstance();
		
		List<CachedAddon> addons = ac.getEnabledAddons(AddonType.CLOUD_CONNECTOR);
		TreeNode categoryNode;
		TaskCategoryTreeNode data;
		String tag;
		
		Collections.sort(addons);
		
		for (CachedAddon addon : addons)
		{
			List<AddonAction> actions = (List<AddonAction>)(List)addon.getActions(AdminClientUIUtilities.getCurrentLanguage());
			boolean allDisabled = true;
			
			//Only add a category for this cloud connector if at least one of the actions is enabled
			for (AddonAction action : actions)
			{
				if (action.isEnabled())
				{
					allDisabled = false;
					break;
				}
			}
			
			if (!allDisabled)
			{
				data = new TaskCategoryTreeNode(addon.getName());
				categoryNode = new DefaultTreeNode("category", data, parent);
				
				if (expandedNodes.contains(data.getTag()))
				{
					categoryNode.setExpanded(true);
				}
					
				categoryNode.setSelectable(false);
				
				for (AddonAction action : actions)
				{
					if (action.isEnabled())
					{
						// The leading "*" routes addComponent to handleAddComponent, which strips
						// it to get the type. For example, UUID "AB-1" and action "Upload" give
						// "*cc_ab-1|upload".
						tag = "*cc_" + addon.getAddonUUID().toLowerCase() +
								"|" + action.getName().toLowerCase();
						
						createComponent(action.getName(), action.getDescription(), 
								tag, categoryNode, "tcc indentedComp",
								addon.getName());
					}
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Lists outdated tasks and deprecated custom tasks, with the version appended to each name. It
	 * always returns true, so this category is never pruned.
	 */
	private boolean loadOutdatedTasks(TreeNode parent)
	{
		TaskCache tc = TaskCache.getInstance();
		
		for (TaskVO vo : tc.getOutdatedTasks())
		{
			String tag = vo.getTagName() + " " + vo.getVersion();
			
			createComponent(vo.getTaskName() + " " + vo.getVersion(), vo.getDescription(), 
					tag, parent, "tcc indentedComp", null);
		}
		
		for (TaskVO vo : tc.getCustomTasks())
		{
			if (vo.isDeprecated())
			{
				String tag = vo.getTagName() + " " + vo.getVersion();
				
				createComponent(vo.getTaskName() + " " + vo.getVersion(), vo.getDescription(), 
						tag, parent, "tcc indentedComp", null);
			}
		}
		
		return true;
	}
	
	/**
	 * Builds a synthetic Component for tasks and actions that do not come from
	 * ProjectAPI.getComponents, and marks it as a child component.
	 */
	private void createComponent(String name, String description, String tag, 
			TreeNode parent, String styleClass, String searchPrefix)
	{
		Component component = new Component();
		component.setName(name);
		component.setDescription(description);
		component.setTag(tag);
		component.setStyleClass(styleClass);
		component.setChildComponent(true);
		component.setSearchPrefix(searchPrefix);
		
		new DefaultTreeNode("component", component, parent);
	}
	
	/**
	 * Requires a selected node whose data is a Component. The open component is saved first, with
	 * true passed unless in addon mode, and only then is the new element inserted. Returning null
	 * keeps JSF on the current view.
	 */
	public String addComponent(String type)
	{
		Component comp = (Component)selectedNode.getData();
		TaskLocation location = TaskLocation.valueOf(type);
		ProjectComponentInterface pci = (ProjectComponentInterface)UIUtilities.getSession()
				.getAttribute(SessionAttributes.CURRENT_PROJECT_COMPONENT.getAttributeKey());
		ConfigureProjectForm cpf = getConfigureProjectForm();
		ProjectTreeUpdateResponse ptur = null;
		
		if (cpf != null)
			cpf.updateComponent(!cpf.isAddonMode());
		
		if (pci != null)
		{
			if (comp.getTag().startsWith("*"))
				ptur = handleAddComponent(pci, comp, location, cpf);
			else
				ptur = handleAddTask(pci, comp, location, cpf);
			
			// JSON for the tree update is only sent back in addon mode.
			if (ptur != null && cpf != null && cpf.isAddonMode())
				ptur.addJsonToResponse();
		}
		
		return null;
	}
	
	private ConfigureProjectForm getConfigureProjectForm()
	{
		return (ConfigureProjectForm)UIUtilities.getRequest().getAttribute(
				"configureProjectForm");
	}
	
	/**
	 * A Project cannot take a task at the selected location, so in that case only an error message
	 * is added. For other elements, changes are marked even when addTask reports failure.
	 */
	private ProjectTreeUpdateResponse handleAddTask(ProjectComponentInterface pci, Component comp,
			TaskLocation location, ConfigureProjectForm cpf)
	{
		ProjectTreeUpdateResponse ptur = new ProjectTreeUpdateResponse();
		
		if (pci instanceof Project)
		{
			String error = getBundleString("error.addComponent");
			String type = getBundleString("label." + location.toString());
			
			UIUtilities.addError(MessageFormat.format(error, comp.getName(), type, pci.getDisplayString()));
		}
		else
		{
			AddTaskResponse response = AdminClientProjectActions.addTask(comp.getTag(), 
					(ProjectComponent)pci, location, cpf == null || !cpf.isAddonMode());
			
			if (response.isSuccessful())
			{
				// For BEFORE and AFTER, the new outline node goes under the current element's
				// parent.
				if (location != TaskLocation.INTO)
					pci = pci.getParent();
				
				ProjectOutlineForm pof = getOutlineForm();
				
				if (pof != null)
				{
					//Update node model
					pof.addNewNode(pci, response.getTask(), location, true, ptur);
				}
			}
			
			markChangesMade();
		}
		
		return ptur;
	}
	
	/**
	 * Adds a sub-element, first adding its owning task when the target is not already inside a
	 * task with a matching tag. It returns null only when that task could not be added.
	 */
	private ProjectTreeUpdateResponse handleAddComponent(ProjectComponentInterface pci, Component comp, 
			TaskLocation location, ConfigureProjectForm cpf)
	{
		boolean addTaskFirst = false;
		ProjectTreeUpdateResponse ptur = new ProjectTreeUpdateResponse();
		int indexOfBeforeAfter = -1;
		
		// The index is taken from the original element's siblings before pci is replaced. For an
		// element at index 2, BEFORE inserts at 2 and AFTER at 3; INTO keeps -1.
		if (location == TaskLocation.BEFORE)
			indexOfBeforeAfter = pci.getParent().getChildren().indexOf(pci);
		else if (location == TaskLocation.AFTER)
			indexOfBeforeAfter = pci.getParent().getChildren().indexOf(pci) + 1;
		
		String type = comp.getTag().substring(1);
		String name = comp.getName();
		
		ProjectOutlineForm pof = getOutlineForm();
		
		// Components without a parent tag skip the task check and are created directly at the
		// location.
		if (!StringUtilities.isEmpty(comp.getParentTag()))
		{
			//See if we need to add the task first
			Task task = null;
			
			if (pci instanceof Task && location == TaskLocation.INTO)
			{
				task = (Task)pci;
			}
			else if (pci.getParent() instanceof Task)
			{
				task = (Task)pci.getParent();
			}
			else
				addTaskFirst = true;
			
			if (task != null)
			{
				String t = task.getTagName() + " " + task.getVersion();
				
				//Compare tags
				if (!t.equalsIgnoreCase(comp.getParentTag()))
					addTaskFirst = true;
			}
			
			//Add task first then add the component inside of it
			if (addTaskFirst)
			{
				AddTaskResponse response = AdminClientProjectActions.addTask(comp.getParentTag(), 
						(ProjectComponent)pci, location, cpf == null || !cpf.isAddonMode());
				
				if (response.isSuccessful())
				{
					if (location != TaskLocation.INTO)
						pci = pci.getParent();
					
					if (pof != null)
					{
						//Update node model
						pof.addNewNode(pci, response.getTask(), location, true, ptur);
					}
					
					// The new task becomes the target, and INTO with index -1 makes the
					// sub-element go inside it rather than beside the original element.
					pci = response.getTask();
					indexOfBeforeAfter = -1;
					location = TaskLocation.INTO;
				}
				else
					return null;
			}
		}
		
		// For BEFORE and AFTER, the sub-element is created in the parent at indexOfBeforeAfter.
		if (location != TaskLocation.INTO)
			pci = pci.getParent();
		
		try
		{
			ProjectComponent pc = ProjectUtilities.createSubElementAt(type, name, pci, 
					indexOfBeforeAfter, !addTaskFirst, cpf == null || !cpf.isAddonMode());
			
			if (pof != null)
			{
				pof.addNewNode(pci, pc, location, !addTaskFirst, ptur);
			}
			
			if ((Object)pc instanceof Variable && cpf != null)
			{
				//Update the UI of the variables called
				cpf.reloadVariables();
			}
			
			markChangesMade();
		}
		catch (Exception ex)
		{
			String error = getBundleString("error.addComponent");
			String type2 = getBundleString("label." + location.toString());
			UIUtilities.addError(MessageFormat.format(error, comp.getName(), type2, pci.getDisplayString()));
		}
		
		return ptur;
	}
	
	private void markChangesMade()
	{
		ConfigureProjectForm cpf = getConfigureProjectForm();
		
		if (cpf != null)
			cpf.changesMade();
	}
	
	public TreeNode getSelectedNode()
	{
		return selectedNode;
	}

	public void setSelectedNode(TreeNode selectedNode)
	{
		this.selectedNode = selectedNode;
	}

	/**
	 * Requires a current project component in the session whenever a node is selected. For
	 * sub-components the acceptance check uses the parent tag whenever the owning task would have
	 * to be added, or the element itself is a task. The component's own tag is used only when the
	 * element sits inside a task whose tag matches.
	 */
	public void updateAddButtons()
	{
		if (this.selectedNode == null)
		{
			this.addIntoDisabled = true;
			this.addBeforeAfterDisabled = true;
		}
		else
		{
			Component component = (Component)selectedNode.getData();
			ProjectComponentInterface atElement = (ProjectComponentInterface)UIUtilities.getSession()
					.getAttribute(SessionAttributes.CURRENT_PROJECT_COMPONENT.getAttributeKey());
			String tag = component.getTag();
			boolean isTask = false;
			
			//Determine if we're dealing with a task subcategory or main category
			if (!StringUtilities.isEmpty(component.getParentTag()))
			{
				Task task = null;
				
				if (atElement instanceof Task)
				{
					task = (Task)atElement;
					isTask = true;
				}
				else if (atElement.getParent() instanceof Task)
					task = (Task)atElement.getParent();
				else
					tag = component.getParentTag();
				
				//Compare tags
				if (task != null)
				{
					String tas = task.getTagName() + " " + task.getVersion();
					
					if (!component.getParentTag().equals(tas))
					{
						tag = component.getParentTag();
						isTask = false;
					}
					else if (isTask)
						tag = component.getParentTag();
				}
			}
			
			//Add into this element as a child
			this.addIntoDisabled = !ProjectUtilities.componentAcceptsTag(atElement, tag) && !isTask;
			
			//Add before or after this element as a sibling
			this.addBeforeAfterDisabled = !ProjectUtilities.componentAcceptsTag(
					atElement.getParent(), tag);
		}
	}
	
	public void nodeSelected(NodeSelectEvent event)
	{
		updateAddButtons();
	}

	public boolean isAddBeforeAfterDisabled()
	{
		return addBeforeAfterDisabled;
	}

	public boolean isAddIntoDisabled()
	{
		return addIntoDisabled;
	}
	
	/**
	 * Category nodes hold TaskCategoryTreeNode data; every other node type here, including
	 * "componentCategory", holds a Component.
	 */
	public void nodeExpanded(NodeExpandEvent event)
	{
		String tag = "";
		
		if (event.getTreeNode().getType().equals("category"))
			tag = ((TaskCategoryTreeNode)event.getTreeNode().getData()).getTag();
		else
			tag = ((Component)event.getTreeNode().getData()).getTag();
		
		expandedNodes.add(tag);
	}
	
	public void nodeCollapsed(NodeCollapseEvent event)
	{
		String tag = "";
		
		if (event.getTreeNode().getType().equals("category"))
			tag = ((TaskCategoryTreeNode)event.getTreeNode().getData()).getTag();
		else
			tag = ((Component)event.getTreeNode().getData()).getTag();
		
		expandedNodes.remove(tag);
	}
	
	/**
	 * Throws MissingResourceException when the key is absent from the bundle.
	 */
	private static String getBundleString(String key)
	{
		return ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.projects.ComponentLibrary", 
				AdminClientUIUtilities.getCurrentLanguage())
				.getString(key);
	}

	public String getSearchValue()
	{
		return searchValue;
	}

	public void setSearchValue(String searchValue)
	{
		this.searchValue = searchValue;
	}
	
	private ProjectOutlineForm getOutlineForm()
	{
		return (ProjectOutlineForm)UIUtilities.getRequest().getAttribute(
				"projectOutlineForm");
	}
}
