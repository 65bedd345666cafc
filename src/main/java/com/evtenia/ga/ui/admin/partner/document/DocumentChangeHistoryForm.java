/*
 * Shows the change history of one partner document by passing its id and the PARTNER_DOCUMENT
 * component type to the change-history table base, and names "documentChangeHistory" as its
 * navigation outcome.
 */
package com.evtenia.ga.ui.admin.partner.document;

import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.edi.document.DocumentVO;
import com.evtenia.ga.ui.admin.comparator.ChangeHistoryDataTableForm;

public class DocumentChangeHistoryForm extends ChangeHistoryDataTableForm
implements BaseNavigationForm
{
	private static final long serialVersionUID = 6382351418146902104L;
	
	private DocumentVO documentVO = null;

	/**
	 * documentVO must be non-null, because its id is read in the super call before the field is
	 * set.
	 */
	public DocumentChangeHistoryForm(DocumentVO documentVO) 
	{
		super(documentVO.getId(), ComponentType.PARTNER_DOCUMENT);
		this.documentVO = documentVO;
	}
	
	@Override
	public String getNavigationRule() 
	{		
		return "documentChangeHistory";
	}

	public DocumentVO getDocumentVO() 
	{
		return documentVO;
	}

	public void setDocumentVO(DocumentVO documentVO) 
	{
		this.documentVO = documentVO;
	}	
}
