/*
 * Opens the change history of one partner by passing its id and ComponentType.PARTNER to
 * ChangeHistoryDataTableForm, which holds the table, and keeps the PartnerVO for the page to read.
 */
package com.evtenia.ga.ui.admin.partner;

import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.partner.PartnerVO;
import com.evtenia.ga.ui.admin.comparator.ChangeHistoryDataTableForm;

public class PartnerChangeHistoryForm extends ChangeHistoryDataTableForm
        implements BaseNavigationForm {

    private static final long serialVersionUID = 6382351418146902104L;

    private PartnerVO partnerVO = null;

    /**
     * partnerVO must not be null, since its id is read before it is stored.
     */
    public PartnerChangeHistoryForm(PartnerVO partnerVO) {
        super(partnerVO.getId(), ComponentType.PARTNER);
        this.partnerVO = partnerVO;
    }

    @Override
    public String getNavigationRule() {
        return "partnerChangeHistory";
    }

    public PartnerVO getPartnerVO() {
        return partnerVO;
    }

    public void setPartnerVO(PartnerVO partnerVO) {
        this.partnerVO = partnerVO;
    }
}
