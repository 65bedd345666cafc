/*
 * Pairs an ImportSSHParameters and an ExportSSHParameter object in one holder. Both start null,
 * and the setters keep whatever reference is passed, including null.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public class SSHParameters
{
	private ImportSSHParameters importParameters = null;
	private ExportSSHParameter exportParameters = null;

	public ImportSSHParameters getImportParameters()
	{
		return importParameters;
	}

	public void setImportParameters(ImportSSHParameters importParameters)
	{
		this.importParameters = importParameters;
	}

	public ExportSSHParameter getExportParameters()
	{
		return exportParameters;
	}

	public void setExportParameters(ExportSSHParameter exportParameters)
	{
		this.exportParameters = exportParameters;
	}
}
