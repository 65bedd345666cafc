/*
 * Public entry point for reading web client links: it looks up a link by its UUID through
 * WCLinkController.
 */
package com.evtenia.ga.core.links;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.links.LinkVO;

public class LinkAPI {
	
	public static LinkVO getWebClientLink(String uuid) throws DAOException {
		return WCLinkController.getLink(uuid);
	}
}
