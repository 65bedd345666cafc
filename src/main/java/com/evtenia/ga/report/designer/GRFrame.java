package com.evtenia.ga.report.designer;

import java.util.ArrayList;
import java.util.List;

/**
 * A rectangle that holds other elements, placed relative to it.
 */
public class GRFrame implements GRElement {

	private GRReportElement reportElement = null;
	private GRBox box = null;
	private List<GRElement> children = null;

	/**
	 * Constructs an instance of this class.
	 */
	public GRFrame() {
		this.reportElement = new GRReportElement();
		this.children = new ArrayList<GRElement>();
	}

	public GRReportElement getReportElement() {
		return this.reportElement;
	}

	/**
	 * A frame with no box prints none.
	 */
	public void setBox(GRBox box) {
		this.box = box;
	}

	public void addChild(GRElement child) {
		this.children.add(child);
	}

	@Override
	public String print() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<frame>");
		// The frame's position comes first, then its box, then its children, whose coordinates are
		// relative to the frame.
		buffer.append(this.reportElement.print());
		if (this.box != null) buffer.append(this.box.print());
		for (GRElement child : this.children) buffer.append(child.print());
		buffer.append("</frame>");
		return buffer.toString();
	}
}
