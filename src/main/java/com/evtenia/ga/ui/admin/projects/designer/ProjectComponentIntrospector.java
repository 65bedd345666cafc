package com.evtenia.ga.ui.admin.projects.designer;

import com.evtenia.commons.LRUCache;
import com.evtenia.ga.projects.descriptors.ElementDescriptor;
import com.evtenia.ga.projects.descriptors.PCTabDescriptor;
import com.evtenia.ga.projects.descriptors.PCTabPanelDescriptor;
import com.evtenia.ga.projects.descriptors.ProjectComponentDescriptor;

import java.beans.IntrospectionException;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.SAXException;

/**
 * Builds ProjectComponentDescriptors by walking a class and its superclasses, and caches the
 * result per class and locale.
 */
public class ProjectComponentIntrospector
{

	/**
	 * Cache which stores retrieved ProjectComponentDescriptor instances.
	 */
	private static LRUCache<ProjectCacheWrapper, ProjectComponentDescriptor> cache = new LRUCache<ProjectCacheWrapper, ProjectComponentDescriptor>(150);

	/**
	 * Retrieves the ProjectComponentDescriptor of the parameter classname and locale.
	 * 
	 * @param className
	 * @param locale
	 * @return ProjectComponentDescriptor instance corresponding to the parameter class and locale
	 * @throws IntrospectionException
	 */
	public static ProjectComponentDescriptor getProjectComponentDescriptor(String className, Locale locale) throws IntrospectionException
	{
		try
		{
			return getProjectComponentDescriptor(Class.forName(className), locale);
		} catch (ClassNotFoundException e)
		{
			throw new IntrospectionException(e.toString());
		} catch (IntrospectionException ie)
		{
			throw ie;
		}
	}

	/**
	 * Retrieves the ProjectComponentDescriptor of the parameter class merged with
	 * those of its superclasses for the corresponding locale.
	 * 
	 * @param clazz
	 * @param locale
	 * @return ProjectComponentDescriptor instance corresponding to the parameter class and locale
	 * @throws IntrospectionException
	 */
	public static ProjectComponentDescriptor getProjectComponentDescriptor(Class<?> clazz, Locale locale) throws IntrospectionException
	{
		ProjectCacheWrapper wrapper = new ProjectCacheWrapper(clazz, locale);
		ProjectComponentDescriptor pcd = cache.get(wrapper);
		if (pcd != null)
		{
			return pcd;
		}
		// The walk starts at the class itself, so its descriptor is the base and superclass
		// descriptors are merged into it. Object is never parsed. The loop ends only on reaching
		// Object, so an interface or Object itself as the argument would reach a null superclass.
		boolean explicit = false;
		do
		{
			ProjectComponentBeanInfoParser parser = new ProjectComponentBeanInfoParser(clazz, locale);
			try
			{
				parser.parse();
				explicit = true;
				if (pcd == null)
				{
					pcd = parser.getProjectComponentDescriptor();
				} else
				{
					pcd.merge(parser.getProjectComponentDescriptor());
				}
			} catch (ExplicitBeanInfoNotFoundException e)
			{
				if (pcd == null)
				{
					// Classes without an explicit BeanInfo XML still contribute, through implicit
					// loading.
					pcd = ImplicitBeanInfoLoader.loadBeanInfo(clazz);
				} else
				{
					pcd.merge(ImplicitBeanInfoLoader.loadBeanInfo(clazz));
				}
			} catch (SAXException saxException)
			{
				throw new IntrospectionException(saxException.getMessage());
			} catch (Throwable t)
			{
				throw new IntrospectionException(t.getMessage());
			}
			clazz = clazz.getSuperclass();
		} while (!clazz.equals(Object.class));
		// With no BeanInfo XML anywhere in the class chain, the auto-discovered tab and
		// sub-elements are the only ones the designer has, so they are shown, the sub-elements
		// labelled after their names (publicKey as "Public Key").
		if (!explicit)
		{
			for (Object panel : pcd.getTabPanels())
			{
				for (Object tab : ((PCTabPanelDescriptor) panel).getTabs())
					((PCTabDescriptor) tab).setVisible(true);
			}
			for (ElementDescriptor ed : pcd.getSubelements())
			{
				ed.setVisible(true);
				ed.setLabel(StringUtils.capitalize(StringUtils.join(StringUtils.splitByCharacterTypeCamelCase(ed.getName()), ' ')));
			}
		}
		// Only fully built descriptors are cached; any failure throws before this point, so
		// nothing is cached for it.
		cache.put(wrapper, pcd);
		return pcd;
	}

}
