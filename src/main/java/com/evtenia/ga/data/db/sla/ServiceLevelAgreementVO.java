/*
 * Serializable, cloneable value object for one service level agreement. It carries the agreement's
 * definition and action, its domain, its audit data, and the object it is attached to through the
 * category object fields. Equality and hash codes use only the id, the category object id and the
 * domain, so two objects that differ in name or status still compare equal. The password can be
 * stored as given, or encrypted on the way in and decrypted on the way out through EncryptionTool.
 */
package com.evtenia.ga.data.db.sla;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.dpa.dao.ActionVO;
import com.evtenia.ga.core.sla.ServiceLevelAgreementCategory;
import com.evtenia.ga.core.sla.action.ActionType;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.io.Serializable;
import java.sql.Timestamp;

public class ServiceLevelAgreementVO implements Serializable, Cloneable {
	private static final long serialVersionUID = -6059080455067909630L;

	private int id = 0;
	private String name = null;
	private String description = null;
	private String status = null;
	private ServiceLevelAgreementCategory category = null;
	private String runUser = null;
	private String password = null;
	private String project = null;
	private String categoryObjectName = null;
	private String categoryObjectDescription = null;
	/**
	 * Null for agreements not tied to an object; the cache then leaves such agreements out of its
	 * by-source map.
	 */
	private Long categoryObjectId = null;
	private String categoryObjectStatus = null;
	private String createdBy = null;
	private Timestamp createdOn = null;
	private String modifiedBy = null;
	private Timestamp modifiedOn = null;
	/**
	 * Read by the cache's domain filter and compared in equals and hashCode.
	 */
	private DomainVO domain = null;
	private ActionType actionType = null;
	private ActionVO action = null;
	private String actionXml = null;
	private String serviceLevelAgreementDefinitionXml = null;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public ServiceLevelAgreementCategory getCategory() {
		return category;
	}

	public void setCategory(ServiceLevelAgreementCategory category) {
		this.category = category;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Timestamp getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn = createdOn;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		// Trims surrounding whitespace and passes null through, so a description of only spaces
		// becomes an empty string.
		this.description = description == null ? description : description.trim();
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public Timestamp getModifiedOn() {
		return modifiedOn;
	}

	public void setModifiedOn(Timestamp modifiedOn) {
		this.modifiedOn = modifiedOn;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DomainVO getDomain() {
		return domain;
	}

	public String getRunUser() {
		return runUser;
	}

	public void setRunUser(String runUser) {
		this.runUser = runUser;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Decrypts only non-empty values; a null or empty stored password is returned unchanged
	 * without calling the tool.
	 */
	public String getDecryptedPassword() throws CryptoException {
		if (StringUtilities.isNotEmpty(password)) {
			return EncryptionTool.decryptPassword(password);
		}
		else {
			return password;
		}
	}

	/**
	 * Encrypts non-empty input before storing it. setPassword stores its argument untouched, so it
	 * should receive only a value already in stored form, since getDecryptedPassword will try to
	 * decrypt it.
	 */
	public void setEncryptedPassword(String password) throws CryptoException {
		if (StringUtilities.isNotEmpty(password)) {
			this.password = EncryptionTool.encryptPassword(password);
		}
		else {
			this.password = password;
		}
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setDomain(DomainVO domain) {
		this.domain = domain;
	}

	/**
	 * Treats "A" in any letter case as active; null or any other status counts as inactive.
	 */
	public boolean isActive() {
		return "A".equalsIgnoreCase(status);
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public ActionType getActionType() {
		return actionType;
	}

	public void setActionType(ActionType actionType) {
		this.actionType = actionType;
	}

	public ActionVO getAction() {
		return action;
	}

	public void setAction(ActionVO action) {
		this.action = action;
	}

	public String getServiceLevelAgreementDefinitionXml() {
		return this.serviceLevelAgreementDefinitionXml;
	}

	public void setServiceLevelAgreementDefinitionXml(String serviceLevelAgreementDefinitionXml) {
		this.serviceLevelAgreementDefinitionXml = serviceLevelAgreementDefinitionXml;
	}

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public String getCategoryObjectName() {
		return categoryObjectName;
	}

	public void setCategoryObjectName(String categoryObjectName) {
		this.categoryObjectName = categoryObjectName;
	}

	public String getCategoryObjectDescription() {
		return categoryObjectDescription;
	}

	public void setCategoryObjectDescription(String categoryObjectDescription) {
		this.categoryObjectDescription = categoryObjectDescription;
	}

	public Long getCategoryObjectId() {
		return categoryObjectId;
	}

	public void setCategoryObjectId(Long categoryObjectId) {
		this.categoryObjectId = categoryObjectId;
	}

	public String getCategoryObjectStatus() {
		return categoryObjectStatus;
	}

	public void setCategoryObjectStatus(String categoryObjectStatus) {
		this.categoryObjectStatus = categoryObjectStatus;
	}

	/**
	 * Same test as isActive, applied to the attached object's status.
	 */
	public boolean isSourceActive() {
		return "A".equalsIgnoreCase(categoryObjectStatus);
	}

	public String getActionXml() {
		return actionXml;
	}

	public void setActionXml(String actionXml) {
		this.actionXml = actionXml;
	}

	@Override
	public int hashCode() {
		// Combines the same three fields that equals compares, so equal objects get equal hash
		// codes, and a null object id or domain contributes zero. Example: id 5 with both null
		// gives 31 * (31 * 31 + 0) + 5 = 29796.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((categoryObjectId == null) ? 0 : categoryObjectId.hashCode());
		result = prime * result + ((domain == null) ? 0 : domain.hashCode());
		result = prime * result + this.id;
		return result;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (other == null)
			return false;
		if (getClass() != other.getClass())
			return false;
		
		ServiceLevelAgreementVO otherServiceLevelAgreement = (ServiceLevelAgreementVO) other;
		
		// Compares the category object id with null-aware logic, then the domain by its own
		// equals, then the primitive id; the first difference returns false.
		if (this.categoryObjectId == null) {
			if (otherServiceLevelAgreement.categoryObjectId != null)
				return false;
		}
		else if (!this.categoryObjectId.equals(otherServiceLevelAgreement.categoryObjectId))
			return false;
		if (this.domain == null) {
			if (otherServiceLevelAgreement.domain != null)
				return false;
		}
		else if (!this.domain.equals(otherServiceLevelAgreement.domain))
			return false;
		if (this.id != otherServiceLevelAgreement.id)
			return false;
		return true;
	}

	@Override
	public ServiceLevelAgreementVO clone() throws CloneNotSupportedException {
		ServiceLevelAgreementVO sla = (ServiceLevelAgreementVO) super.clone();
		
		if (this.createdOn != null) {
			sla.createdOn = new Timestamp(this.createdOn.getTime());
		}
		
		if (this.modifiedOn != null) {
			sla.modifiedOn = new Timestamp(this.modifiedOn.getTime());
		}

		return sla;
	}
}
