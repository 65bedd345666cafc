/*
 * Stand-in for the unserved EDI definition container library (package edi.container.def), written
 * from this project's callers: the tree of X12 and EDIFACT document definitions that the data
 * mapper reads and edits.
 * The definition of a loop: its id, nesting level, repeat (a number or ">1") and requirement.
 */
package edi.container.def.edi;

import edi.container.def.ContainerData;

public class EDILoopDefData implements ContainerData {

	private String loopId;
	private int loopLevel;
	private String loopRepeat;
	private String requirement;

	protected EDILoopDefData() {
	}

	public EDILoopDefData(String loopId, int loopLevel, String loopRepeat, String requirement) {
		this.loopId = loopId;
		this.loopLevel = loopLevel;
		this.loopRepeat = loopRepeat;
		this.requirement = requirement;
	}

	public String getLoopId() {
		return loopId;
	}

	public void setLoopId(String loopId) {
		this.loopId = loopId;
	}

	public int getLoopLevel() {
		return loopLevel;
	}

	public void setLoopLevel(int loopLevel) {
		this.loopLevel = loopLevel;
	}

	public String getLoopRepeat() {
		return loopRepeat;
	}

	public void setLoopRepeat(String loopRepeat) {
		this.loopRepeat = loopRepeat;
	}

	public String getRequirement() {
		return requirement;
	}

	public void setRequirement(String requirement) {
		this.requirement = requirement;
	}
}
