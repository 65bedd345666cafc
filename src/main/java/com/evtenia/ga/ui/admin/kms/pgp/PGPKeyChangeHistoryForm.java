/*
 * Change-history page for one PGP key: the constructor passes the key id and the PGP-keys
 * component type to ChangeHistoryDataTableForm and keeps the key VO for the page, and
 * getNavigationRule names the history page.
 */
package com.evtenia.ga.ui.admin.kms.pgp;

import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.kms.pgp.PGPKeyVO;
import com.evtenia.ga.ui.admin.comparator.ChangeHistoryDataTableForm;

public class PGPKeyChangeHistoryForm extends ChangeHistoryDataTableForm 
		implements BaseNavigationForm 
{
	/****************************************************************/
	/* Constants													*/
	/****************************************************************/
	private static final long serialVersionUID = -579910132716211010L;

	/****************************************************************/
	/* Instance variables											*/
	/****************************************************************/
	private PGPKeyVO pgpKeyVO=null;
		
	/**
	 * Leaves pgpKeyVO null.
	 */
	public PGPKeyChangeHistoryForm() {}
	
	public PGPKeyChangeHistoryForm(PGPKeyVO pgpKeyVO) {
		// pgpKeyVO must be non-null, because its key id is read before the field is set.
		super(pgpKeyVO.getKeyId(), ComponentType.PGP_KEYS);
		this.pgpKeyVO=pgpKeyVO;
	}
	
	public PGPKeyVO getPgpKey() {
		return pgpKeyVO;
	}
	
	public void setPgpKey(PGPKeyVO pgpKeyVO) {
		this.pgpKeyVO=pgpKeyVO;
	}
	
	@Override
	public String getNavigationRule() {
		return "pgpKeyChangeHistory";
	}
}
