package com.evtenia.ga.projects;

import com.evtenia.dpa.ValidationException;

import java.io.Serializable;
import java.util.List;

/**
 * A node of a project tree: the project itself, its modules, variables, tasks and their
 * elements. The tree mirrors the project definition XML one element to one node.
 */
public interface ProjectComponentInterface extends Serializable
{
	public String getTagName();

	public String getDisplayString();

	public String getFriendlyName();

	public String getDisplayIcon();

	public String getDisplayTooltip();

	public String getComment();

	public String getComponentType();

	public boolean showInTree();

	public boolean isExpanded();

	public void setExpanded(boolean expanded);

	public ProjectComponentInterface getParent();

	public void setParent(ProjectComponentInterface parent);

	public Project getProject();

	/**
	 * ProjectComponent returns its live list; adding to it directly skips the parent update that
	 * addChild performs.
	 */
	public List<ProjectComponentInterface> getChildren();

	public void addChild(ProjectComponentInterface child);

	public void addChild(int index, ProjectComponentInterface child);

	public boolean removeChild(ProjectComponentInterface child);

	public int indexOf(ProjectComponentInterface child);

	public boolean isDescendentOf(ProjectComponentInterface ancestor);

	public boolean acceptsChild(ProjectComponentInterface child);

	public boolean isDisabled();

	public boolean isAllowAddSame();

	/**
	 * In ProjectComponent, validate runs validateAttributes and every child's validate and reports
	 * all messages together; validateAttributes checks this node alone.
	 */
	public void validate() throws ValidationException;

	public void validateAttributes() throws ValidationException;

	public void componentCreated(boolean agentMode);

	public SimpleElement findSimpleElement(String tagName);

	public TextElement findTextElement();
}
