/*
 * Marks a monitor failure in which no files were found; it carries only a message.
 */
package com.evtenia.ga.core.monitors.runtime;

public class NoFilesFoundException extends MonitorException {
		
		private static final long serialVersionUID = 6023152611016822116L;

		public NoFilesFoundException(String message) {
			super(message);
		}
}
