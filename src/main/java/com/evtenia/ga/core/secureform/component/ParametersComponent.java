/*
 * Contract for components that carry a list of query parameters, read and replaced as a whole
 * list.
 */
package com.evtenia.ga.core.secureform.component;

import com.evtenia.ga.core.secureform.property.SFQueryParameter;

import java.util.List;

public interface ParametersComponent {
	public List<SFQueryParameter> getParameters();
	public void setParameters(List<SFQueryParameter> params);
}
