/*
 * Makes the service level agreement details given at construction available to templates under the
 * name sla.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.ga.core.sla.ServiceLevelAgreementEmailInfo;

public abstract class AbstractServiceLevelAgreementEmail extends AbstractEmail {
	protected ServiceLevelAgreementEmailInfo emailInfo = null; 
	
 	public AbstractServiceLevelAgreementEmail (ServiceLevelAgreementEmailInfo emailInfo){
 		super ();
 		
 		this.emailInfo = emailInfo;
 	}
 	
 	protected void loadVariables (){
 		addVariable ("sla", emailInfo);
 	}
 	 
}
