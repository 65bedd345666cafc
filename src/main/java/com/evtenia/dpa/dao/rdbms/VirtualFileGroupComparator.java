/*
 * Orders virtual files by group name ignoring case, by comparing lowercased names, with files
 * lacking a group name placed before every named one and equal to each other.
 */
package com.evtenia.dpa.dao.rdbms;

import com.evtenia.dpa.dao.VirtualFileVO;

import java.io.Serializable;
import java.util.Comparator;

public class VirtualFileGroupComparator implements Comparator<VirtualFileVO>,
		Serializable {

	private static final long serialVersionUID = 5525805119516386127L;

	public int compare(VirtualFileVO o1, VirtualFileVO o2) {
		if (null == o1.getGroupName() && null == o2.getGroupName())
			return 0;

		if (null == o1.getGroupName())
			return -1;

		if (null == o2.getGroupName())
			return 1;

		return o1.getGroupName().toLowerCase()
				.compareTo(o2.getGroupName().toLowerCase());
	}
}
