/*
 * Implements a DirectoryExists expression function that takes one string path and returns true
 * only when that path resolves to an existing directory. The single eagerly created instance
 * carries a definition built in the constructor. evaluate validates the first argument against
 * that definition, resolves it as a local or network file, and turns a FileSystemException into an
 * ExpressionException.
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

public class BasicDirectoryExistsFunction implements FunctionInterface {
	private final FunctionDefinition definition;
	/**
	 * Created when the class loads, so the definition is ready before any caller reaches
	 * getInstance.
	 */
	private static BasicDirectoryExistsFunction instance = new BasicDirectoryExistsFunction();

	public static BasicDirectoryExistsFunction getInstance() {
		return instance;
	}

	@Override
	public FunctionDefinition getDefinition() {
		return definition;
	}

	private BasicDirectoryExistsFunction() {
		List<FunctionParameter> parameters = new ArrayList<FunctionParameter>(1);
		parameters.add(new FunctionParameter("filePath", FunctionParameterType.STRING, true));
		definition = new FunctionDefinition("DirectoryExists", FunctionParameterType.BOOLEAN, parameters, true);
	}

	@Override
	public Object evaluate(ArrayList<Object> parameters) {
		final String filePath = ExpressionUtilities.internalValidateString(definition, 1, parameters.get(0));
		final BaseFile file;
		try {
			// The same -1 is passed by the FileExists and FileInfo functions in this package.
			file = FileSystemUtilities.resolveLocalOrNetworkFile(-1, filePath);
			// Both checks must hold: a path that does not exist, or exists but does not report
			// isDirectory, gives false.
			return file.isDirectory() && file.isExists();
		} catch (FileSystemException e) {
			// Keeps the file-system message and cause, so callers only need to handle the
			// expression error type.
			throw new ExpressionException(e.getMessage(), e);
		}
	}

}
