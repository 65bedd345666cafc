package com.evtenia.ga.core.monitors;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Monitor definition object for filters elements
 */
public class FiltersMonitorDefinition extends AbstractXMLBean{
	public static final String TAG_NAME = "filters";
	
	/**
	 * A List of wildcard filter elements associated with this element
	 */
	private List<WildcardFilterMonitorDefinition> wildcardFilters = null;
	
	/**
	 * A List of regex filter elements associated with this element
	 */
	private List<RegexFilterMonitorDefinition> regexFilters = null;

	/*
	 * (non-Javadoc)
	 * @see com.evtenia.commons.xmlbeans.XMLBean#getTagName()
	 */
	public String getTagName(){
		return TAG_NAME;
	}

	/**
	 * @return the wildcardFilters
	 */
	public List<WildcardFilterMonitorDefinition> getWildcardFilters() {
		return wildcardFilters;
	}

	/**
	 * @return the regexFilters
	 */
	public List<RegexFilterMonitorDefinition> getRegexFilters() {
		return regexFilters;
	}

	/**
	 * Add monitor definition child as Wildcard Filter Element
	 * 
	 * @param definition - Element to be added
	 */
	public void addWildcardFilter(WildcardFilterMonitorDefinition definition){
		// Creates the list on first use, as createWildcardFilterElement() does.
		if (wildcardFilters == null){
			wildcardFilters = new ArrayList(1);
		}
		wildcardFilters.add(definition);
		// Unlike createWildcardFilterElement(), this also registers the definition as an XML
		// child.
		addChild(definition);
	}

	/**
	 * Add monitor definition child as Regex Filter Element
	 * 
	 * @param definition - Element to be added
	 */
	public void addRegexFilter(RegexFilterMonitorDefinition definition){
		// Creates the list on first use, as createRegexFilterElement() does.
		if (regexFilters == null){
			regexFilters = new ArrayList(1);
		}
		regexFilters.add(definition);
		addChild(definition);
	}
	
	/**
	 * Create and initialize a Wildcard Filter Element
	 * 
	 * @return The wildcard filter element.
	 */
	public WildcardFilterMonitorDefinition createWildcardFilterElement(){
		// The list stays null until the first filter is created; deflateXML() reads a null list as
		// "no filters of this type".
		if (wildcardFilters == null){
			wildcardFilters = new ArrayList(1);
		}
		WildcardFilterMonitorDefinition definition = new WildcardFilterMonitorDefinition();
		// The new element is added to the list but not registered with addChild().
		wildcardFilters.add(definition);
		return definition;
	}

	/**
	 * Create and initialize a Regex Filter Element
	 * 
	 * @return The regex filter element.
	 */
	public RegexFilterMonitorDefinition createRegexFilterElement(){
		// The list stays null until the first filter is created; deflateXML() reads a non-null
		// list as a regex pattern type.
		if (regexFilters == null){
			regexFilters = new ArrayList(1);
		}
		RegexFilterMonitorDefinition definition = new RegexFilterMonitorDefinition();
		// The new element is added to the list but not registered with addChild().
		regexFilters.add(definition);
		return definition;
	}

}
