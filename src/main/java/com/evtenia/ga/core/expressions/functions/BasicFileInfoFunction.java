/*
 * Implements a FileInfo expression function that resolves a single string path as a local or
 * network file and returns the resolved file object as its result. A single eagerly created
 * instance holds the definition. File-system errors during resolution become ExpressionException.
 */
package com.evtenia.ga.core.expressions.functions;

import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.commons.expressions.ExpressionUtilities;
import com.evtenia.commons.expressions.FunctionDefinition;
import com.evtenia.commons.expressions.FunctionInterface;
import com.evtenia.commons.expressions.FunctionParameter;
import com.evtenia.commons.expressions.FunctionParameterType;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;

import java.util.ArrayList;
import java.util.List;

public class BasicFileInfoFunction implements FunctionInterface {
	private final FunctionDefinition definition;
	private static BasicFileInfoFunction instance = new BasicFileInfoFunction();

	public static BasicFileInfoFunction getInstance() {
		return instance;
	}

	@Override
	public FunctionDefinition getDefinition() {
		return definition;
	}

	private BasicFileInfoFunction() {
		List<FunctionParameter> parameters = new ArrayList<FunctionParameter>(1);
		parameters.add(new FunctionParameter("filePath", FunctionParameterType.STRING, true));
		// Unlike the DirectoryExists and FileExists definitions, this one is built without the
		// extra true argument.
		definition = new FunctionDefinition("FileInfo", FunctionParameterType.STRING, parameters);
	}

	@Override
	public Object evaluate(ArrayList<Object> parameters) {
		String filePath = ExpressionUtilities.internalValidateString(definition, 1, parameters.get(0));
		try {
			// No existence check is made, so a missing path still returns the resolved object;
			// only a FileSystemException makes the call fail.
			return FileSystemUtilities.resolveLocalOrNetworkFile(-1, filePath);
		} catch (FileSystemException e) {
			throw new ExpressionException(e.getMessage(), e);
		}
	}

}
