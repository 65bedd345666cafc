package com.evtenia.ga.data.db.icap.fileaction;

import com.evtenia.ga.data.db.icap.fileexemption.IcapExpressionVO;

import java.io.Serializable;
import java.util.List;

/**
 * A part of the ICAP response that file actions can test, with the tests it allows.
 */
public class IcapResponseObjectVO implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized objects readable across builds.
	 */
	private static final long serialVersionUID = 961106458683547714L;

	private int id = 0;
	private String name = null;
	/**
	 * Null until set, not an empty list. The setter keeps the caller's list itself, so later
	 * changes to that list show through here.
	 */
	private List<IcapExpressionVO> expressions = null;

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<IcapExpressionVO> getExpressions() {
		return this.expressions;
	}

	public void setExpressions(List<IcapExpressionVO> expressions) {
		this.expressions = expressions;
	}
}
