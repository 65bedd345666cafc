/*
 * Lists SLA categories, each holding a short code, a display label and a property key. toString
 * gives the label, and parse maps a code back to its constant.
 */
package com.evtenia.ga.core.sla;

public enum ServiceLevelAgreementCategory {
	ALL("ALL","All","option.all"),MONITOR("MON","Monitor","option.monitor"),TRIGGER("TRG","Trigger","option.trigger"),PROJECT("PRJ","Project","option.project");
	private String code=null;
	private String label=null;
	private String property=null;
	
	ServiceLevelAgreementCategory(String code, String label,String property) {
		this.code = code;
		this.label = label;
		this.property=property;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getLabel() {
		return label;
	}
	
	public String toString() {
		return label;
	}
	
	public String getProperty() {
		return property;
	}
	
	public static ServiceLevelAgreementCategory parse(String code) {
		ServiceLevelAgreementCategory [] categories=values();
		for (ServiceLevelAgreementCategory category:categories) {
			// The match ignores case, so "mon" gives MONITOR. A null code matches no constant and
			// ends in the exception.
			if (category.getCode().equalsIgnoreCase(code)) 
				return category;
		}
		throw new IllegalArgumentException("Invalid ServiceLevelAgreement code: "+code);
	}
}
