/*
 * Exposes a name, description, integer id and DomainVO for implementers.
 */
package com.evtenia.ga.ui.admin.tools;

import com.evtenia.ga.data.db.domain.DomainVO;

public interface ExternalLink {
	String getName();

	String getDescription();

	int getId();

	DomainVO getDomain();
}
