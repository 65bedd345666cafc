/*
 * Change history table for one secure form. The package-private constructor passes the form's id
 * and the SECURE_FORMS component type to ChangeHistoryDataTableForm and keeps the form, and
 * navigation uses the "secureFormChangeHistory" rule.
 */
package com.evtenia.ga.ui.admin.secureform;

import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ui.admin.comparator.ChangeHistoryDataTableForm;

public class SecureFormChangeHistoryForm extends ChangeHistoryDataTableForm implements BaseNavigationForm
{
	private static final long serialVersionUID = -5928186074747656692L;
	private SecureFormVO form = null;
	
	/**
	 * Passes no id or type to the base class and leaves form null.
	 */
	public SecureFormChangeHistoryForm()
	{
	}
	
	SecureFormChangeHistoryForm(SecureFormVO form)
    {
		super(form.getId(), ComponentType.SECURE_FORMS);
		this.form = form;
	}
	
	public SecureFormVO getForm() { return form; }
	public void setForm(SecureFormVO form) { this.form = form;}

    @Override
    public String getNavigationRule() { return "secureFormChangeHistory"; }
}
