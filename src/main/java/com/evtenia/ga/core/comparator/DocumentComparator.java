/*
 * Compares a new and an old EDI document definition, passing label keys with new and old values to
 * checkField. The fields covered are the general attributes, the partner IDs, the outbound
 * separators, control numbers and acknowledgement flag, and the inbound GS ID validation flag.
 * Usage and production/test indicators are first turned into localized text, so both sides are
 * compared as display strings. Labels come from a bundle named after this class, in the system log
 * locale of the current DPA settings.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.core.edi.document.EDIDocument;
import com.evtenia.ga.core.partner.documents.DocumentUsageIndicator;
import com.evtenia.ga.core.partner.documents.ProdTestIndicator;

import java.util.List;
import java.util.ResourceBundle;

public class DocumentComparator extends GenericComparator {
	private EDIDocument oldDocument = null;
	private EDIDocument newDocument = null;

	/**
	 * Takes the old document first and the new one second, the reverse of the order used by the
	 * database, domain and gateway settings comparators. Compare dereferences both documents,
	 * including their outbound, inbound and document information objects.
	 */
	public DocumentComparator(EDIDocument oldDocument, EDIDocument newDocument) {
		super();
		this.oldDocument = oldDocument;
		this.newDocument = newDocument;
	}

	@Override
	public List<DifferenceResult> compare() {
	    checkField("label.name", newDocument.getName(), oldDocument.getName());
	    checkField("label.description", newDocument.getDescription(), oldDocument.getDescription());
	    checkField("label.enabled", newDocument.isEnabled(), oldDocument.isEnabled());
	    // Both usage indicators must be non-null, since the helper switches on them.
	    checkField("label.usage", getFriendlyUsageIndicator(newDocument.getUsageIndicator()), 
	            getFriendlyUsageIndicator(oldDocument.getUsageIndicator()));
		checkField("label.prodTestIndicator", getFriendlyProdTestIndicator(newDocument.getProdTestIndicator()), 
		        getFriendlyProdTestIndicator(oldDocument.getProdTestIndicator()));
	    checkField("label.documentName", newDocument.getDocumentInformation().getName(), 
	            oldDocument.getDocumentInformation().getName());
	    checkField("label.localGSPartnerID", newDocument.getLocalGSPartnerID(), oldDocument.getLocalGSPartnerID());
	    checkField("label.remoteGSPartnerID", newDocument.getRemoteGSPartnerID(), 
	            oldDocument.getRemoteGSPartnerID());
	    // Outbound settings are read from each document's getOutbound object, which must be
	    // non-null on both sides.
	    checkField("label.outbound.compositeSeparator", newDocument.getOutbound().getCompositeSeparator(), 
	            oldDocument.getOutbound().getCompositeSeparator());
	    checkField("label.outbound.elementSeparator", newDocument.getOutbound().getElementSeparator(), 
	            oldDocument.getOutbound().getElementSeparator());
	    checkField("label.outbound.nextGsControlNumber", newDocument.getOutbound().getGsControlNumber(), 
	            oldDocument.getOutbound().getGsControlNumber());
        checkField("label.outbound.repetitionSeparator", newDocument.getOutbound().getRepetitionSeparator(), 
                oldDocument.getOutbound().getRepetitionSeparator());
        checkField("label.outbound.segmentTerminator", newDocument.getOutbound().getSegmentSeparator(), 
                oldDocument.getOutbound().getSegmentSeparator());
        checkField("label.outbound.startingStControlNumber", 
                newDocument.getOutbound().getStartingSTControlNumber(), 
                oldDocument.getOutbound().getStartingSTControlNumber());
        checkField("label.outbound.ackRequested", newDocument.getOutbound().isAcknowledgementRequested(), 
                oldDocument.getOutbound().isAcknowledgementRequested());
        checkField("label.inbound.validateGsIds", newDocument.getInbound().isGsIdValidationNeeded(), 
                oldDocument.getInbound().isGsIdValidationNeeded());
		
		return compareResults;
	}

	/**
	 * Gets the friendly version of the prodTestIndicator enum
	 * 
	 * @param prodTestIndicator
	 * @return
	 */
    private String getFriendlyProdTestIndicator(ProdTestIndicator prodTestIndicator) {
        // Switching on a null enum throws NullPointerException, and any constant other than TEST,
        // PRODUCTION or INFORMATION maps to null.
        switch (prodTestIndicator) {
        case TEST:
            return getBundleString("label.prodTestIndicator.test");
        case PRODUCTION:
            return getBundleString("label.prodTestIndicator.production");
        case INFORMATION:
            return getBundleString("label.prodTestIndicator.info");
        default:
            return null;
        }
    }

    /**
     * Gets the friendly version of the DocumentUsageIndicator enum.
     * 
     * @param usageIndicator
     * @return
     */
    private String getFriendlyUsageIndicator(DocumentUsageIndicator usageIndicator) {
        // Switches on the indicator's code string: I, O and B map to the inbound, outbound and
        // both texts, and any other code yields null, which is passed to checkField as is.
        switch (usageIndicator.getCode()) {
        case "I":
            return getBundleString("label.usage.inbound");
        case "O":
            return getBundleString("label.usage.outbound");
        case "B":
            return getBundleString("label.usage.both");
        default:
            return null;
        }
    }

    /**
	 * Returns a bundle string obtained from the resources associated to this
	 * class
	 * 
	 * @return String
	 */
	@Override
	public String getBundleString(String key) {
		// getString throws MissingResourceException for a missing key, so each label key used in
		// this class needs an entry in its bundle.
		ResourceBundle bundle = ResourceBundle.getBundle(
				DocumentComparator.class.getName(), DPASettings.getCurrentSettings().getSystemLogLocale());

		return bundle.getString(key);
	}

}
