package com.evtenia.ga.data.db.partner;

import com.evtenia.ga.data.db.domain.DomainVO;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * A trading partner and the domains it belongs to.
 */
public class PartnerVO implements Serializable {

	private static final long serialVersionUID = 623589237854466908L;

	/**
	 * 0 until set, the int default.
	 */
	private int id = 0;
	private String name = null;
	private String description = null;
	/**
	 * Null until set, which differs from an empty list; the getters return the held lists, not
	 * copies.
	 */
	private List<DomainVO> domains = null;
	private List<PartnerMetadataVO> metadata = null;
	private String createdBy = null;
	private Timestamp createdOn = null;
	private String modifiedBy = null;
	private Timestamp modifiedOn = null;

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<DomainVO> getDomains() {
		return this.domains;
	}

	public void setDomains(List<DomainVO> domains) {
		this.domains = domains;
	}

	public List<PartnerMetadataVO> getMetadata() {
		return this.metadata;
	}

	public void setMetadata(List<PartnerMetadataVO> metadata) {
		this.metadata = metadata;
	}

	public String getCreatedBy() {
		return this.createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Timestamp getCreatedOn() {
		return this.createdOn;
	}

	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn = createdOn;
	}

	public String getModifiedBy() {
		return this.modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public Timestamp getModifiedOn() {
		return this.modifiedOn;
	}

	public void setModifiedOn(Timestamp modifiedOn) {
		this.modifiedOn = modifiedOn;
	}
}
