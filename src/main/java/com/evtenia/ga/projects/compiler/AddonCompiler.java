package com.evtenia.ga.projects.compiler;

import com.evtenia.dpa.Message;
import com.evtenia.ga.projects.AddonProject;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.addons.AddonType;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Compiles the definition of an add-on (a cloud connector or SMS provider) into an
 * AddonProject.
 */
public class AddonCompiler extends Compiler
{
	private AddonType addonType = null;

	public AddonCompiler(Locale locale, AddonType addonType)
	{
		super(CompilerType.ADDON, locale);
		this.addonType = addonType;
	}

	public AddonType getAddonType()
	{
		return this.addonType;
	}

	protected Document getDocument(String xml, String file) throws ParserConfigurationException, SAXException, IOException
	{
		// The file name is ignored, and the XML is parsed as given.
		return parseXML(xml);
	}

	protected Optional<Project> getProject(String tagName, String projectVersion)
	{
		// Only the add-on root tag is accepted, and the project version is not looked at.
		if (!AddonProject.TAG_NAME.equals(tagName))
		{
			this.errors.add(new Message(Message.Severity.ERROR, MessageFormat.format(
					DefaultCompilerMessages.getString("error.invalidRootElement"), tagName)));
			return Optional.empty();
		}
		AddonProject project = new AddonProject();
		// Both the compiled and the empty project carry the add-on type, so callers have it even
		// after a failed compile.
		project.setAddonType(this.addonType);
		return Optional.of(project);
	}

	protected Project getEmptyProject()
	{
		AddonProject project = new AddonProject();
		project.setAddonType(this.addonType);
		return project;
	}
}
