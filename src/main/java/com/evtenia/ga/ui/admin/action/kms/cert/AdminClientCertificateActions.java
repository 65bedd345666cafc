/*
 * Static entry points that build a one-shot import or export action from the caller's arguments,
 * run it at once and return that action's response; each call creates a new action, so no state
 * carries over between calls.
 */
package com.evtenia.ga.ui.admin.action.kms.cert;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.admin.x509.ExportType;

import java.io.InputStream;
import java.util.List;

public class AdminClientCertificateActions {

  /**
   * Only import declares DAOException, because the JKS and BCFKS import paths let it propagate.
   */
  public static AdminClientResponse importCertificateKey(InputStream inputStream, String name, String password, String fileFormat, String vaultId, List<String> keyTypes, boolean storePassword) throws DAOException {
    return new ImportCertificateKeyAction(inputStream, name, password, fileFormat, vaultId, keyTypes, storePassword).execute();
  }

  public static AdminClientResponse exportCertificateKey(ExportType exportType, String password, String confirmPassword, CertificateKeyVO key) {
    return new ExportCertificateKeyAction(exportType, password, confirmPassword, key).execute();
  }

}
