/*
 * Static facade for storing and reading form payloads and their variables, selected options and
 * files. Each method forwards its arguments, in the same order, to the same-named PayloadDAOImpl
 * method and returns that result unchanged, adding no logic of its own. Every call takes the
 * caller's Connection, and this class never opens, commits or closes it, so transaction scope and
 * cleanup stay with the caller. DAOException from the implementation passes straight through.
 */
package com.evtenia.ga.data.db.secureform;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.secureform.PayloadResultSearchRequest;
import com.evtenia.ga.core.secureform.PayloadSearchRequest;
import com.evtenia.ga.core.secureform.PayloadStatus;
import com.evtenia.ga.core.secureform.PayloadSubmitStatus;
import com.evtenia.ga.core.secureform.SFFileType;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

/**
 * Only static members and no instance state, so calls share nothing here beyond what the caller's
 * Connection and the database hold.
 */
public class PayloadDAO
{
  public static final String FORM_ID = "sf_id";
  public static final String MODIFIED_ON = "modified_on";
  public static final String SUBMIT_STATUS = "submit_status";
  public static final String SUBMITTED_ON = "submitted_on";

  /**
   * The completed flag is not read here; its whole effect lies in PayloadDAOImpl.insertPayload.
   */
  public static void insertPayload(Connection connection,
                                   PayloadVO payload,
                                   boolean completed)
      throws DAOException
  {
    PayloadDAOImpl.insertPayload(connection,payload,completed);
  }

  /**
   * Temporary payloads are kept apart from completed ones; getTempPayloadIds and
   * getWebUserTempPayloadIds read them back by system name and by creating user.
   */
  public static void insertTempPayload(Connection connection,
                                       PayloadVO payload)
      throws DAOException
  {
    PayloadDAOImpl.insertTempPayload(connection,payload);
  }

  public static void insertVariable(Connection connection,
                                    PayloadVariableVO variable)
      throws DAOException
  {
    PayloadDAOImpl.insertVariable(connection,variable);
  }

  public static void insertFile(Connection connection,
                                PayloadFileVO file)
      throws DAOException
  {
    PayloadDAOImpl.insertFile(connection,file);
  }

  /**
   * PayloadOptionVO has no sequence field, so the option's sequence number travels as this
   * separate int, and the caller supplies the numbering.
   */
  public static void insertOption(Connection connection,
                                  PayloadOptionVO option,
                                  int sequenceId)
      throws DAOException
  {
    PayloadDAOImpl.insertOption(connection,option,sequenceId);
  }

  public static void updatePayload(Connection connection,
                                   PayloadVO payload,
                                   boolean completed)
      throws DAOException
  {
    PayloadDAOImpl.updatePayload(connection,payload,completed);
  }

  /**
   * Only the id is passed, with no timestamp, so the stored date value is chosen inside the
   * implementation.
   */
  public static void updatePayloadModifiedDate(Connection connection,
                                               String id)
      throws DAOException
  {
    PayloadDAOImpl.updatePayloadModifiedDate(connection,id);
  }

  /**
   * The three updatePayload overloads differ by their other arguments: a whole PayloadVO with the
   * completed flag, or an id with a PayloadSubmitStatus, or an id with a job id.
   */
  public static void updatePayload(Connection connection,
                                   String id,
                                   PayloadSubmitStatus status)
      throws DAOException
  {
    PayloadDAOImpl.updatePayload(connection,id,status);
  }

  /**
   * An int argument widens to long, so updatePayload(conn, id, 5) resolves here with jobId 5 and
   * can never reach the status overload.
   */
  public static void updatePayload(Connection connection,
                                   String id,
                                   long jobId)
      throws DAOException
  {
    PayloadDAOImpl.updatePayload(connection,id,jobId);
  }

  public static PayloadVO getDetails(Connection connection,
                                     String id)
      throws DAOException
  {
    return PayloadDAOImpl.getDetails(connection,id);
  }

  public static List<PayloadVO> getPayloads(Connection connection,
                                            int secureformId,
                                            PayloadStatus status)
      throws DAOException
  {
    return PayloadDAOImpl.getPayloads(connection,secureformId,status);
  }

  /**
   * A call passing null as the second argument with a status resolves to this String overload,
   * because null cannot convert to the int secureformId of the other three-argument form.
   */
  public static List<PayloadVO> getPayloads(Connection connection,
                                            String uri,
                                            PayloadStatus status)
      throws DAOException
  {
    return PayloadDAOImpl.getPayloads(connection,uri,status);
  }

  /**
   * Takes the same PayloadSearchRequest type as getPayloadCount, so one request object can drive
   * both the row list and its total.
   */
  public static List<PayloadVO> getPayloads(Connection connection,
                                            PayloadSearchRequest request)
      throws DAOException
  {
    return PayloadDAOImpl.getPayloads(connection,request);
  }

  public static List<String> getTempPayloadIds(Connection connection,
                                               String systemName)
      throws DAOException
  {
    return PayloadDAOImpl.getTempPayloadIds(connection,systemName);
  }

  public static List<String> getWebUserTempPayloadIds(Connection connection,
                                                      String createdBy)
      throws DAOException
  {
    return PayloadDAOImpl.getWebUserTempPayloadIds(connection,createdBy);
  }

  /**
   * Takes java.util.Date while getSubmittedPayloadCount takes java.sql.Timestamp. A Timestamp,
   * being a Date subclass, fits both methods, but a plain Date fits only this one.
   */
  public static List<String> getSubmittedPayloadIds(Connection connection,
                                                    Date expiryDate)
      throws DAOException
  {
    return PayloadDAOImpl.getSubmittedPayloadIds(connection,expiryDate);
  }

  public static int getPayloadCount(Connection connection,
                                    PayloadSearchRequest request)
      throws DAOException
  {
    return PayloadDAOImpl.getPayloadCount(connection,request);
  }

  public static int getSubmittedPayloadCount(Connection connection,
                                             Timestamp fromDate,
                                             Timestamp toDate)
      throws DAOException
  {
    return PayloadDAOImpl.getSubmittedPayloadCount(connection,fromDate,toDate);
  }


  public static List<PayloadVariableVO> getPayloadVariables(Connection connection,
                                                            String id,
                                                            boolean secureMode)
      throws DAOException
  {
    return PayloadDAOImpl.getPayloadVariables(connection,id,secureMode);
  }

  /**
   * index is a boxed Integer so that null can be passed.
   */
  public static List<PayloadOptionVO> getPayloadSelectedOptions(Connection connection,
                                                                String payloadId,
                                                                String componentId,
                                                                Integer index)
      throws DAOException
  {
    return PayloadDAOImpl.getPayloadSelectedOptions(connection,payloadId,
                                                    componentId,
                                                    index);
  }

  /**
   * Forwards only this one call and does not itself call deletePayloadVariables,
   * deletePayloadOptions or deletePayloadFiles. Whether those rows go too is decided in the
   * implementation.
   */
  public static void deletePayload(Connection connection,
                                   String id)
      throws DAOException
  {
    PayloadDAOImpl.deletePayload(connection,id);
  }

  public static void deletePayloadVariables(Connection connection,
                                            String id)
      throws DAOException
  {
    PayloadDAOImpl.deletePayloadVariables(connection,id);
  }

  public static void deletePayloadOptions(Connection connection,
                                          String id)
      throws DAOException
  {
    PayloadDAOImpl.deletePayloadOptions(connection,id);
  }

  /**
   * Deletes the file entries of one payload that have the given file name.
   */
  public static void deletePayloadFile(Connection connection,
                                       String payloadId,
                                       String fileName)
      throws DAOException
  {
    PayloadDAOImpl.deletePayloadFile(connection,payloadId,fileName);
  }

  /**
   * Shares its payloadId, componentId and fileType filter with getPayloadFileCount, so the list
   * and its count can be asked with identical arguments.
   */
  public static List<PayloadFileVO> getPayloadFiles(Connection connection,
                                                    String payloadId,
                                                    String componentId,
                                                    SFFileType fileType)
      throws DAOException
  {
    return PayloadDAOImpl.getPayloadFiles(connection,payloadId,componentId,
                                          fileType);
  }

  public static int getPayloadFileCount(Connection connection,
                                        String payloadId,
                                        String componentId,
                                        SFFileType fileType)
      throws DAOException
  {
    return PayloadDAOImpl.getPayloadFileCount(connection,payloadId,componentId,
                                              fileType);
  }

  /**
   * Each element pairs a SecureFormVO with a PayloadVO. The same request type feeds
   * getPayloadResultCount.
   */
  public static List<PayloadResultVO> getPayloadResults(Connection connection,
                                                        PayloadResultSearchRequest request)
      throws DAOException
  {
    return PayloadDAOImpl.getPayloadResults(connection,request);
  }

  public static int getPayloadResultCount(Connection connection,
                                          PayloadResultSearchRequest request)
      throws DAOException
  {
    return PayloadDAOImpl.getPayloadResultCount(connection,request);
  }

  /**
   * The payloadId and fileName pair names the file entry, as in deletePayloadFile. Since size is a
   * long and the others are Strings, swapping the arguments fails to compile.
   */
  public static void updateFileSize(Connection connection,
                                    long size,
                                    String payloadId,
                                    String fileName)
      throws DAOException
  {
    PayloadDAOImpl.updateFileSize(connection,size,payloadId,fileName);
  }

  public static void deletePayloadFiles(Connection connection,
                                        String payloadId)
      throws DAOException
  {
    PayloadDAOImpl.deletePayloadFiles(connection,payloadId);
  }

  /**
   * Returns the implementation's int unchanged.
   */
  public static int updatePayloadsAsInterupted(Connection connection,
                                               String serverName)
      throws DAOException
  {
    return PayloadDAOImpl.updatePayloadsAsInterupted(connection,serverName);
  }


}
