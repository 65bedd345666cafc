/*
 * Implements a FileExists expression function that takes one string path and returns true only
 * when that path resolves to an existing regular file. A single eagerly created instance carries a
 * fixed definition. evaluate validates the first argument, resolves it as a local or network file
 * and wraps any FileSystemException in an ExpressionException.
 */
package com.evtenia.ga.core.expressions.functions;

import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.commons.expressions.ExpressionUtilities;
import com.evtenia.commons.expressions.FunctionDefinition;
import com.evtenia.commons.expressions.FunctionInterface;
import com.evtenia.commons.expressions.FunctionParameter;
import com.evtenia.commons.expressions.FunctionParameterType;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;

import java.util.ArrayList;
import java.util.List;

public class BasicFileExistsFunction implements FunctionInterface {
	private final FunctionDefinition definition;
	/**
	 * Built at class load, so getInstance always returns a ready instance with its definition set.
	 */
	private static BasicFileExistsFunction instance = new BasicFileExistsFunction();

	public static BasicFileExistsFunction getInstance() {
		return instance;
	}

	@Override
	public FunctionDefinition getDefinition() {
		return definition;
	}

	private BasicFileExistsFunction() {
		List<FunctionParameter> parameters = new ArrayList<FunctionParameter>(1);
		parameters.add(new FunctionParameter("filePath", FunctionParameterType.STRING, true));
		definition = new FunctionDefinition("FileExists", FunctionParameterType.BOOLEAN, parameters, true);
	}

	@Override
	public Object evaluate(ArrayList<Object> parameters) {
		final String filePath = ExpressionUtilities.internalValidateString(definition, 1, parameters.get(0));
		final BaseFile file;
		try {
			file = FileSystemUtilities.resolveLocalOrNetworkFile(-1, filePath);
			// A directory at the path gives false, as does a missing path; both isFile and
			// isExists must be true.
			return file.isFile() && file.isExists();
		} catch (FileSystemException e) {
			// The original exception travels as the cause, and its message is reused unchanged.
			throw new ExpressionException(e.getMessage(), e);
		}
	}

}
