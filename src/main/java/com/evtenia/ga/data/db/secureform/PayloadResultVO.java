/*
 * Pairs one SecureFormVO with one PayloadVO as a getPayloadResults row. Both start null and are
 * set independently, so either may be absent.
 */
package com.evtenia.ga.data.db.secureform;

public class PayloadResultVO
{

  private SecureFormVO secureForm = null;
  private PayloadVO payload = null;

  public PayloadResultVO()
  {

  }

  public SecureFormVO getSecureForm()
  {
    return secureForm;
  }

  public void setSecureForm(SecureFormVO secureForm)
  {
    this.secureForm = secureForm;
  }

  public PayloadVO getPayload()
  {
    return payload;
  }

  public void setPayload(PayloadVO payload)
  {
    this.payload = payload;
  }
}
