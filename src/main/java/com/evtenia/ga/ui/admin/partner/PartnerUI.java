/*
 * Wraps a PartnerVO for the partner pages, exposing its fields as strings. The creation and change
 * times are formatted by the inherited formatTimestamp with the language that was current when the
 * wrapper was built.
 */
package com.evtenia.ga.ui.admin.partner;

import com.evtenia.ga.data.db.partner.PartnerVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;

public class PartnerUI extends UIWrapperVO {

    private static final long serialVersionUID = 6632234293889494240L;

    private PartnerVO partner = null;

    public PartnerUI(PartnerVO partner) {
        super(AdminClientUIUtilities.getCurrentLanguage());
        this.partner = partner;
    }

    /**
     * @return The {@link PartnerVO} this Object wraps.
     */
    public PartnerVO getPartner() {
        return partner;
    }

    /**
     * @see PartnerUI#getPartner
     */
    public void setPartner(PartnerVO partner) {
        this.partner = partner;
    }

    /**
     * Gives the numeric id as a decimal string, for example 42 becomes "42"; PartnerDataModel uses
     * this string as the row key.
     */
    public String getId() {
        return Integer.toString(partner.getId());
    }

    public String getName() {
        return partner.getName();
    }

    public String getDescription() {
        return partner.getDescription();
    }

    public String getModifiedOn() {
        return formatTimestamp(partner.getModifiedOn());
    }

    public String getModifiedBy() {
        return partner.getModifiedBy();
    }

    public String getCreatedOn() {
        return formatTimestamp(partner.getCreatedOn());
    }

    public String getCreatedBy() {
        return partner.getCreatedBy();
    }
}
