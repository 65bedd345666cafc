package com.evtenia.ga.core.secureform;

import com.evtenia.ga.core.common.SearchResults;
import com.evtenia.ga.data.db.secureform.SecureFormVO;

import java.util.List;

/**
 * Search results holding secure forms.
 */
public class SecureFormSearchResults extends SearchResults
{
	/**
	 * Null until setForms is called, which is different from an empty result list.
	 */
	private List<SecureFormVO> forms = null;

	/**
	 * @return the forms
	 */
	public List<SecureFormVO> getForms()
	{
		return forms;
	}

	/**
	 * @param forms_p
	 *            the forms to set
	 */
	public void setForms(List<SecureFormVO> forms_p)
	{
		this.forms = forms_p;
	}
}
