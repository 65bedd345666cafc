package com.evtenia.ga.projects.compiler;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.core.taskregistry.TaskRegistry;
import com.evtenia.ga.core.taskregistry.TaskRegistryEntry;
import com.evtenia.ga.core.taskregistry.TaskRegistryException;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.SimpleElement;
import com.evtenia.ga.projects.Task;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.projects.TaskRegistryFactory;
import com.evtenia.ga.projects.TextElement;
import com.evtenia.ga.projects.XMLCommentElement;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Turns a project definition (XML) into a project tree. Each element becomes a component: the
 * root through getProject, sub-elements through the parent's create&lt;Tag&gt;Element method,
 * text-only elements through set&lt;Tag&gt;Element, and any other element of a task container
 * through the task registry (tag and version to class). Each XML attribute goes to the
 * component's set&lt;Name&gt;Attribute method. Problems are collected as error messages instead
 * of being thrown; the runtime compilers also validate the finished project.
 */
public abstract class Compiler
{
	protected CompilerType type = null;
	protected Locale locale = null;
	protected boolean designTime = false;
	/**
	 * This is replaced at the start of each compile, so a compiler must not run two compiles at
	 * once.
	 */
	protected List<Message> errors = new ArrayList<Message>();

	public Compiler(CompilerType type, Locale locale)
	{
		this.type = type;
		this.locale = locale;
	}

	public CompilerType getType()
	{
		return this.type;
	}

	public boolean isDesignTime()
	{
		return this.designTime;
	}

	public void setDesignTime(boolean designTime)
	{
		this.designTime = designTime;
	}

	public boolean hasErrors()
	{
		return !this.errors.isEmpty();
	}

	public List<Message> getErrors()
	{
		return this.errors;
	}

	/**
	 * Parses the definition; the file names the project for imports and messages.
	 */
	protected abstract Document getDocument(String xml, String file)
			throws ParserConfigurationException, SAXException, IOException, CompilationException;

	/**
	 * The empty project for the root tag and version attribute, or empty (with an error added)
	 * when the tag is not a project.
	 */
	protected abstract Optional<Project> getProject(String tagName, String projectVersion);

	/**
	 * Called once the root project exists, before its attributes and children are compiled.
	 */
	protected void projectCreated(Project project)
	{
	}

	/**
	 * Called for an attribute that names a resource. Returns true when the attribute must not be
	 * compiled further.
	 */
	protected boolean handleResource(ProjectComponent component, String tagName, String attribute, String name)
	{
		return false;
	}

	/**
	 * Whether the child may be added to the parent; adds an error when not.
	 */
	protected boolean validateChildAllowed(ProjectComponent parent, ProjectComponent child)
	{
		return true;
	}

	protected abstract Project getEmptyProject();

	public Project compile(byte[] xml, String file)
	{
		// Bytes are decoded as UTF-8. A null array is passed on and reported as project file not
		// found.
		return compile(xml == null ? null : new String(xml, StandardCharsets.UTF_8), file);
	}

	/**
	 * Compiles a whole project definition. On errors the (possibly partial) project is still
	 * returned; callers check hasErrors first.
	 */
	public Project compile(String xml, String file)
	{
		this.errors = new ArrayList<Message>();
		Document doc = parse(xml, file);
		// On a parse failure the empty project is returned, never null.
		if (doc == null)
			return getEmptyProject();
		Element root = doc.getDocumentElement();
		Optional<Project> created = getProject(root.getTagName(), attributeOrNull(root, "version"));
		if (!created.isPresent())
		{
			// getProject normally adds its own error. This covers an implementation that returns
			// empty without one.
			if (this.errors.isEmpty())
				this.errors.add(new Message(Message.Severity.ERROR, MessageFormat.format(
						DefaultCompilerMessages.getString("error.invalidRootElement"), root.getTagName())));
			return getEmptyProject();
		}
		Project project = created.get();
		// Locale and location are set before projectCreated and before any attribute setter runs.
		project.setLocale(this.locale);
		project.setLocation(file);
		projectCreated(project);
		compileElement(root, project);
		// Validation is skipped at design time, so unfinished projects still open. It also runs
		// only on an error-free tree.
		if (!this.designTime && this.errors.isEmpty())
			validate(project);
		return project;
	}

	/**
	 * Compiles a fragment (one element, for example a copied task) as a new child of the parent.
	 * The child is returned without being added to the parent.
	 */
	public ProjectComponent compile(ProjectComponent parent, String xml)
	{
		this.errors = new ArrayList<Message>();
		Document doc = parse(xml, null);
		if (doc == null)
			return null;
		// Unlike a whole compile, this runs no validation and no projectCreated.
		return createChild(parent, doc.getDocumentElement());
	}

	private Document parse(String xml, String file)
	{
		if (xml == null)
		{
			this.errors.add(new Message(Message.Severity.ERROR, DefaultCompilerMessages.getString("error.projectFileNotFound")));
			return null;
		}
		try
		{
			return getDocument(xml, file);
		}
		catch (SAXException e)
		{
			this.errors.add(new Message(Message.Severity.ERROR, MessageFormat.format(
					DefaultCompilerMessages.getString("error.invalidXML"), e.getMessage())));
		}
		catch (CompilationException e)
		{
			this.errors.add(new Message(Message.Severity.ERROR, e.getMessage()));
		}
		catch (ParserConfigurationException | IOException | RuntimeException e)
		{
			// Runtime failures of the parser also become error messages instead of escaping.
			this.errors.add(new Message(e));
		}
		return null;
	}

	protected Document parseXML(String xml) throws ParserConfigurationException, SAXException, IOException
	{
		XMLParser parser = new XMLParser();
		// Comments are kept only at design time, where compileElement turns them into
		// XMLCommentElement children.
		parser.setIgnoreComments(!this.designTime);
		return parser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	private void validate(Project project)
	{
		try
		{
			project.validate();
		}
		catch (ValidationException e)
		{
			this.errors.addAll(e.getMessages());
		}
	}

	private static String attributeOrNull(Element element, String name)
	{
		Attr a = element.getAttributeNode(name);
		return a == null ? null : a.getValue();
	}

	/**
	 * Sets the element's attributes on the component and compiles its child nodes.
	 */
	protected void compileElement(Element element, ProjectComponent component)
	{
		// Resources are handled only after every attribute is set, so handleResource sees the
		// finished component.
		List<String[]> resources = new ArrayList<String[]>();
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			Attr attr = (Attr) attributes.item(i);
			String name = attr.getName();
			String value = attr.getValue();
			// An attribute whose setter is missing or fails is never treated as a resource.
			if (!setAttribute(component, element.getTagName(), name, value))
				continue;
			if (isResourceAttribute(component, name))
				resources.add(new String[] { name, value });
		}
		for (String[] resource : resources)
			handleResource(component, element.getTagName(), resource[0], resource[1]);

		NodeList nodes = element.getChildNodes();
		StringBuilder text = null;
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			switch (node.getNodeType())
			{
				case Node.ELEMENT_NODE:
					ProjectComponent child = createChild(component, (Element) node);
					if (child != null)
						component.addChild(child);
					break;
				case Node.COMMENT_NODE:
					if (this.designTime)
						component.addChild(new XMLCommentElement(component, node.getNodeValue()));
					break;
				case Node.CDATA_SECTION_NODE:
				case Node.TEXT_NODE:
					// Whitespace-only text between elements is dropped, while CDATA is always
					// kept. Kept pieces are joined in order, so "a" followed by CDATA "b" gives
					// "ab".
					if (node.getNodeType() == Node.CDATA_SECTION_NODE || node.getNodeValue().trim().length() > 0)
					{
						if (text == null)
							text = new StringBuilder();
						text.append(node.getNodeValue());
					}
					break;
				default:
					break;
			}
		}
		// The text is applied after all child elements are compiled.
		if (text != null)
			setText(component, element.getTagName(), text.toString());
	}

	private boolean setAttribute(ProjectComponent component, String tagName, String name, String value)
	{
		try
		{
			// The setter is a public method taking one String, named set<Name>Attribute; for
			// example, "condition" becomes setConditionAttribute.
			Method m = component.getClass().getMethod(ProjectUtilities.getAttributeWriteMethod(name), String.class);
			m.invoke(component, value);
			return true;
		}
		catch (NoSuchMethodException e)
		{
			this.errors.add(new Message(Message.Severity.ERROR, MessageFormat.format(
					DefaultCompilerMessages.getString("error.invalidAttribute"), tagName, name)));
		}
		catch (InvocationTargetException e)
		{
			this.errors.add(new Message(Message.Severity.ERROR, MessageFormat.format(
					DefaultCompilerMessages.getString("error.invalidAttributeValue"), tagName, name, value,
					String.valueOf(e.getCause().getMessage()))));
		}
		catch (IllegalAccessException e)
		{
			this.errors.add(new Message(e));
		}
		return false;
	}

	/**
	 * A resource attribute is one for which the component's getResourceType(String) method
	 * gives a type, or, on a component with getResourceType(), one named resourceId or ending in
	 * ResourceId (such as sourceResourceId).
	 */
	private static boolean isResourceAttribute(ProjectComponent component, String attribute)
	{
		try
		{
			Method m = component.getClass().getMethod("getResourceType", String.class);
			return m.invoke(component, attribute) != null;
		}
		catch (NoSuchMethodException e)
		{
			try
			{
				component.getClass().getMethod("getResourceType");
				return "resourceId".equals(attribute) || attribute.endsWith("ResourceId");
			}
			catch (NoSuchMethodException e2)
			{
				return false;
			}
		}
		catch (ReflectiveOperationException e)
		{
			// A getResourceType(String) that throws counts as no resource.
			return false;
		}
	}

	private void setText(ProjectComponent component, String tagName, String text)
	{
		try
		{
			Method m = component.getClass().getMethod(ProjectUtilities.getTextElementWriteMethod(), String.class);
			m.invoke(component, text);
			// The text is also kept as a TextElement child. Nothing is added when the setter is
			// missing or fails.
			component.addChild(new TextElement(component, text));
		}
		catch (NoSuchMethodException e)
		{
			this.errors.add(new Message(Message.Severity.ERROR, MessageFormat.format(
					DefaultCompilerMessages.getString("error.textNotAllowed"), tagName)));
		}
		catch (ReflectiveOperationException e)
		{
			this.errors.add(new Message(e));
		}
	}

	/**
	 * Creates and compiles the component for a child element, or adds an error and returns null.
	 */
	protected ProjectComponent createChild(ProjectComponent parent, Element element)
	{
		String tag = element.getTagName();
		ProjectComponent child = null;
		try
		{
			// The lookup order is a create method first, then a simple-element setter, then the
			// task registry for task containers.
			Method create = findCreateMethod(parent, tag);
			if (create != null)
			{
				// A create method with one parameter gets the tag; connector tasks read the add-on
				// and action from it.
				child = (ProjectComponent) (create.getParameterCount() == 1 ? create.invoke(parent, tag) : create.invoke(parent));
			}
			else
			{
				Method setter = findSimpleElementSetter(parent, tag);
				if (setter != null)
				{
					String value = element.getTextContent();
					setter.invoke(parent, value);
					// A simple element is finished here, so its attributes and child elements are
					// not compiled. getTextContent also takes the text of nested elements.
					return new SimpleElement(parent, tag, value);
				}
				if (parent instanceof TaskContainer)
					child = createTask((TaskContainer) parent, tag, attributeOrNull(element, "version"));
			}
		}
		catch (InvocationTargetException e)
		{
			Throwable cause = e.getCause() == null ? e : e.getCause();
			this.errors.add(new Message(Message.Severity.ERROR, MessageFormat.format(
					DefaultCompilerMessages.getString("error.createElement"), tag, String.valueOf(cause.getMessage()))));
			return null;
		}
		catch (ReflectiveOperationException | TaskRegistryException | ClassCastException e)
		{
			this.errors.add(new Message(Message.Severity.ERROR, MessageFormat.format(
					DefaultCompilerMessages.getString("error.createElement"), tag, String.valueOf(e.getMessage()))));
			return null;
		}
		if (child == null)
		{
			this.errors.add(new Message(Message.Severity.ERROR, MessageFormat.format(
					DefaultCompilerMessages.getString("error.invalidElement"), parent.getTagName(), tag)));
			return null;
		}
		// The parent is set before compiling, so setters and nested children can reach it. Adding
		// the child is left to the caller.
		child.setParent(parent);
		compileElement(element, child);
		// This check runs after compiling, so it sees the child's attributes. A refused child
		// keeps any compile errors it produced.
		if (!validateChildAllowed(parent, child))
			return null;
		return child;
	}

	private static Method findCreateMethod(ProjectComponentInterface parent, String tag)
	{
		String name = ProjectUtilities.getElementCreateMethod(tag);
		try
		{
			// For connector tags the return type is not checked here. A wrong one surfaces as
			// ClassCastException in createChild.
			if (tag.startsWith(ProjectUtilities.CC_TAG_PREFIX))
				return parent.getClass().getMethod(name, String.class);
			Method m = parent.getClass().getMethod(name);
			// A create method that returns no component does not count, and the tag falls through
			// to the other lookups.
			return ProjectComponentInterface.class.isAssignableFrom(m.getReturnType()) ? m : null;
		}
		catch (NoSuchMethodException e)
		{
			return null;
		}
	}

	private static Method findSimpleElementSetter(ProjectComponentInterface parent, String tag)
	{
		try
		{
			return parent.getClass().getMethod(ProjectUtilities.getElementWriteMethod(tag), String.class);
		}
		catch (NoSuchMethodException e)
		{
			return null;
		}
	}

	/**
	 * Creates the task registered for the tag (and version, when given) in the container.
	 */
	protected Task createTask(TaskContainer parent, String tag, String version) throws TaskRegistryException,
			ReflectiveOperationException
	{
		String className = getTaskClassName(tag, version);
		if (className == null)
			return null;
		return parent.createTask(className);
	}

	/**
	 * The class registered for the tag: the one of the given version, else the first entry of
	 * that tag.
	 */
	protected String getTaskClassName(String tag, String version) throws TaskRegistryException
	{
		TaskRegistry registry = TaskRegistryFactory.getTaskRegistry(TaskRegistryFactory.Type.RDBMS);
		// The key is the tag, a space and the version, with 1.0 when the element has none; tag
		// "task" without a version gives "task 1.0".
		String className = registry.getImplClass(tag + " " + (version == null ? "1.0" : version));
		if (className == null)
		{
			// This falls back to the first entry of the tag in registry order, so an unknown
			// version still compiles with some registered class.
			for (TaskRegistryEntry entry : registry.getAllEntries())
			{
				if (tag.equals(entry.getTag()))
					return entry.getImplClass();
			}
		}
		return className;
	}
}
