/*
 * Backs a page that shows the project component stored in the session as tabbed panels of
 * attributes, and can start a restore of a project or add-on from its change history. refresh
 * reads the component from the session and rebuilds the tab panels from its introspected
 * descriptor. initialize does that once, then reads change-history and restore state from the
 * session. The render checks take each tab's or attribute's condition, search all loaded
 * attributes for the one it names, and test that attribute's value against a comma-separated list.
 * done and restore pick the next navigation outcome, putting a follow-up form into the request
 * when one is needed.
 */
package com.evtenia.ga.ui.admin.projects.explorer;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.beans.Condition;
import com.evtenia.dpa.j2ee.ComplexProjectComponentAttribute;
import com.evtenia.dpa.j2ee.ProjectComponentAttribute;
import com.evtenia.dpa.j2ee.ProjectComponentPanelBar;
import com.evtenia.dpa.j2ee.ProjectComponentPanelBarItem;
import com.evtenia.dpa.j2ee.ProjectComponentTab;
import com.evtenia.dpa.j2ee.ProjectComponentTabPanel;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.ga.core.addon.AddonBE;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.ProjectV1;
import com.evtenia.ga.projects.descriptors.PCTabPanelDescriptor;
import com.evtenia.ga.projects.descriptors.ProjectComponentDescriptor;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.addon.AddonChangeHistoryForm;
import com.evtenia.ga.ui.admin.addon.CloudConnectorRestoreForm;
import com.evtenia.ga.ui.admin.logs.AdminLogUI;
import com.evtenia.ga.ui.admin.projects.designer.ProjectComponentIntrospector;
import com.evtenia.ga.ui.admin.projects.designer.ProjectXMLForm;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.ReturnFormInterface;

import java.beans.IntrospectionException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.DataModel;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewProjectComponentForm implements Serializable,ReturnFormInterface 
{
	private static final long
		serialVersionUID = -6442936340249289999L;
	private static final Logger
		LOGGER = LoggerFactory.getLogger(ViewProjectComponentForm.class);
	private ProjectComponent
		comp = null;
	private String
		label = null;
	private AdminLogUI
		projectChangeHistory = null;
	private Project
		restoreProject = null;
	private String 
		originalProjectName = null;
	/**
	 * Built by loadBeanInfo and null until refresh has run; updateRenderedTabs and findAttribute
	 * iterate it directly, so initialize or refresh must be called first.
	 */
	private List<ProjectComponentTabPanel>
		tabPanels = null;
	/**
	 * initialized makes initialize read the session only once per instance; addonMode switches the
	 * domain, outcomes, header and help link to their add-on variants.
	 */
	private boolean
		allowRestore = false,
		initialized = false,
		addonMode = false;
	
	public ViewProjectComponentForm()
	{
	}

	public ViewProjectComponentForm(boolean addOnMode)
	{
		this.addonMode = addOnMode;
	}

	/**
	 * Only the first call does any work, so a component put into the session later is picked up
	 * only by calling refresh directly. The restore project and original name are read only when a
	 * change history was found in the session.
	 */
	public void initialize()
	{
		if (!initialized)
		{
			refresh();
			Object 
				obj = UIUtilities.getSession().
					getAttribute(SessionAttributes.CHANGE_HISTORY.getAttributeKey());
			if (obj != null)
				projectChangeHistory = (AdminLogUI)obj;
			obj = UIUtilities.getSession().getAttribute(SessionAttributes.ALLOW_RESTORE.getAttributeKey());
			if (obj != null)
				allowRestore = (Boolean)obj;
			if (this.projectChangeHistory != null)
			{
				obj = UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_PROJECT_COMPONENT.getAttributeKey());
				// This is the same session key that refresh reads as a ProjectComponent; here the
				// object is cast to Project, which restore relies on.
				if (obj != null)
					restoreProject = (Project)obj;
				obj = UIUtilities.getSession().getAttribute(SessionAttributes.ORIGINAL_PROJECT_NAME.getAttributeKey());
				if (obj != null)
					originalProjectName = (String)obj;
			}
			initialized = true;
		}
	}

	public String getLabel()
	{
		return label;
	}

	public List<ProjectComponentTabPanel> getTabPanels()
	{
		return tabPanels;
	}

	/**
	 * Recomputes the hidden flag of every tab in every panel before returning this panel's tabs,
	 * so visibility follows the current attribute values.
	 */
	public DataModel<ProjectComponentTab> getRenderedTabs(ProjectComponentTabPanel tabPanel)
	{
		updateRenderedTabs(null);
		return tabPanel.getTabs();
	}

	/**
	 * A tab with a "render" condition is shown only when the named attribute exists and its value
	 * is in the condition's list. A tab with no condition is always shown, and a tab whose
	 * condition has any other action keeps its current flag and is left out of the map. For
	 * example, with attribute "mode" and value "a,b", mode "b" shows the tab, while "c" or a
	 * missing attribute hides it. Tabs that share a label send only the state of the last one
	 * visited.
	 */
	public void updateRenderedTabs(AjaxBehaviorEvent event)
	{
		Iterator<ProjectComponentTabPanel> iterator;
		ProjectComponentAttribute at;
		Set<String> vList;
		Condition cd;
		Map<String,Boolean> map = new HashMap<String,Boolean>();
		iterator = tabPanels.iterator();
		while(iterator.hasNext())
		{
			for(ProjectComponentTab tab : iterator.next().getTabs())
			{
				cd = tab.getTabDescriptor().getCondition();
				if (cd != null)
				{
					vList = new HashSet<String>(Arrays.asList(StringUtilities.csvToStringArray(cd.getValue(),true)));
					if (cd.getAction().equalsIgnoreCase("render"))
					{
						at = findAttribute(cd.getAttribute());
						if ((at != null) && vList.contains(at.getValue()))
						{
							tab.setHidden(false);
							map.put(tab.getLabel(),true);
						}
						else
						{
							tab.setHidden(true);
							map.put(tab.getLabel(),false);
						}
					}
				}
				else
				{
					tab.setHidden(false);
					map.put(tab.getLabel(),true);
				}
			}
		}
		// Each tab label and its visibility go back to the client as callback parameters.
		for(Map.Entry<String,Boolean> entry : map.entrySet())
			UIUtilities.addCallbackParam(entry.getKey(),entry.getValue());
	}
	
	/**
	 * Depth-first search through every panel and tab: first the tab's own attributes, then the
	 * attributes of each of its panel-bar items. Returns the first match by name, or null.
	 */
	private ProjectComponentAttribute findAttribute(String attribName)
	{
		ProjectComponentAttribute at;
		for(ProjectComponentTabPanel tabPanel : tabPanels)
		{
			for(ProjectComponentTab tab : tabPanel.getTabs())
			{
				for(ProjectComponentAttribute atx : tab.getAttributes())
				{
					at = findAttribute(attribName,atx);
					if (at != null)
						return at;
				}
				for(ProjectComponentPanelBar pb : tab.getPanelBars())
				{
					for(ProjectComponentPanelBarItem pi : pb.getPanelBarItems())
					{
						for(ProjectComponentAttribute atx : pi.getAttributes())
						{
							at = findAttribute(attribName,atx);
							if (at != null)
								return at;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * For a complex attribute, its sub-elements are searched recursively before its direct
	 * attributes, and its own name is never compared. A plain attribute matches on its own name.
	 * attribName must be non-null because equals is called on it.
	 */
	private ProjectComponentAttribute findAttribute(String attribName,ProjectComponentAttribute at)
	{
		ProjectComponentAttribute atx;
		if (at instanceof ComplexProjectComponentAttribute)
		{
			ComplexProjectComponentAttribute cx = (ComplexProjectComponentAttribute)at;
			List<ComplexProjectComponentAttribute> list = cx.getSubElements();
			for(int t=0;t < list.size();t++)
			{
				atx = findAttribute(attribName,(ProjectComponentAttribute)list.get(t));
				if (atx != null)
					return atx;
			}
			for(int t=0;t < cx.getAttributes().size();t++)
			{
				atx = cx.getAttributes().get(t);
				if (attribName.equals(atx.getName()))
					return atx;
			}
		}
		else if (attribName.equals(at.getName()))
			return at;
		return null;
	}

	/**
	 * An attribute not visible from the agent is never rendered. A "render" condition hides it
	 * when the referenced value is not in the list, and a "hide" condition hides it when the value
	 * is in the list. If the referenced attribute is not found, or the action is neither of these,
	 * the attribute stays rendered. Tabs behave differently: a tab is hidden when its referenced
	 * attribute is missing.
	 */
	public boolean isFieldComponentRendered(ProjectComponentAttribute at)
	{
		boolean render = true;
		if (!at.isVisibleFromAgent())
			render = false;
		else
		{
			Condition cd = at.getAttributeDescriptor().getCondition();
			if (cd != null)
			{
				Set<String> vList = new HashSet<String>(Arrays.asList(StringUtilities.csvToStringArray(cd.getValue(),true)));
				if (cd.getAction().equalsIgnoreCase("render"))
				{
					ProjectComponentAttribute atx = findAttribute(cd.getAttribute());
					if (atx != null)
					{
						if (!vList.contains(atx.getValue()))
							render = false;
					}
				}
				else if (cd.getAction().equalsIgnoreCase("hide"))
				{
					ProjectComponentAttribute atx = findAttribute(cd.getAttribute());
					if (atx != null)
					{
						if (vList.contains(atx.getValue()))
							render = false;
					}
				}
			}
		}
		return render;
	}
	
	/**
	 * A null attribute gives true. No label is shown for complexElement, outputText or
	 * conditionVariable fields, for a colSpan of 2, or for a missing label.
	 */
	public boolean isLabelRendered(ProjectComponentAttribute at)
	{
		boolean render = true;
		if (at != null)
			render = (at.getLabel() != null) &&
					!at.getFieldType().equalsIgnoreCase("complexElement") &&
					!at.getFieldType().equalsIgnoreCase("outputText") &&
					!at.getFieldType().equalsIgnoreCase("conditionVariable") &&
					(at.getColSpan() != 2) &&
					isFieldComponentRendered(at);
		return render;
	}
	
	/**
	 * Same checks as isLabelRendered, except that a null label does not matter and
	 * complexElementLabel fields are also excluded.
	 */
	public boolean isValueRendered(ProjectComponentAttribute at)
	{
		boolean render = true;
		if (at != null)
			render = !at.getFieldType().equalsIgnoreCase("complexElementLabel") &&
					!at.getFieldType().equalsIgnoreCase("complexElement") &&
					!at.getFieldType().equalsIgnoreCase("outputText") &&
					!at.getFieldType().equalsIgnoreCase("conditionVariable") &&
					(at.getColSpan() != 2) &&
					isFieldComponentRendered(at);
		return render;
	}

	/**
	 * Sets label and tabPanels from the descriptor of the component's runtime class in the current
	 * language, skipping panels marked invisible. In add-on mode each panel gets the agnostic
	 * domain; otherwise it gets the project's domain, which requires the project to be a
	 * ProjectV1. Each failure is shown on the page and logged. If the descriptor lookup itself
	 * fails, label and tabPanels keep their old values; a later failure keeps only the panels
	 * already added.
	 */
	private synchronized void loadBeanInfo()
	{
		try
		{
			ProjectComponentDescriptor pcd =  
				ProjectComponentIntrospector.getProjectComponentDescriptor(
						comp.getClass(),
						AdminClientUIUtilities.getCurrentLanguage());
			label = pcd.getLabel();
			List<PCTabPanelDescriptor> list = pcd.getTabPanels();
			tabPanels = new ArrayList<ProjectComponentTabPanel>();
			DomainVO domain;
			ProjectComponentTabPanel tabPanel;
			for(PCTabPanelDescriptor desc : list)
			{
				if (!desc.isVisible())
					continue;
				tabPanel = new ProjectComponentTabPanel(desc);
				domain = DomainAPI.getAgnosticDomain();
				if (!addonMode)
					domain = ((ProjectV1)comp.getProject()).getDomain();
				tabPanel.loadTabs(comp,domain,addonMode);
				tabPanels.add(tabPanel);
			}
		}
		catch (IntrospectionException e)
		{
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(),e);
		} 
		catch (NoSuchMethodException e)
		{
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(),e);
		} 
		catch (IllegalArgumentException e)
		{
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(),e);
		} 
		catch (IllegalAccessException e)
		{
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(),e);
		} 
		catch (InvocationTargetException e)
		{
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(),e);
		} 
	}

	/**
	 * Unlike initialize, this reloads from the session every time it is called.
	 */
	public void refresh()
	{
		comp =  (ProjectComponent)UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_PROJECT_COMPONENT.getAttributeKey());
		loadBeanInfo();
	}
	
	/**
	 * The XML form is given this page's outcome so it can navigate back here, and it is passed to
	 * the next view as a request attribute.
	 */
	public String viewProjectXML()
	{
		ProjectXMLForm form = new ProjectXMLForm();
		form.setReturnOutcome(getNavigationReturnOutcome());
		UIUtilities.getRequest().setAttribute("projectXMLForm",form);
		return "viewProjectXML";
	}

	/**
	 * Order of precedence: an explicit navigation form in the request; then, when the page was
	 * opened from change history, a project or add-on history form that holds its subject; then
	 * the add-on list or the project browser.
	 */
	public String done()
	{
		BaseNavigationForm navigationForm = (BaseNavigationForm)UIUtilities.getRequest().getAttribute("navigationForm");
		if (navigationForm != null)
			return navigationForm.getNavigationRule();
		if (this.projectChangeHistory != null)
		{
			ProjectChangeHistoryForm form = (ProjectChangeHistoryForm)UIUtilities.getRequest().getAttribute("projectChangeHistoryForm");
			if ((form != null) && (form.getProject() != null))
				return form.getNavigationReturnOutcome();
			AddonChangeHistoryForm addonForm = (AddonChangeHistoryForm)UIUtilities.getRequest().getAttribute("addonChangeHistoryForm");
			if ((addonForm != null) && (addonForm.getAddon() != null))
				return addonForm.getNavigationReturnOutcome();
		}
		if (addonMode)
			return "listAddons";
		return "browseProjects";
	}
	
	/**
	 * Builds the restore input from the snapshot's name and description and the project id in the
	 * session, which must be set because it is unboxed to int. Add-ons go to the cloud connector
	 * restore page. Projects go to the project restore page with the current category's id and
	 * domain. The change history and this form are handed to the restore form.
	 */
	public String restore()
	{
		HttpSession session = UIUtilities.getSession();
		int id = (Integer)session.getAttribute(SessionAttributes.CURRENT_PROJECT_ID.getAttributeKey());
		String name = restoreProject.getName();
		if (restoreProject.isAddon())
		{
			AddonBE addon = new AddonBE();
			addon.setId(id);
			addon.setName(name);
			addon.setDescription(restoreProject.getDescription());
			addon.setModifiedBy(AdminClientUIUtilities.getCurrentUser());
			CloudConnectorRestoreForm form = new CloudConnectorRestoreForm(addon,projectChangeHistory,this);
			UIUtilities.getRequest().setAttribute("cloudConnectorRestoreForm",form);
			return "restoreCloudConnector";
		}
		CategoryVO currentCategory = (CategoryVO)session.getAttribute(SessionAttributes.CURRENT_CATEGORY.getAttributeKey());
		ProjectVO vo = new ProjectVO();
		vo.setId(id);
		vo.setCategoryId(currentCategory.getId());
		vo.setName(name);
		vo.setDescription(restoreProject.getDescription());
		vo.setModifiedBy(AdminClientUIUtilities.getCurrentUser());
		vo.setDomain(currentCategory.getDomain());
		RestoreProjectForm form = new RestoreProjectForm(vo,projectChangeHistory,this);
		UIUtilities.getRequest().setAttribute("restoreProjectForm",form);
		return "restoreProject";
	}

	public boolean isChangeHistory() 
	{
		return projectChangeHistory != null;
	}
	
	public boolean isAllowRestore() 
	{
		return allowRestore;
	}

	public void setAllowRestore(boolean allowRestore) 
	{
		this.allowRestore = allowRestore;
	}

	/**
	 * The outcome that forms opened from here use to return to this page.
	 */
	public String getNavigationReturnOutcome()
	{
		return "viewProjectComponent";
	}

	/**
	 * Does nothing; the view is reloaded only through initialize or refresh.
	 */
	public void refreshForm()
	{
	}

	public boolean isAddonMode() 
	{
		return addonMode;
	}

	public void setAddonMode(boolean addonMode) 
	{
		this.addonMode = addonMode;
	}
	
	/**
	 * The XML view is offered only outside agent mode and not for add-ons.
	 */
	public boolean isRenderShowXML()
	{
		return !AdminClientUIUtilities.isAgentMode() && !addonMode;
	}

	public String getOutlineHeader()
	{
		if (addonMode)
			return getBundleString("outline.cloudConnector"); 
		return getBundleString("labProjectOutline"); 
	} 

	/**
	 * The single quotes are part of the returned value.
	 */
	public String getHelpLink()
	{
		if (addonMode)
			return "'cloud_viewCloudConnector'";
		return "'viewProject'";
	}	

	/**
	 * Loads the bundle for the current language on each call; a missing key throws
	 * MissingResourceException.
	 */
	private static String getBundleString(String key)
	{
		ResourceBundle bundle = ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.projects.ViewProjectComponent", 
				AdminClientUIUtilities.getCurrentLanguage());
		return bundle.getString(key);
	}  
}
