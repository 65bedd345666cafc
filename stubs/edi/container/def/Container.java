/*
 * Stand-in for the unserved EDI definition container library (package edi.container.def), written
 * from this project's callers: the tree of X12 and EDIFACT document definitions that the data
 * mapper reads and edits.
 * One node of a definition tree: a document, area, loop, segment, composite or element, with its
 * code (dotted path), label, definition data and children.
 */
package edi.container.def;

import java.util.ArrayList;
import java.util.List;

public class Container {

	private transient Container parent;
	private ContainerType type;
	private String code;
	private String label;
	private ContainerData data;
	private List<Container> children = new ArrayList<Container>();

	public Container() {
	}

	public Container(Container parent, ContainerType type) {
		this.parent = parent;
		this.type = type;
	}

	public Container getParent() {
		return parent;
	}

	public void setParent(Container parent) {
		this.parent = parent;
	}

	public ContainerType getType() {
		return type;
	}

	public void setType(ContainerType type) {
		this.type = type;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public ContainerData getData() {
		return data;
	}

	public void setData(ContainerData data) {
		this.data = data;
	}

	public List<Container> getChildren() {
		return children;
	}

	public void setChildren(List<Container> children) {
		this.children = children;
	}

	/**
	 * Appends a child; its parent link is the one it was made with.
	 */
	public void addChild(Container child) {
		children.add(child);
	}
}
