package com.evtenia.ga.projects.tasks.converters;

/**
 * Which blanks to remove from a value: none, leading, trailing or both.
 */
public enum Trim
{
	/**
	 * NONE leaves a value unchanged; BOTH removes blanks at both ends.
	 */
	NONE, LEFT, RIGHT, BOTH
}
