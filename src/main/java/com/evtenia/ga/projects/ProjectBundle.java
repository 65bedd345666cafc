package com.evtenia.ga.projects;

import com.evtenia.commons.XMLUtilities;
import com.evtenia.commons.util.SubmitSourceType;
import com.evtenia.dpa.util.FileList;
import com.evtenia.ga.projects.tasks.ftp.RemoteFile;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Everything an agent needs to run a project as one XML document: the project definition, the
 * variables passed in (category variables marked immutable), the project password, the repetition
 * rule, where the job was submitted from, the completion notices and the project name.
 *
 * <pre>
 * &lt;projectBundle version="1"&gt;
 *   &lt;project&gt;...project XML...&lt;/project&gt;
 *   &lt;variables&gt;
 *     &lt;variable name="a" immutable="false"&gt;value&lt;/variable&gt;
 *     &lt;variable name="files" type="fileList"&gt;&lt;file&gt;/path&lt;/file&gt;...&lt;/variable&gt;
 *   &lt;/variables&gt;
 *   &lt;password&gt;...&lt;/password&gt;
 *   &lt;repetition enabled="true" definition="..." endTime="0"/&gt;
 *   &lt;submit source="code" sourceId="1"/&gt;
 *   &lt;onSuccess emails="..." attachJobLog="false"/&gt;
 *   &lt;onFailure emails="..." attachJobLog="true"/&gt;
 *   &lt;projectName&gt;...&lt;/projectName&gt;
 * &lt;/projectBundle&gt;
 * </pre>
 */
public class ProjectBundle
{
	public static final String TAG_NAME = "projectBundle";

	private int version;
	private String projectXML;
	private List<Variable> variables;
	private String password;
	private boolean repetitionRule;
	private String repetitionRuleDefinition;
	private long repetitionEndTime;
	private SubmitSourceType submitSource;
	private int submitSourceId;
	private String onSuccessEmails;
	private boolean onSuccessAttachJobLog;
	private String onFailureEmails;
	private boolean onFailureAttachJobLog;
	private String projectName;

	/**
	 * The raw list is copied without checking its elements; anything that is not a Variable only
	 * fails, with ClassCastException, when getXML iterates.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ProjectBundle(int version, String projectXML, List variables, String password, boolean repetitionRule,
		String repetitionRuleDefinition, long repetitionEndTime, SubmitSourceType submitSource, int submitSourceId,
		String onSuccessEmails, boolean onSuccessAttachJobLog, String onFailureEmails, boolean onFailureAttachJobLog,
		String projectName)
	{
		this.version = version;
		this.projectXML = projectXML;
		// Copying keeps later changes to the caller's list out of the bundle; null gives an empty
		// list, written as an empty variables element.
		this.variables = variables == null ? new ArrayList<Variable>() : new ArrayList<Variable>(variables);
		this.password = password;
		this.repetitionRule = repetitionRule;
		this.repetitionRuleDefinition = repetitionRuleDefinition;
		this.repetitionEndTime = repetitionEndTime;
		this.submitSource = submitSource;
		this.submitSourceId = submitSourceId;
		this.onSuccessEmails = onSuccessEmails;
		this.onSuccessAttachJobLog = onSuccessAttachJobLog;
		this.onFailureEmails = onFailureEmails;
		this.onFailureAttachJobLog = onFailureAttachJobLog;
		this.projectName = projectName;
	}

	public int getVersion()
	{
		return version;
	}

	public String getProjectXML()
	{
		return projectXML;
	}

	/**
	 * Returns the bundle's own list, not a copy, so changes made through it appear in the next
	 * getXML.
	 */
	public List<Variable> getVariables()
	{
		return variables;
	}

	public String getProjectName()
	{
		return projectName;
	}

	/**
	 * Writes the bundle as XML text.
	 */
	public String getXML() throws ParserConfigurationException, TransformerException
	{
		Document document = XMLUtilities.createDocument();
		Element root = document.createElement(TAG_NAME);
		root.setAttribute("version", Integer.toString(version));
		document.appendChild(root);

		// The project definition goes in as text content, so its markup is escaped rather than
		// nested; a null projectXML still writes an empty project element.
		appendText(document, root, "project", projectXML);

		Element vars = document.createElement("variables");
		root.appendChild(vars);
		for (Variable variable : variables)
		{
			Element v = document.createElement("variable");
			v.setAttribute("name", variable.getNameAttribute());
			v.setAttribute("immutable", Boolean.toString(variable.isImmutable()));
			Object value = variable.getValue();
			// One file element per item: a RemoteFile gives its path, anything else its
			// String.valueOf text, so a null item becomes "null".
			if (value instanceof FileList)
			{
				v.setAttribute("type", "fileList");
				FileList<?> list = (FileList<?>) value;
				for (int i = 0; i < list.getSize(); i++)
				{
					Object item = list.get(i);
					appendText(document, v, "file", item instanceof RemoteFile ? ((RemoteFile) item).getPath() : String.valueOf(item));
				}
			}
			else if (value != null)
			{
				v.setTextContent(String.valueOf(value));
			}
			vars.appendChild(v);
		}

		// Unlike project, the password and projectName elements are left out entirely when null.
		if (password != null)
		{
			appendText(document, root, "password", password);
		}

		Element repetition = document.createElement("repetition");
		repetition.setAttribute("enabled", Boolean.toString(repetitionRule));
		// A null definition or email list is written as an empty attribute, so null and "" give
		// the same XML.
		repetition.setAttribute("definition", repetitionRuleDefinition == null ? "" : repetitionRuleDefinition);
		repetition.setAttribute("endTime", Long.toString(repetitionEndTime));
		root.appendChild(repetition);

		Element submit = document.createElement("submit");
		// The source attribute is left out when null, while sourceId is always written.
		if (submitSource != null)
		{
			submit.setAttribute("source", submitSource.getCode());
		}
		submit.setAttribute("sourceId", Integer.toString(submitSourceId));
		root.appendChild(submit);

		Element success = document.createElement("onSuccess");
		success.setAttribute("emails", onSuccessEmails == null ? "" : onSuccessEmails);
		success.setAttribute("attachJobLog", Boolean.toString(onSuccessAttachJobLog));
		root.appendChild(success);

		Element failure = document.createElement("onFailure");
		failure.setAttribute("emails", onFailureEmails == null ? "" : onFailureEmails);
		failure.setAttribute("attachJobLog", Boolean.toString(onFailureAttachJobLog));
		root.appendChild(failure);

		if (projectName != null)
		{
			appendText(document, root, "projectName", projectName);
		}
		return XMLUtilities.getXML(document);
	}

	private static void appendText(Document document, Element parent, String tag, String text)
	{
		Element e = document.createElement(tag);
		if (text != null)
		{
			e.setTextContent(text);
		}
		parent.appendChild(e);
	}
}
