package com.evtenia.ga.core.edi.document;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.addon.AddonCache;
import com.evtenia.ga.core.addon.EDIDocumentInformation;
import com.evtenia.ga.core.partner.documents.Document;
import com.evtenia.ga.core.partner.documents.DocumentUsageIndicator;
import com.evtenia.ga.core.partner.documents.ProdTestIndicator;
import com.evtenia.ga.data.db.edi.document.DocumentVO;
import com.evtenia.ga.data.db.partner.PartnerVO;

import java.io.Serializable;
import java.sql.Timestamp;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * An EDI document of a trading partner as the UI and the EDI tasks see it. The database row
 * (DocumentVO) keeps the envelope settings as JSON in document_data: {"outbound":{...},
 * "inbound":{...}}.
 */
public class EDIDocument implements Document, Serializable {

	/**
	 * Changing this id makes copies serialized earlier unreadable.
	 */
	private static final long serialVersionUID = -3320946301542118306L;

	/**
	 * Envelope settings for documents this side writes.
	 */
	public static class Outbound implements Serializable {

		private static final long serialVersionUID = 4788546025930541014L;

		/**
		 * Defaults for a new document. Gson builds Outbound through its no-argument constructor,
		 * so a key missing from stored JSON keeps these values.
		 */
		private String segmentSeparator = "~";
		private String elementSeparator = "*";
		private String compositeSeparator = ":";
		private String repetitionSeparator = "^";
		/**
		 * The next GS (functional group) control number.
		 */
		private int gsControlNumber = 1;
		/**
		 * The first ST (transaction set) control number of each group.
		 */
		private int startingSTControlNumber = 1;
		private boolean acknowledgementRequested = false;

		public String getSegmentSeparator() {
			return segmentSeparator;
		}

		public void setSegmentSeparator(String segmentSeparator) {
			this.segmentSeparator = segmentSeparator;
		}

		public String getElementSeparator() {
			return elementSeparator;
		}

		public void setElementSeparator(String elementSeparator) {
			this.elementSeparator = elementSeparator;
		}

		public String getCompositeSeparator() {
			return compositeSeparator;
		}

		public void setCompositeSeparator(String compositeSeparator) {
			this.compositeSeparator = compositeSeparator;
		}

		public String getRepetitionSeparator() {
			return repetitionSeparator;
		}

		public void setRepetitionSeparator(String repetitionSeparator) {
			this.repetitionSeparator = repetitionSeparator;
		}

		public int getGsControlNumber() {
			return gsControlNumber;
		}

		public void setGsControlNumber(int gsControlNumber) {
			this.gsControlNumber = gsControlNumber;
		}

		public int getStartingSTControlNumber() {
			return startingSTControlNumber;
		}

		public void setStartingSTControlNumber(int startingSTControlNumber) {
			this.startingSTControlNumber = startingSTControlNumber;
		}

		public boolean isAcknowledgementRequested() {
			return acknowledgementRequested;
		}

		public void setAcknowledgementRequested(boolean acknowledgementRequested) {
			this.acknowledgementRequested = acknowledgementRequested;
		}
	}

	/**
	 * Checks for documents this side receives.
	 */
	public static class Inbound implements Serializable {

		private static final long serialVersionUID = -1203657043393926218L;

		/**
		 * Whether the GS sender and receiver ids of a received group must equal the remote and
		 * local GS partner ids of the document.
		 */
		private boolean gsIdValidationNeeded = false;

		public boolean isGsIdValidationNeeded() {
			return gsIdValidationNeeded;
		}

		public void setGsIdValidationNeeded(boolean gsIdValidationNeeded) {
			this.gsIdValidationNeeded = gsIdValidationNeeded;
		}
	}

	/**
	 * The JSON form of document_data.
	 */
	private static class DocumentData {
		/**
		 * These field names are the JSON keys of document_data. Renaming one leaves stored data
		 * unread.
		 */
		Outbound outbound;
		Inbound inbound;
	}

	private int id = 0;
	private int partnerId = 0;
	private String name = null;
	private String description = null;
	private boolean enabled = true;
	/**
	 * The same defaults the row constructor uses when parse gives null.
	 */
	private ProdTestIndicator prodTestIndicator = ProdTestIndicator.PRODUCTION;
	private DocumentUsageIndicator usageIndicator = DocumentUsageIndicator.INBOUND_OUTBOUND;
	private String addonUUID = null;
	private String localGSPartnerID = null;
	private String remoteGSPartnerID = null;
	private String createdBy = null;
	private Timestamp createdOn = null;
	private String modifiedBy = null;
	private Timestamp modifiedOn = null;
	/**
	 * Never null: the row constructor replaces them only with non-null sections, and there are no
	 * setters.
	 */
	private Outbound outbound = new Outbound();
	private Inbound inbound = new Inbound();

	/**
	 * A new, enabled document of the partner with default envelope settings.
	 */
	public EDIDocument(PartnerVO partner) {
		// Without a partner the id stays 0, which validate refuses.
		if (partner != null) {
			this.partnerId = partner.getId();
		}
	}

	/**
	 * The document a database row holds.
	 * 
	 * @throws IllegalArgumentException when document_data is not valid JSON
	 */
	public EDIDocument(DocumentVO vo) {
		this.id = vo.getId();
		this.partnerId = vo.getPartnerId();
		this.name = vo.getName();
		this.description = vo.getDescription();
		this.enabled = vo.isEnabled();
		ProdTestIndicator pti = ProdTestIndicator.parse(vo.getProdTestIndicator());
		// When parse gives null the default is used, as for a new document.
		this.prodTestIndicator = pti == null ? ProdTestIndicator.PRODUCTION : pti;
		DocumentUsageIndicator dui = DocumentUsageIndicator.parse(vo.getUsageIndicator());
		this.usageIndicator = dui == null ? DocumentUsageIndicator.INBOUND_OUTBOUND : dui;
		this.addonUUID = vo.getAddonUUID();
		this.localGSPartnerID = vo.getLocalGSPartnerID();
		this.remoteGSPartnerID = vo.getRemoteGSPartnerID();
		// Audit columns come only from the row; the document has no setters for them.
		this.createdBy = vo.getCreatedBy();
		this.createdOn = vo.getCreatedOn();
		this.modifiedBy = vo.getModifiedBy();
		this.modifiedOn = vo.getModifiedOn();
		// Empty document_data keeps both default sections. A JSON null or a missing section keeps
		// the default for that section. Only malformed JSON throws.
		if (StringUtilities.isNotEmpty(vo.getDocumentData())) {
			try {
				DocumentData data = new Gson().fromJson(vo.getDocumentData(), DocumentData.class);
				if (data != null && data.outbound != null) {
					this.outbound = data.outbound;
				}
				if (data != null && data.inbound != null) {
					this.inbound = data.inbound;
				}
			} catch (JsonParseException e) {
				throw new IllegalArgumentException("Invalid document data of document " + vo.getId() + ": " + e.getMessage(), e);
			}
		}
	}

	/**
	 * The database row for this document (audit columns included as held).
	 */
	public DocumentVO toVO() {
		DocumentVO vo = new DocumentVO();
		vo.setId(id);
		vo.setPartnerId(partnerId);
		vo.setName(name);
		vo.setDescription(description);
		vo.setEnabled(enabled);
		// A null indicator is stored as a null code. validate refuses it before save.
		vo.setProdTestIndicator(prodTestIndicator == null ? null : prodTestIndicator.getCode());
		vo.setUsageIndicator(usageIndicator == null ? null : usageIndicator.getCode());
		vo.setAddonUUID(addonUUID);
		vo.setLocalGSPartnerID(localGSPartnerID);
		vo.setRemoteGSPartnerID(remoteGSPartnerID);
		vo.setCreatedBy(createdBy);
		vo.setCreatedOn(createdOn);
		vo.setModifiedBy(modifiedBy);
		vo.setModifiedOn(modifiedOn);
		DocumentData data = new DocumentData();
		data.outbound = outbound;
		data.inbound = inbound;
		// Both sections are always written, so a row saved here has complete document_data.
		vo.setDocumentData(new Gson().toJson(data));
		return vo;
	}

	/**
	 * The definition (add-on) this document uses; null when it is not installed.
	 */
	public EDIDocumentInformation getDocumentInformation() {
		// Looked up in the add-on cache on every call, not kept in the document.
		return addonUUID == null ? null : AddonCache.getInstance().getDocumentInformation(addonUUID);
	}

	@Override
	public String getStandardVersion() {
		EDIDocumentInformation info = getDocumentInformation();
		return info == null ? null : info.getStandardVersion();
	}

	@Override
	public String getDocumentVersion() {
		EDIDocumentInformation info = getDocumentInformation();
		return info == null ? null : info.getDocumentVersion();
	}

	@Override
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public int getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(int partnerId) {
		this.partnerId = partnerId;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public ProdTestIndicator getProdTestIndicator() {
		return prodTestIndicator;
	}

	public void setProdTestIndicator(ProdTestIndicator prodTestIndicator) {
		this.prodTestIndicator = prodTestIndicator;
	}

	@Override
	public DocumentUsageIndicator getUsageIndicator() {
		return usageIndicator;
	}

	public void setUsageIndicator(DocumentUsageIndicator usageIndicator) {
		this.usageIndicator = usageIndicator;
	}

	public String getAddonUUID() {
		return addonUUID;
	}

	public void setAddonUUID(String addonUUID) {
		this.addonUUID = addonUUID;
	}

	@Override
	public String getLocalGSPartnerID() {
		return localGSPartnerID;
	}

	public void setLocalGSPartnerID(String localGSPartnerID) {
		this.localGSPartnerID = localGSPartnerID;
	}

	@Override
	public String getRemoteGSPartnerID() {
		return remoteGSPartnerID;
	}

	public void setRemoteGSPartnerID(String remoteGSPartnerID) {
		this.remoteGSPartnerID = remoteGSPartnerID;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public Timestamp getCreatedOn() {
		return createdOn;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public Timestamp getModifiedOn() {
		return modifiedOn;
	}

	@Override
	public Outbound getOutbound() {
		return outbound;
	}

	@Override
	public Inbound getInbound() {
		return inbound;
	}
}
