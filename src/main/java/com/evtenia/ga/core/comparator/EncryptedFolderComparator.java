package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Reports an encrypted folder being switched on or off as a single difference.
 */
public class EncryptedFolderComparator extends GenericComparator {

	/**
	 * Always returns null; callers use the activated and deactivated methods instead.
	 */
	@Override
	public List<DifferenceResult> compare() throws Exception {
		return null;
	}

	/**
	 * Compares the parameters when the encrypted folder option changes from
	 * false to true
	 * 
	 * @param value
	 * @return List<DifferenceResult>
	 */
	public List<DifferenceResult> encryptedFolderActivated(String value) {
		// Replaces any earlier results, so each call returns a list with exactly one entry.
		compareResults = new ArrayList<DifferenceResult>(1);

		// EncryptedFolder got enabled
		result = new DifferenceResult(getBundleString("label.encryptedFolder"),
				value, "");

		compareResults.add(result);
		return compareResults;
	}

	/**
	 * Compares the parameters when the encrypted folder option changes from
	 * true to false
	 * 
	 * @param value
	 * @return List<DifferenceResult>
	 */
	public List<DifferenceResult> encryptedFolderDeactivated(String value) {
		// The value goes in the old-value place with an empty new value, the reverse of
		// activation.
		compareResults = new ArrayList<DifferenceResult>(1);

		// EncryptedFolder changed from enabled to disabled
		result = new DifferenceResult(getBundleString("label.encryptedFolder"),
				"", value);

		compareResults.add(result);
		return compareResults;
	}

	/**
	 * Returns a bundle string obtained from the resources associated to this
	 * class;
	 * 
	 * @return String
	 */
	@Override
	public String getBundleString(String key) {
		ResourceBundle bundle = ResourceBundle.getBundle(
				EncryptedFolderComparator.class.getName(),
				DPASettings.getCurrentSettings().getSystemLogLocale());

		return bundle.getString(key);
	}

}
