package com.evtenia.dpa.beans;

/**
 * A warning shown on a bean's form (its label and description).
 */
public class WarningDescriptor extends FeatureDescriptor
{
	/**
	 * No state of its own; label and description come from FeatureDescriptor.
	 */
	private static final long serialVersionUID = 1L;
}
