package com.evtenia.ga.core.partner;

import com.evtenia.ga.core.partner.documents.Document;

import java.io.Serializable;
import java.util.Map;

/**
 * What an EDI task learns about a trading partner: its id, its EDI metadata (by key) and the
 * documents chosen for the transaction sets it handles (by document information key).
 */
public class DocumentPartnerResponse implements Serializable {

	private static final long serialVersionUID = 2840530195880573719L;

	/**
	 * 0 until setPartnerId is called.
	 */
	private int partnerId = 0;
	/**
	 * Null until set; readers must not assume an empty map.
	 */
	private Map<String, PartnerMetadataValue> metadata = null;
	/**
	 * Keyed by document information key. Null until set, like metadata.
	 */
	private Map<String, Document> documents = null;

	public int getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(int partnerId) {
		this.partnerId = partnerId;
	}

	public Map<String, PartnerMetadataValue> getMetadata() {
		return metadata;
	}

	public void setMetadata(Map<String, PartnerMetadataValue> metadata) {
		this.metadata = metadata;
	}

	public Map<String, Document> getDocuments() {
		return documents;
	}

	public void setDocuments(Map<String, Document> documents) {
		this.documents = documents;
	}
}
