package com.evtenia.ga.core.resource;

import com.evtenia.ga.core.common.SearchResults;
import com.evtenia.ga.data.db.resource.ResourceVO;

import java.util.List;

/**
 * One page of resources together with the total match count kept by SearchResults.
 */
@SuppressWarnings("serial")
public class ResourceSearchResults extends SearchResults {

	private List<ResourceVO> resources = null;

	public List<ResourceVO> getResources() {
		return resources;
	}

	public void setResources(List<ResourceVO> resources) {
		this.resources = resources;
	}
}
