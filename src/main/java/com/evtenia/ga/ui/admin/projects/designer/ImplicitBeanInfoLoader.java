package com.evtenia.ga.ui.admin.projects.designer;

import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.descriptors.AttributeDescriptor;
import com.evtenia.ga.projects.descriptors.ElementDescriptor;
import com.evtenia.ga.projects.descriptors.PCTabDescriptor;
import com.evtenia.ga.projects.descriptors.PCTabPanelDescriptor;
import com.evtenia.ga.projects.descriptors.ProjectComponentDescriptor;

import java.beans.Introspector;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * This class loads a ProjectComponent descriptor based on the JavaBeans naming conventions.
 */
public class ImplicitBeanInfoLoader
{
	/** The constants used to identify simple attributes. */
	private static final Pattern ATTRIBUTE_PATTERN = Pattern.compile("^set.+Attribute$");
	/**
	 * These patterns only preselect by name; the signature checks below decide what is kept.
	 */
	private static final Pattern SIMPLE_ELEMENT_PATTERN = Pattern.compile("^set.+Element$");
	private static final Pattern SUBELEMENT_PATTERN = Pattern.compile("^create.+Element$");
	private static final String TEXT_ELEMENT_WRITE_METHOD = "setText";
	private static final String TEXT_ELEMENT_READ_METHOD = "getText";
	
	/**
	 * Loads an implicit BeanInfo.  This method analyzes the class and implements
	 * a short-cut version of the BeanInfo using the following design patterns:
	 *
	 *  - Simple attributes are new public methods with a void return type named set<label>Attribute and a single String parameter.
	 *    The corresponding method get<label>Attribute is required and should have the void parameter and String return such as
	 *    with setters/getters of regular properties.  This method returns a new AttributeDescriptor with the name being 
	 *    decapitalized <label> for each matching set/get pair.  The get/set pair prevent methods that have validator like method
	 *    signatures from appearing.
	 *  - Simple elements are new public methods with a void return type named set<label>Element and a single String parameter.
	 *    The corresponding method get<label>Element is required and should have the void parameter and String return such as
	 *    with setters/getters of regular properties.  This method returns a new AttributeDescriptor with the name being 
	 *    decapitalized <label> for each matching set/get pair.
	 *  - Subelements are new public methods with any return type named create<label>Element and no parameters.  This method
	 *    returns a new ElementDescriptor with the name being decapitalized <label> for each match.  However, if the return type
	 *    is not a subclass of ProjectComponent then the method is ingored as it is not a subelement.
	 *  - The text element is the character data of a ProjectComponent.  This is supported with the setText and getText.
	 * 
	 * A simple check is made to ensure the method return type and parameters are appropriate and other methods are ignored.
	 * All descriptors are placed in a single hidden tab named "basic" inside a tab panel named "main".
	 */
	public static ProjectComponentDescriptor loadBeanInfo(Class c)
	{
		// Only methods declared directly on c are considered, not inherited ones.
		return loadBeanInfo(c, false);
	}

	/**
	 * Loads an implicit BeanInfo.  This method behaves the same as loadBeanInfo in determining the element types.
	 * However, this method allows control over whether or not inherited methods should be included.  If the 
	 * inherited flag is false, then only declared attributes are retrieved.  If  the inherited flag is true,
	 * then all attributes declared and inherited are retieved.
	 * <p>  
	 * Assuming Foo has a superclass of FooParent with a set/get Abc attribute and a set/get Def simple Element and Foo
	 * has a set/get Xyz attribute and a set/get Pdq simple Element and a create Bar element...
	 * - If inherited is true, then the attributes Abc and Xyz are included along with the simple elements Def and Pdq with
	 *   no subelements since Bar returns a String and not ProjectComponent.
	 * - If inherited is false, then only the attribute Xyz is included along with the simple element Pdq with no subelements.
	 * 
	 * @param c				The ProjectComponent's Class.
	 * @param inherited		A flag representing whether or not to consider inherited methods.
	 * 
	 * @return The BeanInfo.
	 */
	public static ProjectComponentDescriptor loadBeanInfo(Class c, boolean inherited)
	{
		// Create a new ProjectComponent descriptor and discover tab panels and tab placement
		ProjectComponentDescriptor descriptor = new ProjectComponentDescriptor(c);
		descriptor.setName(c.getSimpleName());
		descriptor.setAutoDiscovered(true);
		List tabPanels = new ArrayList<>();
		final PCTabPanelDescriptor mainPanel = new PCTabPanelDescriptor(c);
		final List tabs = new ArrayList<>();
		mainPanel.setTabs(tabs);
		mainPanel.setName("main");
		tabPanels.add(mainPanel);
		final PCTabDescriptor mainTab = new PCTabDescriptor(c);
		mainTab.setAutoDiscovered(true);
		mainTab.setName("basic");
		mainTab.setLabel("Basic");
		mainTab.setVisible(false);
		tabs.add(mainTab);
		final List<AttributeDescriptor> attributes = new ArrayList<>();
		attributes.addAll(getAttributes(c, inherited));
		// The order is fixed: attributes first, then simple elements, then the text element.
		attributes.addAll(getSimpleElements(c, inherited));
		final AttributeDescriptor textElement = getTextElement(c, inherited);
		if (textElement != null)
		{
			attributes.add(textElement);
		}
		mainTab.setAttributes(attributes);
		descriptor.setTabPanels(tabPanels);
		
		// Populate subelements
		descriptor.setSubelements(getSubelementDescriptors(c, inherited));
		
		
		return descriptor;
	}
	
	
	/**
	 * Autocreates the AttributeDescriptors for a ProjectComponent
	 * 
	 * @param c				The ProjectComponent's Class.
	 * @param inherited		A flag representing whether or not to consider inherited methods.
	 * 
	 * @return The list of descriptors, possibly an empty list.
	 */
	private static List<AttributeDescriptor> getAttributes(Class c, boolean inherited)
	{
		final List<AttributeDescriptor> attributes = new ArrayList<>();
		// getMethods returns only public methods, including inherited ones; the inherited flag
		// filters them afterwards. Their order is not specified, so the order of descriptors is
		// not stable.
		for (Method currentMethod : c.getMethods())
		{
			// Check static
			if (!isValidMethod(currentMethod))
			{
				continue;
			}
			// When inherited is false, a method only counts if c itself declares it, even when it
			// overrides a superclass method.
			if (!inherited && !currentMethod.getDeclaringClass().equals(c))
			{
				continue;
			}
			
			// Use the naming pattern to find possible attribute methods
			String methodName = currentMethod.getName();
			if (ATTRIBUTE_PATTERN.matcher(methodName).matches())
			{
				// Ensure that the method takes a single String
				Class[] parameterTypes = currentMethod.getParameterTypes();
				if (parameterTypes == null || parameterTypes.length != 1 || !parameterTypes[0].equals(String.class))
				{
					continue;
				}

				// Ensure the method returns void
				Class returnType = currentMethod.getReturnType();
				if (!void.class.equals(returnType))
				{
					continue;
				}
				
				// Try to load the get<label>Attribute to see if the get and set exist as a pair
				String capitalizedName = methodName.substring(3, methodName.length() - 9);
				String getMethodName = "get" + capitalizedName + "Attribute";
				try
				{
					// The getter is looked up with getMethod, so an inherited getter satisfies the
					// pair even when inherited is false.
					Method getMethod = c.getMethod(getMethodName);

					// Check static
					if (!isValidMethod(getMethod))
					{
						continue;
					}
					
					// Ensure that the getMethod is a void String return type get
					parameterTypes = getMethod.getParameterTypes();
					if (parameterTypes.length != 0)
					{
						continue;
					}
					returnType = getMethod.getReturnType();
					if (!String.class.equals(returnType))
					{
						continue;
					}
				}
				catch (NoSuchMethodException e)
				{
					continue;
				}
				
				// Found a properly typed pair of methods
				String name = Introspector.decapitalize(capitalizedName);
				AttributeDescriptor descriptor = new AttributeDescriptor(c);
				// Type 1 marks a simple attribute, 2 a simple element and 3 the text element.
				descriptor.setType(1);
				descriptor.setName(name);
				descriptor.setFieldType("textField");
				descriptor.setAutoDiscovered(true);
				attributes.add(descriptor);
			}
		}
		return attributes;
	}
	
	/**
	 * Autocreates the AttributeDescriptors for a ProjectComponent's simple elements (setLabelElement).
	 * 
	 * @param c				The ProjectComponent's Class.
	 * @param inherited		A flag representing whether or not to consider inherited methods.
	 * 
	 * @return The list of descriptors, possibly an empty list.
	 */
	private static List<AttributeDescriptor> getSimpleElements(Class c, boolean inherited)
	{
		final List<AttributeDescriptor> attributes = new ArrayList<>();
		for (Method currentMethod : c.getMethods())
		{
			// Check static
			if (!isValidMethod(currentMethod))
			{
				continue;
			}
			if (!inherited && !currentMethod.getDeclaringClass().equals(c))
			{
				continue;
			}
			
			// Use the naming pattern to find possible simple element methods
			String methodName = currentMethod.getName();
			if (SIMPLE_ELEMENT_PATTERN.matcher(methodName).matches())
			{
				// Ensure that the method takes a single String
				Class[] parameterTypes = currentMethod.getParameterTypes();
				if (parameterTypes == null || parameterTypes.length != 1 || !parameterTypes[0].equals(String.class))
				{
					continue;
				}

				// Ensure the method returns void
				Class returnType = currentMethod.getReturnType();
				if (!void.class.equals(returnType))
				{
					continue;
				}
				
				// Try to load the get<label>Element to see if the get and set exist as a pair
				String capitalizedName = methodName.substring(3, methodName.length() - 7);
				String getMethodName = "get" + capitalizedName + "Element";
				try
				{
					Method getMethod = c.getMethod(getMethodName);

					// Check static
					if (!isValidMethod(getMethod))
					{
						continue;
					}
					
					// Ensure that the getMethod is a void String return type get
					parameterTypes = getMethod.getParameterTypes();
					if (parameterTypes == null || parameterTypes.length != 0)
					{
						continue;
					}
					returnType = getMethod.getReturnType();
					if (!String.class.equals(returnType))
					{	
						continue;
					}
				}
				catch (NoSuchMethodException e)
				{
					continue;
				}
				
				// Found a properly typed pair of methods
				String name = Introspector.decapitalize(capitalizedName);
				AttributeDescriptor descriptor = new AttributeDescriptor(c);
				descriptor.setType(2);
				descriptor.setName(name);
				descriptor.setFieldType("textArea");
				descriptor.setRows(3);
				descriptor.setCols(50);
				descriptor.setAutoDiscovered(true);
				attributes.add(descriptor);
			}
		}
		return attributes;
	}
	
	/**
	 * Autocreates the ElementDescriptors for a ProjectComponent's subelements (createLabelElement).
	 * 
	 * @param c				The ProjectComponent's Class.
	 * @param inherited		A flag representing whether or not to consider inherited methods.
	 * 
	 * @return The list of descriptors, possibly an empty list.
	 */
	private static List<ElementDescriptor> getSubelementDescriptors(Class c, boolean inherited)
	{
		final List<ElementDescriptor> elements = new ArrayList<>();
		for (Method currentMethod : c.getMethods())
		{
			// Check static
			if (!isValidMethod(currentMethod))
			{
				continue;
			}
			if (!inherited && !currentMethod.getDeclaringClass().equals(c))
			{
				continue;
			}
			
			// Use the naming pattern to find possible subelement methods
			String methodName = currentMethod.getName();
			if (SUBELEMENT_PATTERN.matcher(methodName).matches())
			{
				// Ensure that the method takes no parameters
				Class[] parameterTypes = currentMethod.getParameterTypes();
				if (parameterTypes == null || parameterTypes.length != 0)
				{
					continue;
				}

				// Ensure the return type is a ProjectComponent
				final Class returnType = currentMethod.getReturnType();
				// A void return type fails the check; any other return type must have
				// ProjectComponent among its superclasses. Interfaces and primitives have no such
				// superclass, so they are skipped.
				if (returnType != null && !void.class.equals(returnType))
				{
					Class test = returnType;
					while (test != null && !test.equals(ProjectComponent.class))
					{
						test = test.getSuperclass();
					}
					if (!ProjectComponent.class.equals(test))
					{
						continue;
					}
				}
				else
				{	
					continue;
				}
				
				// Author an element with no conditionality (no choice, no sequence)
				final String capitalizedName = methodName.substring(6, methodName.length() - 7);
				String name = Introspector.decapitalize(capitalizedName);
				final ElementDescriptor descriptor = new ElementDescriptor();
				descriptor.setName(name);
				descriptor.setAutoDiscovered(true);
				descriptor.setVisible(false);
				elements.add(descriptor);
			}
		}
		return elements;
	}

	/**
	 * Autocreates the AttributeDescriptor for a ProjectComponent's text element.
	 * 
	 * @param c				The ProjectComponent's Class.
	 * @param inherited		A flag representing whether or not to consider inherited methods.
	 * 
	 * @return The descriptor, or null if there is no usable setText/getText pair.
	 */
	private static AttributeDescriptor getTextElement(Class c, boolean inherited)
	{
		// Look up the setText/getText pair
		try
		{
			// Requires setText(String); a missing method throws NoSuchMethodException, which is
			// caught below and treated as having no text element.
			final Method writeMethod = c.getMethod(TEXT_ELEMENT_WRITE_METHOD, new Class[] {String.class});
			if (!inherited && !writeMethod.getDeclaringClass().equals(c))
			{
				return null;
			}
			
			if (!isValidMethod(writeMethod))
			{
				return null;
			}
			
			// Check static
			if (!isValidMethod(c.getMethod(TEXT_ELEMENT_READ_METHOD)))
			{
				return null;
			}
			
			// Create the text descriptor
			final AttributeDescriptor descriptor = new AttributeDescriptor(c);
			descriptor.setType(3);
			descriptor.setName("text");
			descriptor.setFieldType("textArea");
			descriptor.setRows(3);
			descriptor.setCols(50);
			descriptor.setAutoDiscovered(true);
			return descriptor;
		}
		catch (Throwable t)
		{
			return null;
		}
	}

	/**
	 * Helper method checks static
	 */
	private static boolean isValidMethod(final Method method)
	{
		final int modifiers = method.getModifiers();
		// Static methods are excluded; every public instance method is accepted.
		if (Modifier.isStatic(modifiers))
		{
			return false;
		}
		return true;
	}
}
