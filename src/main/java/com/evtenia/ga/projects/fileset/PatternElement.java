package com.evtenia.ga.projects.fileset;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.ProjectUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * An &lt;include pattern="..."/&gt; or &lt;exclude pattern="..."/&gt; of a wildcard filter.
 */
public class PatternElement extends ProjectComponent
{
	private static final long serialVersionUID = -3197808591520405283L;

	private final String tagName;
	private String patternAttribute = null;

	public PatternElement(ProjectComponentInterface parent, String tagName)
	{
		super(parent);
		this.tagName = tagName;
	}

	public String getTagName()
	{
		return this.tagName;
	}

	public String getPatternAttribute()
	{
		return this.patternAttribute;
	}

	public void setPatternAttribute(String patternAttribute)
	{
		this.patternAttribute = patternAttribute;
	}

	@Override
	public String getComponentHeaderAttribute()
	{
		return this.patternAttribute;
	}

	@Override
	public void validateAttributes() throws ValidationException
	{
		List<Message> messages = new ArrayList<Message>();
		ProjectUtilities.validateString(this, this.tagName, "pattern", this.patternAttribute, true, false, messages);
		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}
}
