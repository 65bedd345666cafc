/*
 * Runs a native program as a trigger action. validate checks the raw executable, working
 * directory, wait flag and argument attributes without an event. execute first calls
 * internalValidate, which refuses domains that forbid native commands and resolves those
 * attributes against the event into the executable, workingDir and wait fields; ProcessUtils then
 * builds the command line, starts the process and, when waiting, reads its error output until
 * exit. Argument children each resolve their own value and are kept both in the arguments list and
 * as children of the action.
 */
package com.evtenia.dpa.services.triggers.action;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.io.StreamGobbler;
import com.evtenia.commons.util.DomainAccessFileSystemException;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.filesystem.LocalFile;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.services.events.BaseEvent;
import com.evtenia.dpa.services.triggers.TriggerMessages;
import com.evtenia.dpa.services.triggers.TriggerUtilities;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.faces.event.ActionEvent;

public class ExecAction extends Action {
	public static final String TAG_NAME = "exec";
	public static final String ATTR_EXECUTABLE = "executable";
	public static final String ATTR_WORKING_DIR = "workingDir";
	public static final String ATTR_WAIT = "wait";
	public static final String ATTR_RETURN_CODE_VARIABLE = "returnCodeVariable";

	public String executableAttribute = null;
	public String workingDirAttribute = null;
	public String waitAttribute = null;
	/**
	 * Resolved values from the latest internalValidate; a null attribute leaves the previous value
	 * in place, and wait starts false.
	 */
	private String executable = null;
	private LocalFile workingDir = null;
	private boolean wait = false;
	/**
	 * Null until the first argument is created or a list is set; each entry is also registered as
	 * a child.
	 */
	private ArrayList<Argument> arguments = null;
	private Argument selectedArgument = null;

	/** Creates a new instance of ExecAction */
	public ExecAction(int domain) {
		super(null, domain);
	}

	public String getTagName() {
		return TAG_NAME;
	}

	public String getLabel() {
		return TriggerMessages.getSystemString("labExec");
	}

	public String getExecutableAttribute() {
		return executableAttribute;
	}

	public void setExecutableAttribute(String executableAttribute) {
		this.executableAttribute = executableAttribute;
	}

	public String getWorkingDirAttribute() {
		return workingDirAttribute;
	}

	public void setWorkingDirAttribute(String workingDirAttribute) {
		this.workingDirAttribute = workingDirAttribute;
	}

	public String getWaitAttribute() {
		return waitAttribute;
	}

	public void setWaitAttribute(String wait) {
		this.waitAttribute = wait;
	}

	public List<Argument> getArguments() {
		return arguments;
	}

	/**
	 * Replaces the list and registers each entry as a child; the list must be non-null because it
	 * is iterated.
	 */
	public void setArguments(ArrayList<Argument> list) {
		this.arguments = list;
		for (Argument arg : list) {
			this.addChild(arg);
		}
	}

	public Argument createArgumentElement() {
		if (arguments == null)
			arguments = new ArrayList<Argument>(1);
		Argument m = new Argument(this);
		arguments.add(m);
		addChild(m);
		return m;
	}

	/**
	 * Does nothing when TriggerUtilities.isEmpty reports the list empty; otherwise drops the
	 * argument from both the list and the children.
	 */
	public void removeArgumentElement(Argument argument) {
		if (TriggerUtilities.isEmpty(arguments))
			return;
		arguments.remove(argument);
		this.removeChild(argument);
	}

	public void addArgument() {
		createArgumentElement();
	}

	public void deleteArgument(Argument argument) {
		removeArgumentElement(argument);
		getChildren();
	}

	public Argument getSelectedArgument() {
		return selectedArgument;
	}

	public void setSelectedArgument(Argument selectedArgument) {
		this.selectedArgument = selectedArgument;
	}

	public void removeSelectedArgument() {
		deleteArgument(selectedArgument);
	}

	public boolean isContainsArguments() {
		return TriggerUtilities.isEmpty(arguments);
	}

	/**
	 * Records the table row behind the clicked event as the selection that removeSelectedArgument
	 * deletes.
	 */
	public void argumentClicked(ActionEvent event) {
		selectedArgument = (Argument) TableUtilities
				.getSelectedRowObject(event);
	}

	/**
	 * Resolves attributes, builds the command and starts it. When not waiting it returns once the
	 * process has started; when waiting it blocks until exit and throws on a non-zero code. IO,
	 * interruption, security and file system failures are rewrapped as ExecutionException with the
	 * cause's message.
	 */
	public Object execute(BaseEvent event, int depth)
			throws ExecutionException {
		Process p = null;
		long eventID = event.getId();

		internalValidate(event);

		ArrayList<String> command = ProcessUtils.prepareCommand(executable,
				arguments, eventID, depth);
		p = null;
		try {
			File f = null;
			// With no working directory the builder keeps the one this JVM runs in.
			if (workingDir != null)
				f = workingDir.getWrappedFile();

			ProcessBuilder pb = ProcessUtils.createProcessBuilder(command, f);

			// When not waiting, standard error is merged into standard output so one reader drains
			// both, and the error stream is closed right after start.
			if (!wait)
				pb.redirectErrorStream(true);

			p = pb.start();

			if (!wait) {
				p.getErrorStream().close();
			}
			// The child gets no input; closing its standard input at once lets a program that
			// reads it see end of stream.
			p.getOutputStream().close();

			// The gobbler is started on standard output in every case; when waiting, standard
			// error is read separately by monitorProcess, so both streams are drained.
			StreamGobbler inp = new StreamGobbler(p.getInputStream());

			inp.start();

			if (wait) {
				TriggerUtilities.writeToLog(ExecActionMessages.getString("info.wait"),
						Message.Severity.INFO, eventID, depth, executable);
				ProcessUtils.monitorProcess(p, executable, eventID, depth);
			} else {
				TriggerUtilities.writeToLog(ExecActionMessages.getString("info.notWait"),
						Message.Severity.INFO, eventID, depth, executable);
			}

		} catch (IOException ex) {
			throw new ExecutionException(ex.getMessage(), ex);
		} catch (InterruptedException ex) {
			throw new ExecutionException(ex.getMessage(), ex);
		} catch (SecurityException ex) {
			throw new ExecutionException(ex.getMessage(), ex);
		} catch (FileSystemException e) {
			throw new ExecutionException(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * The domain permission is checked before anything is resolved, so a domain without native
	 * command rights fails even when every attribute is null. isntEmpty only tests for null, so an
	 * empty attribute string is still resolved.
	 */
	public void internalValidate(BaseEvent event) throws ExecutionException {
		if (!DomainAPI.getDomain(domainId).isAllowExecuteNativeCommand())
			throw new ExecutionException(TriggerMessages
					.getSystemString("error.domainRestriction"));

		if (isntEmpty(executableAttribute)) {
			executable = TriggerUtilities.internalValidateString(this, event,
					ExecAction.ATTR_EXECUTABLE, executableAttribute, false);
			// The domain access check covers relative names too: a domain without folder
			// restriction allows them, a restricted one refuses any it cannot place.
			try {
				// Access is checked on the resolved name, after variables are expanded, and
				// against the event's domain rather than the action's.
				DomainAPI.hasAccess(event.getDomainId(), executable);
			} catch (DomainAccessFileSystemException e) {
				throw new ExecutionException(e.getMessage(), e);
			}
		}
		// The resolved file is cast to LocalFile because execute needs its wrapped java.io.File as
		// the working directory.
		if (isntEmpty(workingDirAttribute))
			workingDir = (LocalFile) TriggerUtilities.internalValidateBaseFile(
					this, event, ExecAction.ATTR_WORKING_DIR, workingDirAttribute);
		if (isntEmpty(waitAttribute))
			wait = TriggerUtilities.internalValidateBoolean(this, event,
					ATTR_WAIT, waitAttribute);
		if (!TriggerUtilities.isEmpty(arguments)) {
			for (Argument arg : arguments) {
				arg.internalValidate(event);
			}
		}
	}

	/**
	 * Gathers messages from the executable, working directory, wait flag and arguments into one
	 * list and throws once at the end.
	 */
	public void validate() throws ValidationException {
		ArrayList<Message> m = new ArrayList<Message>();

		prepareAttributes();

		// A non-empty executable must also pass ResourcePathUtilities.validateFilePath with every
		// flag false; on failure the error.resourceDir text is formatted with the path.
		if (!StringUtilities.isEmpty(executableAttribute)
				&& !ResourcePathUtilities.validateFilePath(
						executableAttribute, false, false, false, false,
						false, false)) {
			String s = MessageFormat.format(CommonMessages
					.getSystemString("error.resourceDir"), executableAttribute);
			m.add(new Message(s));
		}
		TriggerUtilities.validateString("Executable", executableAttribute,
				true, false, m);

		if (!StringUtilities.isEmpty(workingDirAttribute)) {
			if (!ResourcePathUtilities.validateFilePath(workingDirAttribute,
					false, false, false, false, false, false)) {
				String s = MessageFormat.format(CommonMessages
						.getSystemString("error.resourceDir"),
						workingDirAttribute);
				m.add(new Message(s));
			}
		} else {
			TriggerUtilities.validateFile(domainId, "Working Directory",
					workingDirAttribute, false, m);
		}
		TriggerUtilities.validateBoolean(this, "Wait For Process To End",
				waitAttribute, false, m);

		// The loop sits inside the try, so the first argument that fails stops it and only
		// messages up to that argument are collected.
		try {
			if (!TriggerUtilities.isEmpty(arguments)) {
				for (Argument arg : arguments)
					arg.validate();
			}
		} catch (ValidationException e) {
			m.addAll(e.getMessages());
		}
		if (m.size() > 0)
			throw new ValidationException(m);
	}

	public void prepareAttributes() {
		executableAttribute = TriggerUtilities
				.prepareAttribute(executableAttribute);
		workingDirAttribute = TriggerUtilities
				.prepareAttribute(workingDirAttribute);
		waitAttribute = TriggerUtilities.prepareAttribute(waitAttribute);
	}

	private boolean isntEmpty(Object o) {
		if (null == o)
			return false;
		return true;
	}

	/**
	 * Prints the resolved executable and argument values separated by spaces, e.g. "ls -l /tmp";
	 * before internalValidate has run the executable reads as "null".
	 */
	public String toString() {
		StringBuilder s = new StringBuilder(String.valueOf(executable));
		if (!TriggerUtilities.isEmpty(arguments)) {
			for (Argument arg : arguments) {
				s.append(" ");
				s.append(arg.getValue());
			}
		}
		return s.toString();
	}

	/**
	 * Static helpers that build, start and watch the process; they hold no fields, so they keep no
	 * state between calls.
	 */
	private static class ProcessUtils {
		private static ProcessBuilder createProcessBuilder(
				ArrayList<String> command, File paramFile)
				throws ExecutionException {
			ProcessBuilder pb = new ProcessBuilder(command);
			if (paramFile != null)
				pb.directory(paramFile);
			return pb;
		}

		/**
		 * The command list is the executable followed by each argument's resolved value in order,
		 * each value as its own list element.
		 */
		private static ArrayList<String> prepareCommand(String executableName,
				ArrayList<Argument> commandArgs, long eventID, int depth)
				throws ExecutionException {
			ArrayList<String> command = new ArrayList<String>(4);

			command.add(executableName);
			if (!TriggerUtilities.isEmpty(commandArgs)) {
				StringBuilder args = new StringBuilder();
				for (Argument arg : commandArgs) {
					command.add(arg.getValue());
					// The log text gets ", " before every value, so arguments -l and /tmp log as
					// ", -l, /tmp"; the JVM's user.name is logged alongside.
					args.append(", ");
					args.append(arg.value);
				}

				TriggerUtilities.writeToLog(ExecActionMessages
						.getString("info.executableWithArgs"), Message.Severity.INFO,
						eventID, depth, executableName, args.toString(), System
								.getProperty("user.name"));

			} else {
				TriggerUtilities.writeToLog(ExecActionMessages
						.getString("info.executable"), Message.Severity.INFO, eventID,
						depth, executableName,
						System.getProperty("user.name"));
			}
			return command;
		}

		/**
		 * Reads standard error line by line until the process closes it, then waits for the exit
		 * code, logs it and throws when it is non-zero; kept lines are joined without separators
		 * into the exception message.
		 */
		private static void monitorProcess(Process p, String executable, long eventID, int depth)
				throws InterruptedException, ExecutionException,
				IOException {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(
						p.getErrorStream()), 16384);
				String tmpStr = null;
				// Only the first maxLength characters of the error output are kept for the exception message
				int maxLength = 256;
				boolean truncated = false;
				StringBuilder buf = new StringBuilder(maxLength);
				int count = 0;
				while ((tmpStr = reader.readLine()) != null) {
					// A line that would push the total past maxLength is skipped and marks the
					// output truncated, yet a later shorter line can still fit: with 250
					// characters kept, a 10-character line is dropped and a following 4-character
					// line is appended.
					if (maxLength < count + tmpStr.length()) {
						if (!truncated)
							truncated = true;
						continue;
					}
					count += tmpStr.length();
					buf.append(tmpStr);
				}
				int code = p.waitFor();
				TriggerUtilities.writeToLog(ExecActionMessages.getString("info.finished"), Message.Severity.INFO, eventID, depth, executable, code);
				if (code != 0) {
					// Truncated output gets " error continues..." appended to the message.
					if (truncated)
						throw new ExecutionException(buf.toString() + " error continues...");
					throw new ExecutionException(buf.toString());
				}
			} finally {
				if (reader != null)
					try {
						reader.close();
					} catch (IOException exc) {
					}
			}
		}
	}

	/**
	 * Non-static inner class, so it uses the enclosing action's isntEmpty; its value is resolved
	 * through the owning action.
	 */
	public class Argument extends ActionComponent {
		public static final String TAG_NAME = "argument";
		public static final String ATTR_VALUE = "value";
		private String valueAttribute = null;
		private String value = null;
		private Action action = null;

		public Argument(Action action) {
			super(action);
			this.action = action;
		}

		@Override
		public String getTagName() {
			return TAG_NAME;
		}

		@Override
		public String getLabel() {
			return TriggerMessages.getSystemString("labArguments");
		}

		public String getValueAttribute() {
			return valueAttribute;
		}

		public void setValueAttribute(String valueAttribute) {
			this.valueAttribute = valueAttribute;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		/**
		 * Only replaces value when valueAttribute is non-null; otherwise any earlier resolved
		 * value remains.
		 */
		@Override
		public void internalValidate(BaseEvent event)
				throws ExecutionException {
			if (isntEmpty(valueAttribute)) {
				value = TriggerUtilities.internalValidateString(action, event,
						ATTR_VALUE, valueAttribute, false);
			}
		}

		/**
		 * Normalizes the raw value, then throws a ValidationException under the field name value
		 * when the string check adds a message.
		 */
		@Override
		public void validate() throws ValidationException {
			ArrayList<Message> m = new ArrayList<Message>();

			prepareAttributes();
			TriggerUtilities.validateString("value", valueAttribute, true,
					false, m);
			if (!m.isEmpty())
				throw new ValidationException(m);
		}

		private void prepareAttributes() {
			valueAttribute = TriggerUtilities.prepareAttribute(valueAttribute);
		}
	}
}
