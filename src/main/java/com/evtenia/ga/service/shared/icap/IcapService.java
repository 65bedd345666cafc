package com.evtenia.ga.service.shared.icap;

import com.evtenia.commons.expressions.Expression;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.contentscan.GlobalContentScanService;
import com.evtenia.dpa.services.events.AfterEvent;
import com.evtenia.ga.data.db.icap.IcapFileExemptionVO;
import com.evtenia.ga.data.db.icap.IcapSettingsVO;
import com.evtenia.ga.data.db.icap.fileaction.IcapResponseObjectVO;
import com.evtenia.ga.data.db.icap.fileexemption.IcapAttributeVO;
import com.evtenia.ga.service.ServiceException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Shared service that provides access to the Global Account ICAP feature.
 */
public interface IcapService {

  /**
   * Returns the ICAP settings from db.
   * 
   * @return ICAP settings from db
   * @throws ServiceException if an internal error occurs
   */
  IcapSettingsVO getIcapSettings() throws ServiceException;

  /**
   * Updates the ICAP settings in db.
   * 
   * @param settings - the new ICAP settings
   * @throws ServiceException if an internal error occurs
   */
  void updateIcapSettings(UserSession session, IcapSettingsVO settings) throws ServiceException;

  /**
   * Refreshes the cached ICAP settings.
   * 
   * @throws ServiceException if an internal error occurs
   */
  void refresh() throws ServiceException;

  /**
   * Returns the available file exemption attributes.
   * 
   * @return available file exemption attributes
   * @throws ServiceException if an internal error occurs
   */
  List<IcapAttributeVO> getAttributes() throws ServiceException;

  /**
   * Returns the available file action ICAP response objects.
   * 
   * @return available file action ICAP response objects
   * @throws ServiceException if an internal error occurs
   */
  List<IcapResponseObjectVO> getResponseObjects() throws ServiceException;

  /**
   * Builds a postfix expression from the exemption rules; an empty list yields the constant false.
   */
  Expression getExpression(List<IcapFileExemptionVO> fileExemptions);

  /**
   * Returns the stream a file should be written through: the file's own stream when the scan
   * service is unsupported or the file is exempt, otherwise a stream that also sends content for
   * ICAP scanning.
   */
  OutputStream getOutputStream(OutputStreamOptions options, BaseFile file, WebUserSession userSession,
      GlobalContentScanService contentScanService, String transactionId) throws IOException;

  /**
   * Records the after-event for the given files in the antivirus audit log, only when ICAP is
   * enabled.
   */
  void logEvent(AfterEvent event, List<BaseFile> files) throws DAOException;
}
