/*
 * Form backing a web user's change history page; the superclass receives the user's id and the
 * WEBUSER component type, and this class keeps the user object for the page.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.ui.admin.comparator.ChangeHistoryDataTableForm;

public class WebUserChangeHistoryForm extends ChangeHistoryDataTableForm
	implements BaseNavigationForm
{
	private static final long serialVersionUID = -6197455206542118956L;

	private WebUserVO webUserVO = null;
	
	/**
	 * Leaves webUserVO null, so setWebUser must be called before the page reads getWebUser.
	 */
	public WebUserChangeHistoryForm()
	{
		
	}
	
	public WebUserChangeHistoryForm(WebUserVO webUserVO)
	{
		super(webUserVO.getId(), ComponentType.WEBUSER);
		this.webUserVO = webUserVO;
	}
	
	public WebUserVO getWebUser()
	{
		return webUserVO;
	}
	
	public void setWebUser(WebUserVO webUserVO)
	{
		this.webUserVO = webUserVO;
	}
	
	@Override
	public String getNavigationRule()
	{
		// Navigation outcome for the change history view.
		return "webUserChangeHistory";
	}
}
