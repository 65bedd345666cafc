package com.evtenia.ga.data.db.secureform;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.crypto.StandardEncryptionInfo;
import com.evtenia.ga.core.secureform.PayloadStatus;
import com.evtenia.ga.core.secureform.PayloadSubmitStatus;

import java.sql.Timestamp;
import java.util.List;

/**
 * Mutable bean for one payload row; object fields start null and numeric fields start at zero
 * until they are set.
 */
public class PayloadVO
{

  private String payloadId = null;
  private int secureFormId = 0;
  private PayloadStatus status = null;
  private PayloadSubmitStatus submitStatus = null;
  private String sfTitle = null;
  private String sfInstructions = null;
  /**
   * Zero until a job id is set, for example through PayloadDAO.updatePayload with a long.
   */
  private long jobId = 0;
  private int domainId = 0;
  private String createdBy = null;
  private Timestamp createdOn = null;
  private Timestamp modifiedOn = null;
  private Timestamp submittedOn = null;
  /**
   * Read only once by getEncryptionInfo; changing it later does not update the cached
   * EncryptionInfo.
   */
  private String encryptionKey = null;
  /**
   * Null until set; nothing here gives an empty list in its place.
   */
  private List<PayloadVariableVO> variables = null;
  private EncryptionInfo encryptionInfo = null;
  private String systemName = null;

  public PayloadVO()
  {
  }

  /**
   * @return the payloadId
   */
  public String getPayloadId()
  {
    return payloadId;
  }

  /**
   * @param payloadId the payloadId to set
   */
  public void setPayloadId(String payloadId)
  {
    this.payloadId = payloadId;
  }

  /**
   * @return the secureFormId
   */
  public int getSecureFormId()
  {
    return secureFormId;
  }

  /**
   * @param secureFormId the secureFormId to set
   */
  public void setSecureFormId(int secureFormId)
  {
    this.secureFormId = secureFormId;
  }

  /**
   * @return the status
   */
  public PayloadStatus getStatus()
  {
    return status;
  }

  /**
   * @param status the status to set
   */
  public void setStatus(PayloadStatus status)
  {
    this.status = status;
  }

  /**
   * @return the submitStatus
   */
  public PayloadSubmitStatus getSubmitStatus()
  {
    return submitStatus;
  }

  /**
   * @param submitStatus the submitStatus to set
   */
  public void setSubmitStatus(PayloadSubmitStatus submitStatus)
  {
    this.submitStatus = submitStatus;
  }

  /**
   * @return the sfTitle
   */
  public String getSfTitle()
  {
    return sfTitle;
  }

  /**
   * @param sfTitle the sfTitle to set
   */
  public void setSfTitle(String sfTitle)
  {
    this.sfTitle = sfTitle;
  }

  /**
   * @return the sfInstructions
   */
  public String getSfInstructions()
  {
    return sfInstructions;
  }

  /**
   * @param sfInstructions the sfInstructions to set
   */
  public void setSfInstructions(String sfInstructions)
  {
    this.sfInstructions = sfInstructions;
  }

  /**
   * @return the jobId
   */
  public long getJobId()
  {
    return jobId;
  }

  /**
   * @param jobId the jobId to set
   */
  public void setJobId(long jobId)
  {
    this.jobId = jobId;
  }

  /**
   * @return the domainId
   */
  public int getDomainId()
  {
    return domainId;
  }

  /**
   * @param domainId the domainId to set
   */
  public void setDomainId(int domainId)
  {
    this.domainId = domainId;
  }

  /**
   * @return the createdBy
   */
  public String getCreatedBy()
  {
    return createdBy;
  }

  /**
   * @param createdBy the createdBy to set
   */
  public void setCreatedBy(String createdBy)
  {
    this.createdBy = createdBy;
  }

  /**
   * @return the createdOn
   */
  public Timestamp getCreatedOn()
  {
    return createdOn;
  }

  /**
   * @param createdOn the createdOn to set
   */
  public void setCreatedOn(Timestamp createdOn)
  {
    this.createdOn = createdOn;
  }

  /**
   * @return the modifiedOn
   */
  public Timestamp getModifiedOn()
  {
    return modifiedOn;
  }

  /**
   * @param modifiedOn the modifiedOn to set
   */
  public void setModifiedOn(Timestamp modifiedOn)
  {
    this.modifiedOn = modifiedOn;
  }

  /**
   * @return the submittedOn
   */
  public Timestamp getSubmittedOn()
  {
    return submittedOn;
  }

  /**
   * @param submittedOn the submittedOn to set
   */
  public void setSubmittedOn(Timestamp submittedOn)
  {
    this.submittedOn = submittedOn;
  }

  /**
   * @return the encryptionKey
   */
  public String getEncryptionKey()
  {
    return encryptionKey;
  }

  /**
   * @param encryptionKey the encryptionKey to set
   */
  public void setEncryptionKey(String encryptionKey)
  {
    this.encryptionKey = encryptionKey;
  }

  /**
   * @return the variables
   */
  public List<PayloadVariableVO> getVariables()
  {
    return variables;
  }

  /**
   * @param variables the variables to set
   */
  public void setVariables(List<PayloadVariableVO> variables)
  {
    this.variables = variables;
  }

  /**
   * Built on first call from encryptionKey and payloadId, then cached. Set both setters before the
   * first call, because later changes to either are not reflected. Not synchronized, so concurrent
   * first calls may each build an instance.
   */
  public EncryptionInfo getEncryptionInfo()
      throws CryptoException
  {
    if (this.encryptionInfo == null)
    {
      // A failure in the constructor goes out as CryptoException and leaves the cache null, so the
      // next call tries again.
      this.encryptionInfo = new StandardEncryptionInfo(this.encryptionKey,
                                                       this.payloadId,false);
    }

    return encryptionInfo;
  }

  public String getSystemName()
  {
    return systemName;
  }

  public void setSystemName(String systemName)
  {
    this.systemName = systemName;
  }


}
