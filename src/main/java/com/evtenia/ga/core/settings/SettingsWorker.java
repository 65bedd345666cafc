/*
 * Turns in-memory settings objects into the value objects of the security data layer and hands out
 * package settings instances. getGlobalSecuritySettingsVO copies each flag and list across one at
 * a time and builds the CRL part through getCRLSettings, so a new field on GlobalSecuritySettings
 * reaches the VO only if a line is added here. Null input at either level yields a freshly built
 * VO rather than null.
 */
package com.evtenia.ga.core.settings;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.security.data.CRLSettingsVO;
import com.evtenia.security.data.GlobalSecuritySettingsVO;

/**
 * This class maps settings objects to data VOs
 */
public class SettingsWorker {
  public static AdminSecuritySettings getAdminSecuritySettings(UserSession session) {
    return AdminSecuritySettings.getInstance();
  }

  public static GlobalSecuritySettingsVO getGlobalSecuritySettingsVO(GlobalSecuritySettings settings) {
    // Null settings give a VO built by its no-argument constructor, so this method does not return
    // null.
    if (settings == null) {
      return new GlobalSecuritySettingsVO();
    } else {
      GlobalSecuritySettingsVO vo = new GlobalSecuritySettingsVO();
      vo.setFIPSEnabled(settings.isFIPSEnabled());
      vo.setFIPSProvider(settings.getFIPSProvider());
      SettingWithDefault<Integer> dBits = settings.getDRBGRequiredEntropyBits();
      // When the entropy setting is on its default, the VO is marked as using its default instead
      // of receiving the current default number, so that number is not stored as if it had been
      // chosen; otherwise the chosen value is copied.
      if (dBits.isUsingDefault()) {
        vo.setDRGBRequiredEntropyBitsToDefault();
      } else {
        vo.setDRGBRequiredEntropyBits(dBits.getValue());
      }
      vo.setDisabledCipherSuites(settings.getDisabledCipherSuites());
      vo.setDisabledProtocols(settings.getDisabledProtocols());
      vo.setSSHAllowAllImplicitTrust(settings.isSSHAllowAllImplicitTrust());
      vo.setCertificateAllowAllImplicitTrust(settings.isCertificateAllowAllImplicitTrust());
      vo.setCertificateHostnameVerificationStrict(settings.isCertificateHostnameVerificationStrict());
      vo.setClientCertificateBasicConstraintCheckEnabled(settings.isClientCertificateBasicConstraintCheckEnabled());
      vo.setServerCertificateBasicConstraintCheckEnabled(settings.isServerCertificateBasicConstraintCheckEnabled());
      vo.setEmailCertificateBasicConstraintCheckEnabled(settings.isEmailCertificateBasicConstraintCheckEnabled());
      vo.setClientCertificateCRLCheckEnabled(settings.isClientCertificateCRLCheckEnabled());
      vo.setClientCertificateDateValidityCheckEnabled(settings.isClientCertificateDateValidityCheckEnabled());
      vo.setClientCertificateExtendedKeyUsageCheckEnabled(settings.isClientCertificateExtendedKeyUsageCheckEnabled());
      vo.setServerCertificateCRLCheckEnabled(settings.isServerCertificateCRLCheckEnabled());
      vo.setServerCertificateDateValidityCheckEnabled(settings.isServerCertificateDateValidityCheckEnabled());
      vo.setServerCertificateExtendedKeyUsageCheckEnabled(settings.isServerCertificateExtendedKeyUsageCheckEnabled());
      vo.setEmailCertificateDateValidityCheckEnabled(settings.isEmailCertificateDateValidityCheckEnabled());
      vo.setEmailCertificateCRLCheckEnabled(settings.isEmailCertificateCRLCheckEnabled());
      vo.setEmailCertificateExtendedKeyUsageCheckEnabled(settings.isEmailCertificateExtendedKeyUsageCheckEnabled());
      vo.setClientECNamedCurveCheckEnabled(settings.isClientECNamedCurveCheckEnabled());
      vo.setServerECNamedCurveCheckEnabled(settings.isServerECNamedCurveCheckEnabled());
      vo.setEmailECNamedCurveCheckEnabled(settings.isEmailECNamedCurveCheckEnabled());

      // A null CRL settings object becomes an empty CRLSettingsVO, so the returned VO carries a
      // CRL part in both cases.
      vo.setCRLSettings(getCRLSettings(settings.getCRLSettings()));

      return vo;
    }
  }

  public static CRLSettingsVO getCRLSettings(CRLSettings settings) {
    if (settings == null) {
      return new CRLSettingsVO();
    } else {
      CRLSettingsVO vo = new CRLSettingsVO();
      vo.setRefreshInterval(settings.getRefreshInterval());
      vo.setURLs(settings.getURLs());
      return vo;
    }
  }

  /**
   * The first call anywhere creates the instance through its holder class, which reads the
   * software.% settings and may create the library directory on disk; later calls return that same
   * object.
   */
  public static LibrarySettings getLibrarySettings() {
    return LibrarySettings.getInstance();
  }

  public static GatewaySettings getGatewaySettings() {
    return GatewaySettings.getInstance();
  }
}
