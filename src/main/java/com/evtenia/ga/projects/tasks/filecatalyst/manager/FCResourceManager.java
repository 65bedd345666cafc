package com.evtenia.ga.projects.tasks.filecatalyst.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * The FileCatalyst transfers running on this system, for the active transfers page. Transfers
 * need the vendor's client library, which this build does not include, so none ever runs and the
 * list is empty.
 */
public enum FCResourceManager
{
	INSTANCE;

	/**
	 * A snapshot of the transfers in progress.
	 */
	public List<FCTransferInformation> getActiveTransfers()
	{
		// A new list on each call, so a caller may change it without affecting later calls.
		return new ArrayList<FCTransferInformation>();
	}
}
