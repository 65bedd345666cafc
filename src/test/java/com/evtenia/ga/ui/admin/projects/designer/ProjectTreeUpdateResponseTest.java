package com.evtenia.ga.ui.admin.projects.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ProjectTreeUpdateResponseTest
{
	/**
	 * Row key 0_10 is a sibling of 0_1, not its child, so both parents are refreshed; 0_1_2 lies
	 * inside 0_1 and is left out.
	 */
	@Test
	void siblingWithALongerIndexIsStillUpdated()
	{
		ProjectTreeUpdateResponse response = new ProjectTreeUpdateResponse();
		response.addUpdatedParent("0_1");
		response.addUpdatedParent("0_10");
		response.addUpdatedParent("0_1_2");

		assertEquals("[\"0_1\",\"0_10\"]", response.createUpdatedJSON());
	}
}
