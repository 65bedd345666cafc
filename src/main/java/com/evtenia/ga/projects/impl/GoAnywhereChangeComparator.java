/*
 * Lets project code record field differences through the ProjectAPIComparator interface by
 * forwarding both checkField forms to AdminLogUtilities, passing along the caller's results list.
 */
package com.evtenia.ga.projects.impl;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.ga.core.adminlog.AdminLogUtilities;
import com.evtenia.projects.context.ProjectAPIComparator;

import java.util.List;

class GoAnywhereChangeComparator implements ProjectAPIComparator {

	@Override
	public void checkField(String field, String oldValue, String newValue, List<DifferenceResult> results) {
		AdminLogUtilities.checkField(field, oldValue, newValue, results);
	}

	@Override
	public void checkField(String field, String oldValue, String newValue, String fieldTranslationBase,
			List<DifferenceResult> results) {
		// The overload with a translation base keeps its argument order unchanged when forwarding.
		AdminLogUtilities.checkField(field, oldValue, newValue, fieldTranslationBase, results);
	}

}
