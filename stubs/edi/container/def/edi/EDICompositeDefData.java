/*
 * Stand-in for the unserved EDI definition container library (package edi.container.def), written
 * from this project's callers: the tree of X12 and EDIFACT document definitions that the data
 * mapper reads and edits.
 * The definition of a composite: its reference number, requirement and repetition count.
 */
package edi.container.def.edi;

import edi.container.def.ContainerData;

public class EDICompositeDefData implements ContainerData {

	private String compositeDataElementNumber;
	private String requirement;
	private String repetitionCount;

	protected EDICompositeDefData() {
	}

	public EDICompositeDefData(String compositeDataElementNumber, String requirement, String repetitionCount) {
		this.compositeDataElementNumber = compositeDataElementNumber;
		this.requirement = requirement;
		this.repetitionCount = repetitionCount;
	}

	public String getCompositeDataElementNumber() {
		return compositeDataElementNumber;
	}

	public void setCompositeDataElementNumber(String compositeDataElementNumber) {
		this.compositeDataElementNumber = compositeDataElementNumber;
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
