/*
 * Backing form for a web user template's change history. The template constructor passes the
 * template id and the web user template component type to the change-history table base and keeps
 * the template for display. getNavigationRule gives the outcome that the list page's showChanges
 * returns after placing this form in the request.
 */
package com.evtenia.ga.ui.admin.webusers.templates;

import com.evtenia.dpa.dao.WebUserTemplateVO;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.ui.admin.comparator.ChangeHistoryDataTableForm;

/**
 * WebUser Template Change History Backing Bean
 *
 */
public class WebUserTemplateChangeHistoryForm extends ChangeHistoryDataTableForm implements BaseNavigationForm {
	private static final long serialVersionUID = -5330953677741866361L;

	private WebUserTemplateVO templateVO = null;

	public WebUserTemplateChangeHistoryForm() {
	}

	public WebUserTemplateChangeHistoryForm(WebUserTemplateVO templateVO) {
		// templateVO is dereferenced here, so passing a null template throws before any field is
		// set.
		super(templateVO.getTemplateId(), ComponentType.WEB_USER_TEMPLATE);
		this.templateVO = templateVO;
	}

	public WebUserTemplateVO getTemplate() {
		return templateVO;
	}

	public void setTemplate(WebUserTemplateVO templateVO) {
		this.templateVO = templateVO;
	}

	@Override
	public String getNavigationRule() {
		return "webUserTemplateChangeHistory";
	}
}
