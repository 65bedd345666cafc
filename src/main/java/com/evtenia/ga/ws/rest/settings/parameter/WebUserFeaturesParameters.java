/*
 * Plain bean of seven boolean feature flags, all false until set. WebUserFeaturesHandler fills it
 * and hands it to writeResponse as the body of its reply.
 */
package com.evtenia.ga.ws.rest.settings.parameter;

public class WebUserFeaturesParameters
{
  /**
   * These four flags are copied from the web user's permissions by the handler.
   */
  private boolean secureFolders= false;
  private boolean sendSecureMail= false;
  private boolean godrive= false;
  private boolean godriveFullLicense= false;
  
  /**
   * These three flags are set to true unconditionally by the handler, so they never reflect the
   * user.
   */
  private boolean secureMailInitalSupport= false;
  private boolean secureMailCcBccSupport= false;
  private boolean secureMailSmsSupport= false;

  public boolean isSecureFolders()
  {
    return secureFolders;
  }

  public void setSecureFolders(boolean secureFolders)
  {
    this.secureFolders = secureFolders;
  }

  public boolean isGodrive()
  {
    return godrive;
  }

  public void setGodrive(boolean godrive)
  {
    this.godrive = godrive;
  }

  public boolean isGodriveFullLicense()
  {
    return godriveFullLicense;
  }

  public void setGodriveFullLicense(boolean godriveFullLicense)
  {
    this.godriveFullLicense = godriveFullLicense;
  }

  public boolean isSendSecureMail()
  {
    return sendSecureMail;
  }

  public void setSendSecureMail(boolean sendSecureMail)
  {
    this.sendSecureMail = sendSecureMail;
  }

  public boolean isSecureMailInitalSupport()
  {
    return secureMailInitalSupport;
  }

  public void setSecureMailInitalSupport(boolean secureMailInitalSupport)
  {
    this.secureMailInitalSupport = secureMailInitalSupport;
  }

  public boolean isSecureMailCcBccSupport()
  {
    return secureMailCcBccSupport;
  }

  public void setSecureMailCcBccSupport(boolean secureMailCcBccSupport)
  {
    this.secureMailCcBccSupport = secureMailCcBccSupport;
  }

  public boolean isSecureMailSmsSupport()
  {
    return secureMailSmsSupport;
  }

  public void setSecureMailSmsSupport(boolean secureMailSmsSupport)
  {
    this.secureMailSmsSupport = secureMailSmsSupport;
  }
}
