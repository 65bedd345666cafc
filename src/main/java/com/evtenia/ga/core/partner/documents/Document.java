package com.evtenia.ga.core.partner.documents;

import com.evtenia.ga.core.edi.document.EDIDocument;

/**
 * A document agreed with a trading partner: which standard and document version it covers, its
 * usage and production/test indicator, the GS partner ids and the inbound and outbound envelope
 * settings.
 */
public interface Document {

	int getId();

	int getPartnerId();

	String getName();

	boolean isEnabled();

	DocumentUsageIndicator getUsageIndicator();

	ProdTestIndicator getProdTestIndicator();

	/**
	 * The standard version of the document's definition, such as "X12 00401"; null when the
	 * definition add-on is not installed.
	 */
	String getStandardVersion();

	/**
	 * The document version of the definition, such as "810"; null when the definition add-on is
	 * not installed.
	 */
	String getDocumentVersion();

	/**
	 * The local side's id in the GS functional group header.
	 */
	String getLocalGSPartnerID();

	/**
	 * The trading partner's id in the same GS header.
	 */
	String getRemoteGSPartnerID();

	/**
	 * Envelope settings used when this document is received.
	 */
	EDIDocument.Inbound getInbound();

	/**
	 * Envelope settings used when this document is sent.
	 */
	EDIDocument.Outbound getOutbound();
}
