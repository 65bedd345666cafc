package com.evtenia.ga.report.definition;

import com.evtenia.commons.LeftAndRightTrimmer;
import com.evtenia.commons.LeftTrimmer;
import com.evtenia.commons.RightTrimmer;
import com.evtenia.commons.Trimmer;
import com.evtenia.dpa.rowset.DataType;
import com.evtenia.ga.projects.tasks.converters.Trim;
import com.evtenia.ga.report.designer.GRHorizontalAlignment;

import java.util.Locale;

/**
 * Holds the layout and formatting settings for one report column. Every field starts unset or
 * LEFT-aligned until its setter is called.
 */
public class DynamicColumn {
	private int colIndex = 0, width = 0;
	private GRHorizontalAlignment alignment = GRHorizontalAlignment.LEFT;
	private String heading = null;
	private GRHorizontalAlignment headingAlignment = GRHorizontalAlignment.LEFT;
	private String classString = null;
	private String pattern = null;
	private String nullSubstitute = null;
	private Trim trim = null;
	private Locale locale = null;
	private DataType type = null;
	private Trimmer trimmer = null;

	/**
	 * @return the colIndex
	 */
	public int getColIndex() {
		return colIndex;
	}

	/**
	 * @param colIndex the colIndex to set
	 */
	public void setColIndex(int colIndex) {
		this.colIndex = colIndex;
	}

	/**
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * @param width the width to set
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * @return the alignment
	 */
	public GRHorizontalAlignment getAlignment() {
		return alignment;
	}

	/**
	 * @param alignment the alignment to set
	 */
	public void setAlignment(GRHorizontalAlignment alignment) {
		this.alignment = alignment;
	}

	/**
	 * @return the heading
	 */
	public String getHeading() {
		return heading;
	}

	/**
	 * @param heading the heading to set
	 */
	public void setHeading(String heading) {
		this.heading = heading;
	}

	/**
	 * @return the headingAlignment
	 */
	public GRHorizontalAlignment getHeadingAlignment() {
		return headingAlignment;
	}

	/**
	 * @param headingAlignment the headingAlignment to set
	 */
	public void setHeadingAlignment(GRHorizontalAlignment headingAlignment) {
		this.headingAlignment = headingAlignment;
	}

	/**
	 * @return the classString
	 */
	public String getClassString() {
		return classString;
	}

	/**
	 * @param classString the classString to set
	 */
	public void setClassString(String classString) {
		this.classString = classString;
	}

	/**
	 * @return the pattern
	 */
	public String getPattern() {
		return pattern;
	}

	/**
	 * @param pattern the pattern to set
	 */
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * @return the nullSubstitute
	 */
	public String getNullSubstitute() {
		return nullSubstitute;
	}

	/**
	 * @param nullSubstitute the nullSubstitute to set
	 */
	public void setNullSubstitute(String nullSubstitute) {
		this.nullSubstitute = nullSubstitute;
	}

	/**
	 * @return the trim
	 */
	public Trim getTrim() {
		return trim;
	}

	/**
	 * @param trim the trim to set
	 */
	public void setTrim(Trim trim) {
		this.trim = trim;
	}

	/**
	 * @return the locale
	 */
	public Locale getLocale() {
		return locale;
	}

	/**
	 * @param locale the locale to set
	 */
	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	/**
	 * @return the type
	 */
	public DataType getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(DataType type) {
		this.type = type;
	}

	/**
	 * @return the trimmer
	 */
	public Trimmer getTrimmer() {
		// The trimmer is built once from trim on first use and then cached. A later setTrim does
		// not replace a trimmer that was already built. A null trim, or a value other than LEFT,
		// RIGHT or BOTH, yields null.
		if (trimmer == null && trim != null) {
			switch (trim) {
				case LEFT:
					trimmer = new LeftTrimmer();
					break;
				case RIGHT:
					trimmer = new RightTrimmer();
					break;
				case BOTH:
					trimmer = new LeftAndRightTrimmer();
					break;
				default:
					break;
			}
		}
		return trimmer;
	}

}
