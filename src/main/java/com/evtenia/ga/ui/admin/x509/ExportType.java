/*
 * Three export content options: head certificate, certificate chain, or key with certificates.
 */
package com.evtenia.ga.ui.admin.x509;

public enum ExportType {
	HEAD_CERTIFICATE,
	CERTIFICATE_CHAIN,
	PRIVATE_KEY_AND_CERTIFICATES;
}
