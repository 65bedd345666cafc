package com.evtenia.ga.core.key;

import java.util.Comparator;

/**
 * Orders expiring keys by expiry date, soonest first, then by name; keys without a date come
 * last.
 */
public class ExpiringPGPKeyVOComparator implements Comparator<ExpiringPGPKeyVO> {

	@Override
	public int compare(ExpiringPGPKeyVO key1, ExpiringPGPKeyVO key2) {
		int result;
		if (key1.getExpiresOn() == null || key2.getExpiresOn() == null) {
			// 1 minus 0 puts a dateless key after a dated one. Two dateless keys give 0 and are
			// ordered by name.
			result = (key1.getExpiresOn() == null ? 1 : 0) - (key2.getExpiresOn() == null ? 1 : 0);
		} else {
			result = key1.getExpiresOn().compareTo(key2.getExpiresOn());
		}
		if (result == 0) {
			// Null names compare as empty, so they come first among equal dates. Case is ignored.
			String name1 = key1.getName() == null ? "" : key1.getName();
			String name2 = key2.getName() == null ? "" : key2.getName();
			result = name1.compareToIgnoreCase(name2);
		}
		return result;
	}
}
