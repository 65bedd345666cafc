/*
 * Stand-in for the unserved EDI definition container library (package edi.container.def), written
 * from this project's callers: the tree of X12 and EDIFACT document definitions that the data
 * mapper reads and edits.
 * The definition of a segment: its area code, id, requirement and maximum use (a number or ">1").
 */
package edi.container.def.edi;

import edi.container.def.ContainerData;

public class EDISegmentDefData implements ContainerData {

	private String area;
	private String segmentId;
	private String requirement;
	private String maximumUse;

	protected EDISegmentDefData() {
	}

	public EDISegmentDefData(String area, String segmentId, String requirement, String maximumUse) {
		this.area = area;
		this.segmentId = segmentId;
		this.requirement = requirement;
		this.maximumUse = maximumUse;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getSegmentId() {
		return segmentId;
	}

	public void setSegmentId(String segmentId) {
		this.segmentId = segmentId;
	}

	public String getRequirement() {
		return requirement;
	}

	public void setRequirement(String requirement) {
		this.requirement = requirement;
	}

	public String getMaximumUse() {
		return maximumUse;
	}

	public void setMaximumUse(String maximumUse) {
		this.maximumUse = maximumUse;
	}
}
