/*
 * Collects ServiceLevelAgreementVOCodec elements under the serviceLevelAgreements tag, handing the
 * typed list out by reference.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

import java.util.ArrayList;
import java.util.List;

public class ServiceLevelAgreementVOListCodec extends AbstractXMLBean {

	private static final String TAG_NAME = "serviceLevelAgreements";

	private List<ServiceLevelAgreementVOCodec> serviceLevelAgreements = new ArrayList<ServiceLevelAgreementVOCodec>();

	public String getTagName() {

		return(TAG_NAME);
	}

	public ServiceLevelAgreementVOCodec createServiceLevelAgreementElement() {

		// Built with the no-argument constructor, so its definition and domain are null until set;
		// it is recorded in the list but not passed to addChild, unlike codecs given to add.
		ServiceLevelAgreementVOCodec serviceLevelAgreementVOCodec = new ServiceLevelAgreementVOCodec();
		serviceLevelAgreements.add(serviceLevelAgreementVOCodec);
		return(serviceLevelAgreementVOCodec);
	}

	public void add(ServiceLevelAgreementVOCodec serviceLevelAgreementVOCodec) {

		addChild(serviceLevelAgreementVOCodec);
		serviceLevelAgreements.add(serviceLevelAgreementVOCodec);
	}

	public List<ServiceLevelAgreementVOCodec> getWrappedObject() {

		return(serviceLevelAgreements);
	}
}
