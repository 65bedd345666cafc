package com.evtenia.ga.core.monitors;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

import java.util.ArrayList;
import java.util.List;

/**
 * XML bean representing the &lt;wildcardFilter&gt; element in a monitor
 * definition.  It holds the include and exclude patterns of the filter.
 */
public class WildcardFilterMonitorDefinition extends AbstractXMLBean
{
	/**
	 * The name of the element, i.e. "wildcardFilter".
	 */
	public static final String TAG_NAME = "wildcardFilter";

	/**
	 * Both lists stay null until the matching create or add method runs, so the getters may return null.
	 */
	private List<WildcardFilterIncludeMonitorDefinition> includes = null;
	private List<WildcardFilterExcludeMonitorDefinition> excludes = null;
	
	/* (non-Javadoc)
	 * @see com.evtenia.commons.xmlbeans.AbstractXMLBean#getTagName()
	 */
	@Override
	public String getTagName()
	{
		return(TAG_NAME);
	}

	/**
	 * Gets the include definitions.
	 * 
	 * @return the include definition list
	 */
	public List<WildcardFilterIncludeMonitorDefinition> getIncludes()
	{
		return(includes);
	}

	/**
	 * Gets the exclude definitions.
	 * 
	 * @return the exclude definition list
	 */
	public List<WildcardFilterExcludeMonitorDefinition> getExcludes()
	{
		return(excludes);
	}

	/**
	 * Adds an include definition bean.
	 */
	public void addInclude(WildcardFilterIncludeMonitorDefinition include)
	{
		// The list is created here if it is still null; this path
		// also registers the child element.
		if(includes == null)
			includes = new ArrayList<WildcardFilterIncludeMonitorDefinition>(1);
		includes.add(include);
		addChild(include);
	}

	/**
	 * Adds an exclude definition bean.
	 */
	public void addExclude(WildcardFilterExcludeMonitorDefinition exclude)
	{
		// The list is created here if it is still null; this path
		// also registers the child element.
		if(excludes == null)
			excludes = new ArrayList<WildcardFilterExcludeMonitorDefinition>(1);
		excludes.add(exclude);
		addChild(exclude);
	}

	/**
	 * Creates and adds an include definition bean.
	 * 
	 * @return the newly created include definition
	 * 
	 * @see WildcardFilterIncludeMonitorDefinition
	 */
	public WildcardFilterIncludeMonitorDefinition createIncludeElement()
	{
		if(includes == null)
			includes = new ArrayList<WildcardFilterIncludeMonitorDefinition>(1);

		// The new include is only listed, not added as a child element, unlike addInclude.
		WildcardFilterIncludeMonitorDefinition include = new WildcardFilterIncludeMonitorDefinition();
		includes.add(include);
		return(include);
	}

	/**
	 * Creates and adds an exclude definition bean.
	 * 
	 * @return the newly created exclude definition
	 * 
	 * @see WildcardFilterExcludeMonitorDefinition
	 */
	public WildcardFilterExcludeMonitorDefinition createExcludeElement()
	{
		if(excludes == null)
			excludes = new ArrayList<WildcardFilterExcludeMonitorDefinition>(1);

		// The new exclude is only listed, not added as a child element, unlike addExclude.
		WildcardFilterExcludeMonitorDefinition exclude = new WildcardFilterExcludeMonitorDefinition();
		excludes.add(exclude);
		return(exclude);
	}
}
