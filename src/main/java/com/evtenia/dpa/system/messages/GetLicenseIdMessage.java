package com.evtenia.dpa.system.messages;

import java.io.Serializable;

/**
	This message is used to have a gateway return the license ID	of the gateway.  The license ID
	is used with the managed file transfer serialization and uniquely identifies the gateway that
	invoked a MFT transfer.  
 */
public class GetLicenseIdMessage extends AbstractSystemMessage implements Serializable {
	/**
	 * Carries no fields; the gateway answers with its own license ID.
	 */
	private static final long serialVersionUID = -7288682614743675908L;
}
