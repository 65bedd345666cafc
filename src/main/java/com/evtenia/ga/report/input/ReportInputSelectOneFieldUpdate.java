/*
 * A select-one input that differs from its parent only in reporting SELECT_ONE_UPDATE as its type.
 * Its constructor calls initOptions again after the parent's, so the options list is still empty.
 */
package com.evtenia.ga.report.input;

import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.report.ReportInputFieldType;

public class ReportInputSelectOneFieldUpdate extends ReportInputSelectOneField {
	public ReportInputSelectOneFieldUpdate() {
		this.initOptions();
	}

	@Override
	public ReportInputFieldType getType() {
		return ReportInputFieldType.SELECT_ONE_UPDATE;
	}

	@Override
	public void validate() throws ValidationException {
		
	}
}
