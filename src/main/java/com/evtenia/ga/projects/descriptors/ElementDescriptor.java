package com.evtenia.ga.projects.descriptors;

/**
 * Describes a kind of sub-element a component can hold (found through its
 * create&lt;Name&gt;Element method).
 */
public class ElementDescriptor extends FeatureDescriptor
{
	private static final long serialVersionUID = -1606338591103640599L;

	public ElementDescriptor()
	{
		// With no component class, it equals any descriptor that has the same name and no class.
		super(null);
	}
}
