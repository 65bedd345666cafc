package com.evtenia.ga.data.db.kms.cert;

import java.util.Comparator;

/**
 * Orders expiring certificates by expiry date, soonest first, then by name; certificates without
 * a date come last.
 */
public class ExpiringCertificateKeyVOComparator implements Comparator<ExpiringCertificateKeyVO> {

	@Override
	public int compare(ExpiringCertificateKeyVO key1, ExpiringCertificateKeyVO key2) {
		int result;
		if (key1.getExpiresOn() == null || key2.getExpiresOn() == null) {
			// Gives 1 when only key1 has no date, -1 when only key2 has none, and 0 when both lack
			// one, so undated certificates sort after dated ones.
			result = (key1.getExpiresOn() == null ? 1 : 0) - (key2.getExpiresOn() == null ? 1 : 0);
		} else {
			result = key1.getExpiresOn().compareTo(key2.getExpiresOn());
		}
		if (result == 0) {
			// A null name compares as empty, so it sorts before any named certificate with the
			// same date.
			String name1 = key1.getName() == null ? "" : key1.getName();
			String name2 = key2.getName() == null ? "" : key2.getName();
			result = name1.compareToIgnoreCase(name2);
		}
		return result;
	}
}
