package com.evtenia.ga.data.db.kms;

import com.evtenia.ga.core.kms.KeyVaultType;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * A key vault: a named store of keys, the system vault or one that domains share.
 */
public class KeyVaultVO implements Serializable {

	private static final long serialVersionUID = 1077759087066960492L;

	/**
	 * Ids here are strings, unlike the int ids of the queue and job classes.
	 */
	private String id = null;
	private String name = null;
	private String description = null;
	/**
	 * Which kind of vault this is, system or shared, comes from this type; the domain list is kept
	 * alongside it.
	 */
	private KeyVaultType type = null;
	/**
	 * Null until set. The setter keeps the caller's list itself, so later changes to it show
	 * through.
	 */
	private List<DomainVO> domains = null;
	private String createdBy = null;
	private Timestamp createdOn = null;
	private String modifiedBy = null;
	private Timestamp modifiedOn = null;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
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

	public KeyVaultType getType() {
		return this.type;
	}

	public void setType(KeyVaultType type) {
		this.type = type;
	}

	public List<DomainVO> getDomains() {
		return this.domains;
	}

	public void setDomains(List<DomainVO> domains) {
		this.domains = domains;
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
