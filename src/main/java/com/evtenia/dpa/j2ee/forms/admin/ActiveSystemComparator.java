/*
 * Orders active systems so that a master system sorts first; all other pairs compare equal, so a
 * stable sort leaves non-master systems in their existing order.
 */
package com.evtenia.dpa.j2ee.forms.admin;

import com.evtenia.ga.data.db.system.ActiveSystemVO;

import java.io.Serializable;
import java.util.Comparator;

public class ActiveSystemComparator implements Comparator<ActiveSystemVO>, Serializable {

	private static final long serialVersionUID = 7052752204993196301L;

	public ActiveSystemComparator() {
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public int compare(ActiveSystemVO system1, ActiveSystemVO system2) {
		if(system1.isMaster()) {
			return -1;
		} else if(system2.isMaster()) {
			return 1;
		}
		
		return 0;
	}
}
