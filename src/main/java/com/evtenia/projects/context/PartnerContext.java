package com.evtenia.projects.context;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.ga.core.PartnerException;
import com.evtenia.ga.core.partner.DocumentPartnerResponse;
import com.evtenia.ga.core.partner.documents.Document;
import com.evtenia.ga.projects.tasks.edi.x12.EnvelopesVariable;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * What the project engine asks about trading partners and their documents.
 */
public interface PartnerContext {

	/**
	 * This overload takes a partner qualifier before the key name; the one below looks up by key
	 * name alone.
	 */
	String getPartnerValue(String partnerQual, String keyName, String keyValue, int uid) throws PartnerException;

	/**
	 * Unlike the others, this fails with ExecutionException; isOutbound gives the direction, and
	 * loopId is passed on.
	 */
	List<Document> processPartnerDocument(EnvelopesVariable info, DomainContext dvc, Locale locale, boolean isOutbound, long loopId) throws ExecutionException;

	DocumentPartnerResponse getPartnerDocInfo(String partnerQual, int partnerKeyValue, Set<String> docs, String indicator, Locale locale) throws PartnerException;

	String getPartnerValue(String partnerKeyName, String keyValue, int uid) throws PartnerException;

	void updateDocumentControlNumber(List<Integer> groupIdList, int dcid) throws PartnerException;
}
