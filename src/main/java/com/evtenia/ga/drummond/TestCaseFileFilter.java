/*
 * Accepts names ending in .xml or .kill, in any letter case; TestCaseMonitor uses it to list
 * candidate definition files.
 */
package com.evtenia.ga.drummond;

import java.io.File;
import java.io.FilenameFilter;

public class TestCaseFileFilter implements FilenameFilter {
	@Override
	public boolean accept(File dir, String name) {
		boolean result = true;
		if (!(name.toLowerCase().endsWith(".xml") || name.toLowerCase().endsWith(".kill"))) {
			result = false;
		}
		return result;
	}
}
