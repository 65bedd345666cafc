/*
 * Records the audit differences between a new and an old add-on in the inherited compareResults
 * list. Labels are read from this class's own bundle in the system log locale.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.core.addon.AddonBE;

import java.util.List;
import java.util.ResourceBundle;

public class AddonComparator extends GenericComparator
{
	private AddonBE theOldAddon = null;
	private AddonBE theNewAddon = null;

	public AddonComparator(AddonBE newgroup, AddonBE oldgroup)
	{
		this.theNewAddon = newgroup;
		this.theOldAddon = oldgroup;
	}

	@Override
	public List<DifferenceResult> compare()
	{
		// The enabled status is always compared.
		checkField("label.status", this.theNewAddon.isEnabled(), this.theOldAddon.isEnabled());
		
		// A version change is reported only when both add-ons are marketplace add-ons; if either
		// side is not, no version difference is reported.
		if(this.theNewAddon.isMarketplace() && this.theOldAddon.isMarketplace())
			checkField("label.version", this.theNewAddon.getVersion(), this.theOldAddon.getVersion());
		
		return this.compareResults;
	}

	@Override
	public String getBundleString(String key)
	{
		ResourceBundle rb = ResourceBundle.getBundle("com.evtenia.ga.core.comparator.AddonComparator", DPASettings.getCurrentSettings().getSystemLogLocale());

		return rb.getString(key);

	}
}
