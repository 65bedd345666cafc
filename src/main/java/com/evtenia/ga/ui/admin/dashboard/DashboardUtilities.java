package com.evtenia.ga.ui.admin.dashboard;

import com.evtenia.ga.data.db.dashboard.GadgetType;
import com.evtenia.ga.data.db.dashboard.GadgetVO;

import java.sql.Timestamp;

/**
 * Utilities class
 *
 */
public class DashboardUtilities {

	/**
	 * Method to create a gadget
	 * 
	 * @param type
	 * @param user
	 * @return
	 * @throws IllegalAccessException 
	 * @throws InstantiationException 
	 */
	public static GadgetVO createGadget(GadgetType type, String user) throws InstantiationException, IllegalAccessException {
	
		// Create definition
		GadgetUI definition = type.getDefinitionInstance();
		
		// One timestamp is used for both created and modified so a new gadget starts with equal
		// values.
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		
		GadgetVO vo = new GadgetVO();
		vo.setName(definition.getTitle());
		vo.setCreatedBy(user);
		vo.setCreatedOn(ts);
		vo.setModifiedBy(user);
		vo.setModifiedOn(ts);
		vo.setType(type);
		// The new gadget starts with the settings defined by its type's definition instance.
		vo.setSettingsMap(definition.getSettingsMap());
		
		return vo;
	}
}
