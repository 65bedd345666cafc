package com.evtenia.ga.ui.admin.encfolders;

import com.evtenia.ga.ui.core.wizard.WizardException;
import com.evtenia.ga.ui.core.wizard.WizardStep;

/**
 * File: EFWStepActivateConfirm.java
 *
 * Function: Confirmation of activation of encrypted folder
 *
 */
public class EFWStepActivateConfirm implements WizardStep
{
	//~ Static fields/initializers --------------------------------------------

	private static final String NAV_RULE = "efwStepActivateConfirm";

	//~ Instance fields -------------------------------------------------------

	private ActivateEncryptedFolderForm form = null;

	//~ Constructors ----------------------------------------------------------

	/**
	 * Creates a new EFWStepActivateConfirm object.
	 *
	 * @param form
	 */
	public EFWStepActivateConfirm(ActivateEncryptedFolderForm form)
	{
		this.form = form;
	}

	//~ Methods ---------------------------------------------------------------

	@Override
	public void init()
	{
	}

	@Override
	public void validate() throws WizardException
	{
	}

	@Override
	public void process() throws WizardException
	{
		// The outcome string from activate is dropped. Success or failure reaches the user only
		// through the page messages that activate adds.
		form.activate();
	}

	@Override
	public void reset()
	{
	}

	@Override
	public String getNavigationRule()
	{
		return NAV_RULE;
	}
	
	/**
	 * Method getLastStepNavigationRule
	 *
	 * @return
	 */
	@Override
	public String getLastStepNavigationRule()
	{
		return null;
	}
}
