/*
 * Groups the import and export option sets for certificate commands; both start null and are
 * independent, so a caller fills the one it needs and readers must null-check the other.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public class CertificateParameters {
	
	private ImportCertificateParameters importParameters = null;
	private ExportCertificateParameters exportParameters = null;

	public CertificateParameters() {
		
	}

	public ImportCertificateParameters getImportParameters() {
		return importParameters;
	}

	public void setImportParameters(ImportCertificateParameters importParameters) {
		this.importParameters = importParameters;
	}

	public ExportCertificateParameters getExportParameters() {
		return exportParameters;
	}

	public void setExportParameters(ExportCertificateParameters exportParameters) {
		this.exportParameters = exportParameters;
	}

}
