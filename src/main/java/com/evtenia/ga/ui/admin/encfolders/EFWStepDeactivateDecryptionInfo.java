/*
 * Asks whether a folder being deactivated should have its contents decrypted, and process stores
 * the answer on the form. process also appends the next steps: backup and confirm steps when
 * decrypting a folder that holds files, or a single no-decrypt step otherwise. reset removes every
 * step after the current one, so processing again does not duplicate those appended steps.
 */
package com.evtenia.ga.ui.admin.encfolders;

import com.evtenia.ga.ui.core.wizard.WizardException;
import com.evtenia.ga.ui.core.wizard.WizardStep;

import java.util.Iterator;
import java.util.List;

public class EFWStepDeactivateDecryptionInfo implements WizardStep {

	public static final String NAV_RULE = "efwStepDeactivateDecryptionInfo";

	private DeactivateEncryptedFolderForm form = null;
	private boolean decryptContents = false;

	public EFWStepDeactivateDecryptionInfo(DeactivateEncryptedFolderForm form) {
		this.form = form;
		decryptContents = true;
	}

	public boolean isDecryptContents() {
		return decryptContents;
	}

	public void setDecryptContents(boolean decryptContents) {
		this.decryptContents = decryptContents;
	}

	@Override
	public void init() {
	}

	@Override
	public void validate() throws WizardException {
	}

	@Override
	public void process() throws WizardException {
		form.setDecrypt(decryptContents);

		// Set future deactivation wizard steps based on input
		List<WizardStep> steps = form.getSteps();

		if (form.getFolderInformation().getNumFiles() > 0 && decryptContents) {
			steps.add(new EFWStepDeactivateBackupInfo(form));
			steps.add(new EFWStepDeactivateConfirm(form));
		} else {
			steps.add(new EFWStepDeactivateNoDecrypt(form));
		}

		form.updateNumSteps();
	}

	@Override
	public void reset() {
		Iterator<WizardStep> iterator = form.getSteps().iterator();

		// Iterate to current position
		for (int i = 0; i <= form.getCurrentStepIndex(); i++) {
			iterator.next();
		}

		// Remove the rest
		while (iterator.hasNext()) {
			iterator.next();
			iterator.remove();
		}
	}

	@Override
	public String getNavigationRule() {
		return NAV_RULE;
	}

	@Override
	public String getLastStepNavigationRule() {
		return null;
	}
}
