/*
 * Serializable counter of service level agreement results met and not met, with their sum derived
 * on demand.
 */
package com.evtenia.ga.ui.admin.dashboard;

import java.io.Serializable;

public class ServiceLevelAgreementStats implements Serializable {
	private static final long serialVersionUID = 5296809589945574979L;
	private int met = 0;
	private int notMet = 0;
	
	public ServiceLevelAgreementStats (){
		met = 0;
		notMet = 0;
	}

	public int getMet() {
		return met;
	}

	public void setMet(int met) {
		this.met = met;
	}

	public int getNotMet() {
		return notMet;
	}

	public void setNotMet(int notMet) {
		this.notMet = notMet;
	}
	
	/**
	 * Not stored; met 7 and notMet 3 give 10.
	 */
	public int getTotal(){
		return met  + notMet;
	}

}
