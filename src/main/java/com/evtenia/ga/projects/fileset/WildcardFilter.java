package com.evtenia.ga.projects.fileset;

import com.evtenia.commons.Filter;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.ProjectUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * The &lt;wildcardFilter&gt; of a file set: file names matching an include pattern (all when
 * there is none) and no exclude pattern are taken. In patterns, * matches any characters and ?
 * one; matching ignores case.
 */
public class WildcardFilter extends ProjectComponent
{
	private static final long serialVersionUID = 2437066962051962367L;

	public static final String TAG_NAME = "wildcardFilter";

	private List<PatternElement> includes = new ArrayList<PatternElement>();
	private List<PatternElement> excludes = new ArrayList<PatternElement>();
	private transient List<Filter> includePatterns = null;
	private transient List<Filter> excludePatterns = null;

	public WildcardFilter(ProjectComponentInterface parent)
	{
		super(parent);
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	public PatternElement createIncludeElement()
	{
		PatternElement p = new PatternElement(this, "include");
		this.includes.add(p);
		return p;
	}

	public void removeIncludeElement(PatternElement p)
	{
		this.includes.remove(p);
	}

	public List<PatternElement> getIncludeElements()
	{
		return this.includes;
	}

	public PatternElement createExcludeElement()
	{
		PatternElement p = new PatternElement(this, "exclude");
		this.excludes.add(p);
		return p;
	}

	public void removeExcludeElement(PatternElement p)
	{
		this.excludes.remove(p);
	}

	public List<PatternElement> getExcludeElements()
	{
		return this.excludes;
	}

	/**
	 * Expands the patterns' variables for this run.
	 */
	public void internalValidate() throws ExecutionException
	{
		this.includePatterns = compile(this.includes);
		this.excludePatterns = compile(this.excludes);
	}

	private List<Filter> compile(List<PatternElement> elements) throws ExecutionException
	{
		List<Filter> list = new ArrayList<Filter>(elements.size());
		for (PatternElement e : elements)
		{
			String p = ProjectUtilities.internalValidateString(e, e.getTagName(), "pattern", e.getPatternAttribute(), false);
			list.add(new com.evtenia.commons.WildcardFilter(p));
		}
		return list;
	}

	public boolean accept(String fileName)
	{
		boolean included = this.includePatterns.isEmpty();
		for (Filter p : this.includePatterns)
			included |= p.accept(fileName);
		if (!included)
			return false;
		for (Filter p : this.excludePatterns)
		{
			if (p.accept(fileName))
				return false;
		}
		return true;
	}
}
