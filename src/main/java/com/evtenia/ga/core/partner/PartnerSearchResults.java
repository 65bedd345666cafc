package com.evtenia.ga.core.partner;

import com.evtenia.ga.core.common.SearchResults;
import com.evtenia.ga.data.db.partner.PartnerVO;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of partners together with the total match count kept by SearchResults.
 */
@SuppressWarnings("serial")
public class PartnerSearchResults extends SearchResults {

	/**
	 * Starts as an empty list, so getPartners only returns null after setPartners(null).
	 */
	private List<PartnerVO> partners = new ArrayList<PartnerVO>();

	public List<PartnerVO> getPartners() {
		return partners;
	}

	public void setPartners(List<PartnerVO> partners) {
		this.partners = partners;
	}
}
