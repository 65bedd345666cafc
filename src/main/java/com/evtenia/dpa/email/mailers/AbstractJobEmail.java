/*
 * Makes a job wrapper, given at construction, available to templates under the variable name job.
 */
package com.evtenia.dpa.email.mailers;

public abstract class AbstractJobEmail extends AbstractEmail{
	protected AbstractJobEmailVariable jobEmailVariable = null;
	
	public AbstractJobEmail (AbstractJobEmailVariable jev){
		super ();
		
		jobEmailVariable = jev;
	}
	
	protected void loadVariables (){
		addVariable ("job",jobEmailVariable);
	}
}
