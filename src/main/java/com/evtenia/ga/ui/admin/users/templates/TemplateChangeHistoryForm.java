package com.evtenia.ga.ui.admin.users.templates;

import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.user.template.TemplateInfoVO;
import com.evtenia.ga.ui.admin.comparator.ChangeHistoryDataTableForm;

/**
 * Backing bean for the user template change history
 */
public class TemplateChangeHistoryForm
extends ChangeHistoryDataTableForm
implements BaseNavigationForm
{
	/**
	 * Class version identifier.
	 */
	private static final long serialVersionUID = -2988366446472348685L;

	/** Unique id for this form. */
	public static final String FORM_ID = "templateChangeHistoryForm";

	private TemplateInfoVO templateInfo = null;

	/**
	 * No parameter constructor.
	 */
	public TemplateChangeHistoryForm()
	{
	}

	/**
	 * constructor
	 * 
	 * @param templateInfo
	 */
	public TemplateChangeHistoryForm(TemplateInfoVO templateInfo)
	{
		// History is looked up by the template's id under the admin-template component type. A
		// null templateInfo throws here.
		super(templateInfo.getId(),ComponentType.ADMIN_TEMPLATE);
		this.templateInfo = templateInfo;
	}

	/**
	 * Get the template info.
	 * 
	 * @return TemplateInfoVO.
	 */
	public TemplateInfoVO getTemplateInfo()
	{
		return this.templateInfo;
	}
	
	/**
	 * @see com.evtenia.dpa.j2ee.forms.BaseNavigationForm#getNavigationRule()
	 */
	@Override
	public String getNavigationRule()
	{
		// The outcome name used by ListTemplatesForm.changeHistory() to open this page.
		return "templateChangeHistory";
	}
}
