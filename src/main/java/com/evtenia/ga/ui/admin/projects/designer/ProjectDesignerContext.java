/*
 * Abstract base for a project designer's context: subclasses decide which edits are allowed on a
 * component and supply the page heading, outline header, help id and task visibility. It also
 * keeps a map of override components keyed by tag name, filled through addOverideComponent. The
 * two public paste checks read the clipboard from the session and pass its contents to protected
 * overloads that subclasses may override.
 */
package com.evtenia.ga.ui.admin.projects.designer;

import com.evtenia.dpa.j2ee.Clipboard;
import com.evtenia.dpa.j2ee.ProjectComponentAttribute;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.ga.core.project.TaskVisibility;
import com.evtenia.ga.projects.Else;
import com.evtenia.ga.projects.Module;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.Task;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.HashMap;
import java.util.Map;

public abstract class ProjectDesignerContext
{
	/**
	 * Keyed by tag name, so adding the same tag a second time replaces the earlier component.
	 */
	private Map<String, Component> overrideComponents = null;

	public ProjectDesignerContext()
	{
		super();
		overrideComponents = new HashMap<String, Component>();
	}

	public abstract TaskVisibility getTaskVisibility();

	public Map<String, Component> getOverideComponents()
	{
		return overrideComponents;
	}

	/**
	 * The component path is stored as the component's style class; the new component is returned
	 * so the caller can set more on it.
	 */
	protected Component addOverideComponent(String tagName, String componentPath)
	{
		Component comp = new Component();
		comp.setTag(tagName);
		comp.setStyleClass(componentPath);
		overrideComponents.put(tagName, comp);
		return comp;
	}

	public abstract boolean isDeleteAllowed(ProjectComponentInterface pci);

	public abstract boolean isCopyAllowed(ProjectComponentInterface pci);

	public abstract boolean isCutAllowed(ProjectComponentInterface pci);

	public abstract boolean isDisableAllowed(ProjectComponentInterface pci);

	public abstract String getPageHeading();

	public abstract String getOutlineHeader();

	public abstract boolean isDisabled(ProjectComponentAttribute attribute);

	/**
	 * Returns true if the clipboard contents can be pasted into the parameter component.
	 */
	public final boolean isPasteIntoAllowed(ProjectComponentInterface pci)
	{
		// With no clipboard in the session, or an empty one, nothing can be pasted.
		Clipboard clipboard = (Clipboard) UIUtilities.getSession().getAttribute(SessionAttributes.CLIPBOARD.getAttributeKey());
		if (clipboard == null || clipboard.isEmpty()) return false;
		ProjectComponentInterface toPaste = (ProjectComponentInterface) clipboard.getContents();
		return isPasteIntoAllowed(pci, toPaste);
	}

	/**
	 * Returns true if the clipboard contents can be pasted before or after the parameter component.
	 */
	public final boolean isPasteBeforeAfterAllowed(ProjectComponentInterface pci)
	{
		Clipboard clipboard = (Clipboard) UIUtilities.getSession().getAttribute(SessionAttributes.CLIPBOARD.getAttributeKey());
		if (clipboard == null || clipboard.isEmpty()) return false;
		ProjectComponentInterface toPaste = (ProjectComponentInterface) clipboard.getContents();
		if (isPasteBeforeAfterAllowed(pci, toPaste))
		{
			// Checked after the overridable test, so no subclass can allow pasting before or after
			// an Else.
			if (pci instanceof Else) return false;
			return true;
		}
		return false;
	}

	protected boolean isPasteIntoAllowed(ProjectComponentInterface pci, ProjectComponentInterface toPaste)
	{
		// Refuses pasting a component into its own subtree, into a parent that will not accept it,
		// or into itself.
		if (pci.isDescendentOf(toPaste)) return false;
		if (!pci.acceptsChild(toPaste)) return false;
		if (pci.equals(toPaste)) return false;
		return true;
	}

	protected boolean isPasteBeforeAfterAllowed(ProjectComponentInterface pci, ProjectComponentInterface toPaste)
	{
		if (pci.isDescendentOf(toPaste)) return false;
		// A paste before or after makes toPaste a sibling of pci, so the parent's acceptance
		// decides; pci is expected to have a parent.
		if (!pci.getParent().acceptsChild(toPaste)) return false;
		return true;
	}

	/**
	 * Return true if the parameter component can be appended with an add-same. 
	 * @param pci
	 * @return
	 */
	public boolean isAddSameAllowed(ProjectComponentInterface pci)
	{
		// Project, Task and Module never allow add-same, whatever their own flag says.
		if (pci instanceof Project || pci instanceof Task || pci instanceof Module)
		{
			return false;
		}
		return pci.isAllowAddSame();
	}

	public abstract String getHelpId();

}
