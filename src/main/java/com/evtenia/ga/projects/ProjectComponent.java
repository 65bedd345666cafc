package com.evtenia.ga.projects;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.logging.MessageType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of every node of a project tree. It keeps the parent and the ordered children (the order
 * of the project definition), and sends log messages to the listeners of its project.
 * <p>
 * Subclasses expose their XML attributes as get/set&lt;Name&gt;Attribute(String) pairs, simple
 * elements as get/set&lt;Name&gt;Element(String) pairs and sub-elements as
 * create&lt;Name&gt;Element() methods; the compiler and the designer find them by these names.
 */
public abstract class ProjectComponent implements ProjectComponentInterface
{
	private static final long serialVersionUID = 3785913573016000287L;

	private ProjectComponentInterface parent = null;
	/**
	 * Kept in definition order; getChildren hands out this live list.
	 */
	private List<ProjectComponentInterface> children = new ArrayList<ProjectComponentInterface>();
	private boolean expanded = true;

	public ProjectComponent(ProjectComponentInterface parent)
	{
		this.parent = parent;
	}

	public abstract String getTagName();

	public String getDisplayString()
	{
		return getFriendlyName();
	}

	public String getFriendlyName()
	{
		return getTagName();
	}

	public String getDisplayIcon()
	{
		return null;
	}

	public String getDisplayTooltip()
	{
		return getDisplayString();
	}

	/**
	 * The text of the XML comment written just before this component, or null.
	 */
	public String getComment()
	{
		if (this.parent == null)
			return null;
		List<ProjectComponentInterface> siblings = this.parent.getChildren();
		int index = siblings.indexOf(this);
		// Only the sibling directly before this one counts, so the first child never has a
		// comment. indexOf matches by equals and takes the first match.
		if (index > 0 && siblings.get(index - 1) instanceof XMLCommentElement)
			return ((XMLCommentElement) siblings.get(index - 1)).getText();
		return null;
	}

	/**
	 * An extra style class for the designer's outline, or null to use the parent's tag.
	 */
	public String getComponentType()
	{
		return null;
	}

	/**
	 * Whether the designer's outline shows this component as a node of its own.
	 */
	public boolean showInTree()
	{
		return true;
	}

	/**
	 * Whether this component may be used in a project that runs on an agent.
	 */
	public boolean isAgentComponent()
	{
		return true;
	}

	/**
	 * The attribute whose value heads this component where it is listed as a sub-element.
	 */
	public String getComponentHeaderAttribute()
	{
		return null;
	}

	public ProjectComponentInterface getParent()
	{
		return this.parent;
	}

	public void setParent(ProjectComponentInterface parent)
	{
		this.parent = parent;
	}

	public Project getProject()
	{
		// A detached node has no project; the lookup climbs the parent chain to whichever node
		// answers.
		if (this.parent == null)
			return null;
		return this.parent.getProject();
	}

	public List<ProjectComponentInterface> getChildren()
	{
		return this.children;
	}

	public void addChild(ProjectComponentInterface child)
	{
		// The child is not removed from a former parent, so moving a node needs removeChild on the
		// old parent first, or it sits in both lists.
		child.setParent(this);
		this.children.add(child);
	}

	public void addChild(int index, ProjectComponentInterface child)
	{
		child.setParent(this);
		this.children.add(index, child);
	}

	public boolean removeChild(ProjectComponentInterface child)
	{
		// The removed child keeps its parent reference.
		return this.children.remove(child);
	}

	public int indexOf(ProjectComponentInterface child)
	{
		return this.children.indexOf(child);
	}

	public boolean isDescendentOf(ProjectComponentInterface ancestor)
	{
		// Compares by identity and starts at the parent, so a node is never its own descendant.
		for (ProjectComponentInterface p = getParent(); p != null; p = p.getParent())
		{
			if (p == ancestor)
				return true;
		}
		return false;
	}

	/**
	 * A child is accepted when this component has a create method for the child's tag.
	 */
	public boolean acceptsChild(ProjectComponentInterface child)
	{
		try
		{
			// getMethod finds only public methods, inherited ones included, and here only one
			// taking no parameters.
			getClass().getMethod(ProjectUtilities.getElementCreateMethod(child.getTagName()));
			return true;
		}
		catch (NoSuchMethodException e)
		{
			return false;
		}
	}

	public boolean isDisabled()
	{
		// Plain elements follow their parent.
		return this.parent != null && this.parent.isDisabled();
	}

	public boolean isAllowAddSame()
	{
		return true;
	}

	public boolean isExpanded()
	{
		return this.expanded;
	}

	public void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
	}

	public void componentCreated(boolean agentMode)
	{
	}

	/**
	 * The factory properties are ignored unless a subclass overrides this.
	 */
	public void componentCreated(boolean agentMode, Map<String, String> factoryProperties)
	{
		componentCreated(agentMode);
	}

	public void validateAttributes() throws ValidationException
	{
	}

	/**
	 * Validates this component's attributes and then every child, reporting all messages in one
	 * exception.
	 */
	public void validate() throws ValidationException
	{
		List<Message> messages = new ArrayList<Message>();
		try
		{
			validateAttributes();
		}
		catch (ValidationException e)
		{
			messages.addAll(e.getMessages());
		}
		// Iterating a copy lets a child's validate change this list without
		// ConcurrentModificationException. Failures do not stop the loop, so one exception carries
		// every message of the subtree.
		for (ProjectComponentInterface child : new ArrayList<ProjectComponentInterface>(this.children))
		{
			try
			{
				child.validate();
			}
			catch (ValidationException e)
			{
				messages.addAll(e.getMessages());
			}
		}
		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}

	/**
	 * The simple element child with the given tag, or null.
	 */
	public SimpleElement findSimpleElement(String tagName)
	{
		for (ProjectComponentInterface child : this.children)
		{
			// Returns the first match; a null tagName throws NullPointerException once a
			// SimpleElement is reached.
			if (child instanceof SimpleElement && tagName.equals(child.getTagName()))
				return (SimpleElement) child;
		}
		return null;
	}

	/**
	 * The character data child, or null.
	 */
	public TextElement findTextElement()
	{
		for (ProjectComponentInterface child : this.children)
		{
			if (child instanceof TextElement)
				return (TextElement) child;
		}
		return null;
	}

	/**
	 * The value of the named attribute read through its get&lt;Name&gt;Attribute method, or
	 * null when there is none.
	 */
	public String getAttribute(String attributeName)
	{
		try
		{
			// Any failure, such as no getter, a non-String result or an exception thrown by the
			// getter, gives null, the same as an absent attribute.
			Method m = getClass().getMethod(ProjectUtilities.getAttributeReadMethod(attributeName));
			return (String) m.invoke(this);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public void fireInfo(Object source, String message)
	{
		fireLog(source, MessageType.INFO, message);
	}

	public void fireWarning(Object source, String message)
	{
		fireLog(source, MessageType.WARN, message);
	}

	public void fireError(Object source, String message)
	{
		fireLog(source, MessageType.ERROR, message);
	}

	public void fireDebug(Object source, String message)
	{
		fireLog(source, MessageType.DEBUG, message);
	}

	protected void fireLog(Object source, MessageType type, String message)
	{
		// Log and execution events are dropped while the component is not attached to a project.
		Project p = getProject();
		if (p != null)
			p.fireLogEvent(source, type, message);
	}

	public void fireExecutionStarted(ExecutionEvent event)
	{
		Project p = getProject();
		if (p != null)
			p.notifyExecutionStarted(event);
	}

	public void fireExecutionFinished(ExecutionEvent event)
	{
		Project p = getProject();
		if (p != null)
			p.notifyExecutionFinished(event);
	}

	@Override
	public String toString()
	{
		return getDisplayString();
	}
}
