package com.evtenia.ga.projects.impl;

import com.ibm.icu.text.MessageFormat;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.PartnerException;
import com.evtenia.ga.core.addon.AddonAPI;
import com.evtenia.ga.core.addon.EDIDocumentInformation;
import com.evtenia.ga.core.addon.StandardVersion;
import com.evtenia.ga.core.edi.document.DocumentAPI;
import com.evtenia.ga.core.edi.document.EDIDocument;
import com.evtenia.ga.core.partner.DocumentPartnerResponse;
import com.evtenia.ga.core.partner.PartnerAPI;
import com.evtenia.ga.core.partner.PartnerCache;
import com.evtenia.ga.core.partner.PartnerMetadataType;
import com.evtenia.ga.core.partner.documents.Document;
import com.evtenia.ga.core.partner.documents.DocumentUsageIndicator;
import com.evtenia.ga.data.db.partner.PartnerVO;
import com.evtenia.ga.projects.tasks.edi.x12.EnvelopesVariable;
import com.evtenia.ga.projects.tasks.edi.x12.GroupVariable;
import com.evtenia.ga.projects.tasks.edi.x12.TransactionSetVariable;
import com.evtenia.ga.projects.tasks.edi.x12.X12TaskMessages;
import com.evtenia.projects.context.DomainContext;
import com.evtenia.projects.context.PartnerContext;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Implements interface PartnerContext and provide implementation for all the methods declared in the interface
 * 
 * 
 */

public class GoAnywherePartnerContext implements PartnerContext {
	/**
	 * Get Partner Key Name Value(e.g., Partner ID) according to Partner Qualifier, Partner Key Name and Key Value
	 * 
	 * @param partnerQual - Partner Qualifier, e.g., partner name, DUNS Identifier
	 * @param keyName - Partner Key Name, e.g., Partner ID, Group Interchange Identifier
	 * @param keyValue - Partner Key Value, e.g., acme, 90456789
	 * @param uid - Connection ID, to distinguish different databases
	 * @return - A String of partner key name value, or NULL if not found
	 */
	public String getPartnerValue(String partnerQual, String keyName, String keyValue, int uid) throws PartnerException {
		return PartnerCache.getInstance().getValue(partnerQual, keyName, keyValue, uid);
	}

	/**
	 * Process document list according to partner information
	 * Get partner from partner_key table according to Sender Qualifier, Sender ID, Receiver Qualifier and Receiver ID
	 * Get valid Documents and handle their control numbers
	 * 
	 * @param info - Envelopes variable
	 * @param dvc - Domain Context
	 * @return - Document list according to Sender Qualifier, Sender ID, Receiver Qualifier and Receiver ID
	 */
	public List<Document> processPartnerDocument(EnvelopesVariable info, DomainContext dvc, Locale locale, boolean isOutbound, long loopId) throws ExecutionException {
		List<Document> result = new ArrayList<>();
		try {
			// Taken once before lookups so every control number update in this call shares the
			// same time.
			Timestamp ts = new Timestamp(System.currentTimeMillis());
			PartnerVO partnerKey = PartnerAPI.getPartnerByLookupKey(info.getSenderQual(), info.getSenderId(), info.getReceiverQual(), info.getReceiverId(), locale, dvc.getId());

			// A missing partner is an error only for outbound; inbound returns an empty list and
			// skips control number handling.
			if (partnerKey == null) {
				if (isOutbound)
					throw new PartnerException(getPartnerString("error.partnerNotFound", locale));
				else
					return result;
			}

			List<EDIDocument> docList = DocumentAPI.getDocumentsForPartner(partnerKey.getId());
			for (GroupVariable ge : info.getGsList()) {
				/* Verify if the specific document is requested or not */
				String version = getDocumentVersion(ge.getStList(), locale);
				// Passing OUTBOUND as the usage makes the lookup skip documents marked OUTBOUND,
				// so only documents of another usage can match here.
				Document document = getDocument(new StandardVersion(ge.getStandardVersionCode()).getStandardVersion(), version, docList, info.getUsage(), DocumentUsageIndicator.OUTBOUND);
				if (document != null) {
					// GS ID validation applies only to outbound processing of a document whose
					// inbound settings ask for it; both remote and local GS partner IDs must match
					// the group's sender and receiver.
					if (isOutbound && document.getInbound().isGsIdValidationNeeded()) {
						if (!(document.getRemoteGSPartnerID().equals(ge.getSenderId()) && document.getLocalGSPartnerID().equals(ge.getReceiverId()))) {
							String msg = MessageFormat.format(getDocumentString("error.document.idValidationFail", locale), new Object[] { version, ge.getStandardVersionCode() });
							throw new PartnerException(msg);
						}
					}
					result.add(document);
				} else if (isOutbound) {
					String msg = MessageFormat.format(getDocumentString("error.documentNotFound", locale), new Object[] { version, ge.getStandardVersionCode() });
					throw new PartnerException(msg);
				}
			}
			// Control numbers are handled only after every group has passed, so a validation
			// failure above leaves them untouched.
			DocumentAPI.handleControlNumbers(partnerKey, info, ts, isOutbound, loopId, locale);
		}catch(PartnerException | DAOException e) {
			throw new ExecutionException(e.getMessage(),e);
		}
		return result;
	}

	/**
	 * Get meta data information and valid documents for partner
	 * 
	 * @param partnerQual - Partner name
	 * @param partnerKeyValue - Partner Key Value, e.g., acme, 90456789
	 * @param docs - Document information keys
	 * @param indicator - Production/Test indicator code, or NULL to prefer production documents
	 * @param locale - Locale
	 * @return - EDI partner information
	 */
	public DocumentPartnerResponse getPartnerDocInfo(String partnerQual, int partnerKeyValue, Set<String> docs, String indicator, Locale locale) throws PartnerException {
		DocumentPartnerResponse result = new DocumentPartnerResponse();
		PartnerCache pm = PartnerCache.getInstance();
		int pid = pm.getPartnerId("partner.name", partnerQual, partnerKeyValue);
		result.setPartnerId(pid);
		result.setMetadata(pm.getMetadata(pid, PartnerMetadataType.EDI.getPrefix()).getMetadataMap());

		// The map is attached to the response before filling, so the response holds documents
		// added so far.
		Map<String, Document> el = new HashMap<>(docs.size());
		result.setDocuments(el);
		try {
			List<EDIDocument> al = DocumentAPI.getDocumentsForPartner(pid);
			for (String documentInfo : docs) {
				EDIDocumentInformation di = AddonAPI.getEDIDocumentInformation(documentInfo);
				Document doc = getDocument(di.getStandardVersion(), di.getDocumentVersion(), al, indicator, DocumentUsageIndicator.INBOUND);
				if (doc != null) {
					// The first document found fixes the indicator for the rest of the set, so
					// every later document must carry the same prod/test code as the first one
					// chosen.
					if (indicator == null)
						indicator = doc.getProdTestIndicator().getCode();
					el.put(documentInfo, doc);
				} else {
					String msg = MessageFormat.format(getDocumentString("error.documentNotFound", locale), new Object[] { di.getDocumentVersion(), di.getStandardVersion() });
					// A single missing document aborts the whole lookup, and no partial response
					// is returned.
					throw new PartnerException(msg);
				}
			}
		}catch(DAOException e) {
			throw new PartnerException(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Picks one document matching standard and document version whose usage indicator differs from
	 * the given usage. With an indicator, the first whose prod/test code equals it wins. Without
	 * one, the first production document wins; failing that, the first non-production match is
	 * kept.
	 */
	private Document getDocument(String standardVersion, String documentVersion, List<EDIDocument> docList, String indicator, DocumentUsageIndicator usage) {
		Document doc = null;
		for (Document document : docList) 
			if (document.getUsageIndicator() != usage && document.getStandardVersion().equals(standardVersion) && document.getDocumentVersion().equals(documentVersion)) {
				if (indicator != null) {
					if (document.getProdTestIndicator().getCode().equals(indicator)) {
						doc = document;
						break;
					}
				} else {
					if (document.getProdTestIndicator().isProductionType()) {
						doc = document;
						break;
					} else if (doc == null)
						doc = document;
				}
			}
		return doc;
	}

	public String getPartnerValue(String partnerKeyName, String keyValue, int uid) throws PartnerException {
		// Unlike the four-argument overload, this variant takes no partner qualifier and passes
		// false as the last argument.
		return PartnerCache.getInstance().getValue(uid, partnerKeyName, keyValue, false);
	}

	public void updateDocumentControlNumber(List<Integer> groupIdList, int dcid) throws PartnerException {
		try {
			DocumentAPI.updateDocumentControlNumber(groupIdList, dcid);
		}catch(DAOException e) {
			throw new PartnerException(e.getMessage(),e);
		}
	}

	/**
	 * All transaction sets in one group must share a transaction version. Returns null for an
	 * empty list; the first differing set raises an error naming its ST control number.
	 */
	private static String getDocumentVersion(List<TransactionSetVariable> list, Locale lc) throws ExecutionException {
		String result = null;
		for (TransactionSetVariable tv : list) {
			if (result == null)
				result = tv.getTransactionVersion();
			else if (!tv.getTransactionVersion().equals(result)) {
				throw new ExecutionException(MessageFormat.format(X12TaskMessages.getString("error.docVersion.stUniqueness", lc), new Object[] { tv.getStControlNumber() }));
			}
		}
		return result;
	}

	private static String getDocumentString(String key, Locale locale) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.partner.DocumentMessages", locale).getString(key);
	}

	private static String getPartnerString(String key, Locale locale) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.partner.PartnerMessages", locale).getString(key);
	}
}
