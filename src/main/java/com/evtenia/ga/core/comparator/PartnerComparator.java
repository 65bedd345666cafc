/*
 * Lists the differences between an old and a new partner, starting with name and description. It
 * then checks each EDI setting taken from the partner's expanded metadata, and finally makes one
 * changed-or-not check over the custom metadata values. The constructor takes the old partner
 * first, while every checkField call passes the new value before the old. Labels and remarks come
 * from a resource bundle in the system log locale. Results gather in the inherited compareResults
 * list that compare returns.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.partner.CustomPartnerMetadata;
import com.evtenia.ga.core.partner.EDIPartnerMetadata;
import com.evtenia.ga.core.partner.PartnerAPI;
import com.evtenia.ga.core.partner.PartnerMetadata;
import com.evtenia.ga.core.partner.PartnerMetadataValue;
import com.evtenia.ga.data.db.partner.PartnerVO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PartnerComparator extends GenericComparator
{

    private static final Logger LOGGER = LoggerFactory.getLogger(PartnerComparator.class);

    /**
     * Both partners are set once by the constructor and never null-checked, and compare
     * dereferences both, so each must be non-null.
     */
    private PartnerVO oldPartner = null;
    private PartnerVO newPartner = null;

    /**
     * The argument order is old then new, the reverse of the other comparators in this package.
     */
    public PartnerComparator(PartnerVO oldPartner, PartnerVO newPartner)
    {
        super();
        this.oldPartner = oldPartner;
        this.newPartner = newPartner;
    }

    @Override
    public List<DifferenceResult> compare()
    {

        checkField("label.name", newPartner.getName(), oldPartner.getName());
        checkField("label.description", newPartner.getDescription(), oldPartner.getDescription());

        // Fresh metadata objects are the defaults for a partner with no EDI or custom entry, or
        // whose expansion fails. This lets the field checks below run either way, comparing
        // against whatever a newly built object returns.
        EDIPartnerMetadata newEDIPartnerMetadata = new EDIPartnerMetadata();
        CustomPartnerMetadata newCustomPartnerMetadata = new CustomPartnerMetadata();
        EDIPartnerMetadata oldEDIPartnerMetadata = new EDIPartnerMetadata();
        CustomPartnerMetadata oldCustomPartnerMetadata = new CustomPartnerMetadata();

        try
        {
            // Only EDI and CUSTOM entries are kept, and if expandMetadata yields more than one
            // entry of a type, the last one wins.
            for(PartnerMetadata metadata : PartnerAPI.expandMetadata(newPartner))
            {
                switch(metadata.getType())
                {
                    case EDI:
                        newEDIPartnerMetadata = (EDIPartnerMetadata)metadata;
                        break;
                    case CUSTOM:
                        newCustomPartnerMetadata = (CustomPartnerMetadata)metadata;
                        break;
                    default:
                        break;
                }
            }
            // The old partner is expanded only after the new one succeeded, since both loops share
            // one try block.
            for(PartnerMetadata metadata : PartnerAPI.expandMetadata(oldPartner))
            {
                switch(metadata.getType())
                {
                    case EDI:
                        oldEDIPartnerMetadata = (EDIPartnerMetadata)metadata;
                        break;
                    case CUSTOM:
                        oldCustomPartnerMetadata = (CustomPartnerMetadata)metadata;
                        break;
                    default:
                        break;
                }
            }
        }
        catch(DAOException e)
        {
            // The exception is logged and not rethrown. If the old partner's expansion fails after
            // the new one's succeeded, each new EDI value is compared against an empty object.
            LOGGER.error(e.getMessage(), e);
        }


        checkField("label.controlNumber", newEDIPartnerMetadata.getControlNumber(), oldEDIPartnerMetadata.getControlNumber());

        checkField("label.authInfoQualifier", newEDIPartnerMetadata.getAuthInfoQualifier(), oldEDIPartnerMetadata.getAuthInfoQualifier());
        checkField("label.authInfo", newEDIPartnerMetadata.getAuthInfoId(), oldEDIPartnerMetadata.getAuthInfoId());

        checkField("label.securityInfoQualifier", newEDIPartnerMetadata.getSecurityInfoQualifier(), oldEDIPartnerMetadata.getSecurityInfoQualifier());
        checkField("label.securityInfo", newEDIPartnerMetadata.getSecurityInfoId(), oldEDIPartnerMetadata.getSecurityInfoId());

        checkField("label.tradingPartnerQual", newEDIPartnerMetadata.getTradingPartnerQualifier(), oldEDIPartnerMetadata.getTradingPartnerQualifier());
        checkField("label.tradingPartnerId", newEDIPartnerMetadata.getTradingPartnerId(), oldEDIPartnerMetadata.getTradingPartnerId());

        checkField("label.internalPartnerQual", newEDIPartnerMetadata.getInternalPartnerQualifier(), oldEDIPartnerMetadata.getInternalPartnerQualifier());
        checkField("label.internalPartnerId", newEDIPartnerMetadata.getInternalPartnerId(), oldEDIPartnerMetadata.getInternalPartnerId());

        checkField("label.segmentTerminator", newEDIPartnerMetadata.getSegmentTerminator(), oldEDIPartnerMetadata.getSegmentTerminator());
        checkField("label.elementSeparator", newEDIPartnerMetadata.getElementSeparator(), oldEDIPartnerMetadata.getElementSeparator());
        checkField("label.compositeElementSeparator", newEDIPartnerMetadata.getCompositeElementSeparator(), oldEDIPartnerMetadata.getCompositeElementSeparator());
        checkField("label.repetitionSeparator", newEDIPartnerMetadata.getRepetitionSeparator(), oldEDIPartnerMetadata.getRepetitionSeparator());

        // The stored option is turned into a key of the form option.<value> so that both sides
        // compare as localized text. ResourceBundle.getString throws MissingResourceException if
        // that key is absent, and nothing here catches it.
        checkField("label.daysTokeepDocumentsOption", getBundleString("option." + newEDIPartnerMetadata.getDaysToKeepDocumentsOption()),
                getBundleString("option." + oldEDIPartnerMetadata.getDaysToKeepDocumentsOption()));
        checkField("label.daysTokeepDocuments", newEDIPartnerMetadata.getDaysToKeepDocuments(), oldEDIPartnerMetadata.getDaysToKeepDocuments());

        checkField("label.validateDuplicateControlNumbers", newEDIPartnerMetadata.isValidateDuplicateControlNumbers(),
                oldEDIPartnerMetadata.isValidateDuplicateControlNumbers());


        // Copying into lists fixes the iteration order used by the pairwise comparison below.
        List<PartnerMetadataValue> newMetadataValues = new ArrayList(newCustomPartnerMetadata.getMetadataValues());
        List<PartnerMetadataValue> oldMetadataValues = new ArrayList(oldCustomPartnerMetadata.getMetadataValues());

        // Entry-by-entry comparison is needed only when both sides have values.
        if(!newMetadataValues.isEmpty() && !oldMetadataValues.isEmpty())
        {

            boolean changedMetadata = false;

            // A size difference marks a change without looking at any entry.
            if(newMetadataValues.size() != oldMetadataValues.size())
            {
                changedMetadata = true;
            }
            else
            {
                // The two iterators advance together, and since the sizes are equal the old one
                // never runs out first. Matching is by position, so new [a, b] against old [b, a]
                // counts as changed at the first pair even though the same entries are present.
                Iterator<PartnerMetadataValue> iNewMetadataValue = newMetadataValues.iterator();
                Iterator<PartnerMetadataValue> iOldMetadataValue = oldMetadataValues.iterator();

                while(iNewMetadataValue.hasNext())
                {
                    PartnerMetadataValue newMetadataValue = iNewMetadataValue.next();
                    PartnerMetadataValue oldMetadataValue = iOldMetadataValue.next();

                    // A pair differs if any one of key, value or metadata type differs.
                    boolean equalKey = newMetadataValue.getKey().equals(oldMetadataValue.getKey());
                    boolean equalValue = newMetadataValue.getValue().equals(oldMetadataValue.getValue());
                    boolean equalMetadataType = newMetadataValue.getMetadataType().equals(oldMetadataValue.getMetadataType());

                    if(!equalKey || !equalValue || !equalMetadataType)
                    {
                        changedMetadata = true;
                    }
                }
            }

            // At most one metadata result is added, whatever the number of differing entries, and
            // it names no particular entry.
            if(changedMetadata)
            {
                result = new DifferenceResult(
                        getBundleString("label.metadata"),
                        getBundleString("remark.metadata"));
                compareResults.add(result);
            }

        }// If only one of new or old values is empty, then we know changes were made. No need to compare each individual value.
        else if(!newMetadataValues.isEmpty() || !oldMetadataValues.isEmpty())
        {
            result = new DifferenceResult(
                    getBundleString("label.metadata"),
                    getBundleString("remark.metadata"));
            compareResults.add(result);
        }

        return compareResults;
    }

    @Override
    public String getBundleString(String key)
    {
        // The bundle is looked up on every call with the current settings' system log locale, so
        // the locale in effect at call time decides the text.
        ResourceBundle rb = ResourceBundle.getBundle(
                "com.evtenia.ga.core.comparator.PartnerComparator",
                DPASettings.getCurrentSettings().getSystemLogLocale());

        return rb.getString(key);
    }

}
