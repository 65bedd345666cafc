package com.evtenia.projects.context;

import com.evtenia.commons.util.DifferenceResult;

import java.util.List;

/**
 * Compares old and new values of fields and collects the differences.
 */
public interface ProjectAPIComparator {

	void checkField(String field, String oldValue, String newValue, List<DifferenceResult> results);

	/**
	 * Same as above, plus a fieldTranslationBase; both add any difference found to results.
	 */
	void checkField(String field, String oldValue, String newValue, String fieldTranslationBase, List<DifferenceResult> results);
}
