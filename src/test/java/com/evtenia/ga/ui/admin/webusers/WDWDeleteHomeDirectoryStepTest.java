package com.evtenia.ga.ui.admin.webusers;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.List;

import org.junit.jupiter.api.Test;

class WDWDeleteHomeDirectoryStepTest {

	@Test
	void userOfADomainWithoutWebDocsIsLeftOut() {
		WebUserVO user = new WebUserVO();
		user.setDomain(new DomainVO());
		WDWDeleteHomeDirectoryStep step = new WDWDeleteHomeDirectoryStep(List.of(user));
		step.init();
		assertTrue(step.getDefaultHomeUsers().isEmpty());
	}
}
