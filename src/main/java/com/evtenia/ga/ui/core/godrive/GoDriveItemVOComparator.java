/*
 * Orders items by the natural order of their item type first, then by name ignoring case when the
 * types are equal.
 */
package com.evtenia.ga.ui.core.godrive;

import com.evtenia.ga.data.db.godrive.GoDriveItemVO;

import java.util.Comparator;

public class GoDriveItemVOComparator implements Comparator<GoDriveItemVO> {
	@Override
	public int compare(GoDriveItemVO p1, GoDriveItemVO p2) {
		if (p1.getItemType().equals(p2.getItemType())) {
			return p1.getName().compareToIgnoreCase(p2.getName());
		} else {
			return p1.getItemType().compareTo(p2.getItemType());
		}
	}
}
