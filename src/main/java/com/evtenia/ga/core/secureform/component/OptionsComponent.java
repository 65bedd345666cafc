/*
 * Contract for components that hold a list of value options together with a separately kept list
 * of the options chosen from it.
 */
package com.evtenia.ga.core.secureform.component;

import com.evtenia.ga.ui.admin.secureform.ValueOption;

import java.util.List;

public interface OptionsComponent {
	public List<ValueOption> getOptions();
	public void setOptions(List<ValueOption> options);
	public List<ValueOption> getSelectedOptions();
	public void setSelectedOptions(List<ValueOption> options);
}
