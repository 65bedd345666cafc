package com.evtenia.ga.core.addon;

import com.evtenia.ga.core.addon.response.Addon;

import java.util.Comparator;

/**
 * Used by the server for sorting search from marketplace.
 */
public class AddonComparator implements Comparator<Addon>
{
	@Override
	public int compare(Addon addon1, Addon addon2)
	{
		return addon1.getName().compareTo(addon2.getName());
	}
}
