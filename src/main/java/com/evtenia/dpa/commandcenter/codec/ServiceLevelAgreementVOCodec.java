/*
 * Adapts a ServiceLevelAgreementVO and its ServiceLevelAgreementDefinition to the
 * serviceLevelAgreement tag. The wrapping constructor adds the VO's action as an ActionVOCodec
 * child and passes the definition to addChild. It also keeps the domain name in a codec field.
 * After the no-argument constructor, definition and domain stay null until the create and set
 * methods fill them.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.ga.core.sla.ServiceLevelAgreementCategory;
import com.evtenia.ga.core.sla.ServiceLevelAgreementDefinition;
import com.evtenia.ga.core.sla.action.ActionType;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;

public class ServiceLevelAgreementVOCodec extends AbstractXMLBean {

	private static final String TAG_NAME = "serviceLevelAgreement";

	private ServiceLevelAgreementVO sla = null;

	private ServiceLevelAgreementDefinition definition = null;

	private String domain = null;

	public ServiceLevelAgreementVOCodec() {

		sla = new ServiceLevelAgreementVO();
	}

	public ServiceLevelAgreementVOCodec(ServiceLevelAgreementVO sla,
			ServiceLevelAgreementDefinition definition) {

		this.sla = sla;
		children.add(new ActionVOCodec(sla.getAction()));
		this.definition = definition;
		addChild(definition);
		// Requires sla.getDomain() to be non-null.
		this.domain = sla.getDomain().getName();
	}

	// ###########################
	// Codec field mutators beyond this point...
	// ###########################

	public String getNameElement() {

		return(sla.getName());
	}

	public void setNameElement(String name) {

		sla.setName(name);
	}

	public String getDescriptionElement() {

		return(sla.getDescription());
	}

	public void setDescriptionElement(String description) {

		sla.setDescription(description);
	}

	public String getStatusElement() {

		return(sla.getStatus());
	}

	public void setStatusElement(String status) {

		sla.setStatus((status));
	}

	public String getCategoryElement() {

		// Requires a category on the VO; this code is the form setCategoryElement hands to
		// ServiceLevelAgreementCategory.parse.
		return(sla.getCategory().getCode());
	}

	public void setCategoryElement(String category) {

		sla.setCategory(ServiceLevelAgreementCategory.parse(category));
	}

	public String getActionTypeElement() {

		// The code is emitted as text, for example code 3 becomes "3", while the setter takes the
		// int form.
		return(String.valueOf(sla.getActionType().getCode()));
	}

	public void setActionTypeElement(int actionType) {

		sla.setActionType(ActionType.parse(actionType));
	}

	public ActionVOCodec createActionElement() {
		// Replaces any action already on the VO with the wrapped object of a new ActionVOCodec;
		// the codec is not added to children.
		ActionVOCodec action = new ActionVOCodec();
		sla.setAction(action.getWrappedObject());
		return(action);
	}

	public ServiceLevelAgreementDefinition createServiceLevelAgreementDefinitionElement() {

		// Reuses an existing definition, including one given to the wrapping constructor, rather
		// than replacing it.
		if (definition == null) {
			definition = new ServiceLevelAgreementDefinition();
		}
		return(definition);
	}

	// ###########################
	// Codec mutator's end here
	// ###########################

	public ServiceLevelAgreementVO getServiceLevelAgreementObject() {
		return(sla);
	}

	public ServiceLevelAgreementDefinition getServiceLevelAgreementDefinitionObject() {
		return(definition);
	}

	public String getTagName() {

		return(TAG_NAME);
	}

	public String getDomainElement() {

		return(domain);
	}

	public void setDomainElement(String domain) {

		this.domain = domain;
	}

}
