/*
 * A field-less system message whose class alone signals a license update.
 */
package com.evtenia.dpa.system.messages;

import java.io.Serializable;

public class UpdateLicenseMessage extends AbstractSystemMessage implements Serializable {

	private static final long serialVersionUID = -7557782088191356895L;
	

}
