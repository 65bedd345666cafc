/*
 * Prepares a single partner for the read-only view page. The constructor expands the partner's
 * metadata through PartnerAPI and keeps the EDI entry and a copy of the custom values, while the
 * getters expose these with the wrapped partner and its domains.
 */
package com.evtenia.ga.ui.admin.partner;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.partner.EDIPartnerMetadata;
import com.evtenia.ga.core.partner.PartnerAPI;
import com.evtenia.ga.core.partner.PartnerMetadata;
import com.evtenia.ga.core.partner.PartnerMetadataFieldType;
import com.evtenia.ga.core.partner.PartnerMetadataValue;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.partner.PartnerVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class ViewPartnerForm implements Serializable {

    private static final long serialVersionUID = -1704867503382603785L;

    private PartnerUI partner = null;
    private EDIPartnerMetadata ediMetadata = null;
    /**
     * Stays null when the partner has no CUSTOM metadata.
     */
    private List<PartnerMetadataValue> customMetadata = null;

    /**
     * A DAOException from expanding the metadata propagates to the caller. If several entries
     * share a type, the last one wins, and entries of other types are ignored.
     */
    public ViewPartnerForm(PartnerVO partnerVO) throws DAOException {
        partner = new PartnerUI(partnerVO);

        for (PartnerMetadata metadata : PartnerAPI.expandMetadata(partnerVO)) {
            switch (metadata.getType()) {
            case EDI:
                ediMetadata = (EDIPartnerMetadata) metadata;
                break;
            case CUSTOM:
                customMetadata = new ArrayList<>(metadata.getMetadataValues());
                break;
            default:
                break;
            }
        }
    }

    /**
     * @return The partner to view.
     */
    public PartnerUI getPartner() {
        return partner;
    }

    /**
     * @return The EDI metadata; null if the partner doesn't have EDI metadata.
     */
    public EDIPartnerMetadata getEdiMetadata() {
        return ediMetadata;
    }

    public List<PartnerMetadataValue> getCustomMetadata() {
        return customMetadata;
    }

    public List<DomainVO> getDomains() {
        return partner.getPartner().getDomains();
    }

    /**
     * Returns the field type's label in the current language.
     */
    public String getMetadataFieldType(PartnerMetadataFieldType type) {
        return type.getLabel(AdminClientUIUtilities.getCurrentLanguage());
    }

    /**
     * Reads the same PartnerMessages bundle as ListPartnersForm.getBundleString.
     */
    public static String getBundleString(String key) {
        return ResourceBundle.getBundle(
                "com.evtenia.ga.ui.admin.partner.PartnerMessages",
                AdminClientUIUtilities.getCurrentLanguage()).getString(key);
    }
}
