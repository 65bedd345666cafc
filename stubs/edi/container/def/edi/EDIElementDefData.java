/*
 * Stand-in for the unserved EDI definition container library (package edi.container.def), written
 * from this project's callers: the tree of X12 and EDIFACT document definitions that the data
 * mapper reads and edits.
 * The definition of an element: its reference number, requirement and repetition count.
 */
package edi.container.def.edi;

import edi.container.def.ContainerData;

public class EDIElementDefData implements ContainerData {

	private String dataElementNumber;
	private String requirement;
	private String repetitionCount;

	protected EDIElementDefData() {
	}

	public EDIElementDefData(String dataElementNumber, String requirement, String repetitionCount) {
		this.dataElementNumber = dataElementNumber;
		this.requirement = requirement;
		this.repetitionCount = repetitionCount;
	}

	public String getDataElementNumber() {
		return dataElementNumber;
	}

	public void setDataElementNumber(String dataElementNumber) {
		this.dataElementNumber = dataElementNumber;
	}

	public String getRequirement() {
		return requirement;
	}

	public void setRequirement(String requirement) {
		this.requirement = requirement;
	}

	public String getRepetitionCount() {
		return repetitionCount;
	}

	public void setRepetitionCount(String repetitionCount) {
		this.repetitionCount = repetitionCount;
	}
}
