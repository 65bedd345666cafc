package com.evtenia.ga.projects;

import com.evtenia.dpa.ExecutionException;

import java.util.List;

/**
 * A project component that runs as a step of a job: a task, or a container of tasks such as a
 * module, loop or condition. The debugger stops before each one.
 */
public interface ExecutableProjectComponent extends ProjectComponentInterface
{
	public void execute() throws ExecutionException;

	/**
	 * Callers compare this with LogLevel.VERBOSE through compareTo before writing optional log
	 * lines.
	 */
	public LogLevel getLogLevel();

	/**
	 * Notes a variable this component sets, so that the debugger can show it before the step.
	 */
	public void registerOutputVariableName(String variableName);

	/**
	 * The names noted through registerOutputVariableName, which the debugger shows before the
	 * step.
	 */
	public List<String> getOutputVariableNames();
}
