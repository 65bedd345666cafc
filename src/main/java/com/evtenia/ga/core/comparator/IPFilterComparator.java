/*
 * Compares the label and address definition of two IP filter entries and reports them as name and
 * IP address rows. Row labels come from a bundle named after this class, in the system log locale
 * from the current settings.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.IPFilterVO;

import java.util.List;
import java.util.ResourceBundle;

public class IPFilterComparator extends GenericComparator {
	
	public IPFilterVO newIPFilter = null;
	private IPFilterVO oldIPFilter = null;
	
	public IPFilterComparator(IPFilterVO newIPFilter, IPFilterVO oldIPFilter){
		this.newIPFilter = newIPFilter;
		this.oldIPFilter = oldIPFilter;
	}
	
	@Override
	public List<DifferenceResult> compare() {
		checkField("label.name", newIPFilter.getLabel(), oldIPFilter.getLabel());
		checkField("label.ipAddress", newIPFilter.getDefinition(), oldIPFilter.getDefinition());
		return compareResults;
	}
	
	@Override
	public String getBundleString(String name) {
		return ResourceBundle.getBundle("com.evtenia.ga.core.comparator.IPFilterComparator", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(name);
	}
	
}
