package com.evtenia.dpa.ghttps.servlets;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

/**
 * This class will parse a XML file and search for version information which will
 * be used by the executing code.
 * 
 *
 */
public class SecureMailVersionCodec extends AbstractXMLBean{
	/**
	 * Element name this bean reports; version stays null until setVersionElement is called.
	 */
	private static final String TAG_NAME = "secureMailVersion";
	private String version = null;
	
	/**
	 * Returns the XML tag name to process.
	 * 
	 * @return String the xml tag name to process
	 */
	@Override
	public String getTagName() {
		return TAG_NAME;
	}

	/**
	 * Get the version element
	 * 
	 * @return - The version element from the XML document
	 */
	public String getVersionElement()
	{
		return version;
	}
	
	/**
	 * Set the version element
	 * 
	 * @param version - The version element for the XML document
	 */
	public void setVersionElement(String version)
	{
		this.version = version;
	}
}
