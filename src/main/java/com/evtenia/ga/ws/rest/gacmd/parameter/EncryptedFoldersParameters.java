/*
 * Pairs an activate option set with a deactivate one for encrypted-folder commands. Both
 * references start null and are independent; only the one that is set holds data, and defaults
 * such as backup being on come from the inner classes.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public class EncryptedFoldersParameters {

	private ActivateEncryptedFoldersParameters activateParameters = null;
	private DeactivateEncryptedFoldersParameters deactivateParameters = null;

	public EncryptedFoldersParameters() {

	}

	public ActivateEncryptedFoldersParameters getActivateParameters() {
		return activateParameters;
	}

	public void setActivateParameters(ActivateEncryptedFoldersParameters activateParameters) {
		this.activateParameters = activateParameters;
	}

	public DeactivateEncryptedFoldersParameters getDeactivateParameters() {
		return deactivateParameters;
	}

	public void setDeactivateParameters(DeactivateEncryptedFoldersParameters deactivateParameters) {
		this.deactivateParameters = deactivateParameters;
	}

}
