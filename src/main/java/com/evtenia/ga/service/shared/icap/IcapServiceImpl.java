/*
 * Exposes ICAP settings and exemption metadata, and decides for each file write whether the data
 * goes through ICAP scanning. Settings reads, updates and refreshes go to the settings data
 * service, and attribute and expression lists come from IcapServiceWorker. getOutputStream picks
 * either the file's own stream or an IcapDualStream and records the choice with the antivirus
 * audit log service under the transaction id. logEvent later forwards events to that audit log
 * while ICAP is enabled. One instance is built lazily through a holder class.
 */
package com.evtenia.ga.service.shared.icap;

import com.evtenia.commons.expressions.Expression;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.contentscan.GlobalContentScanService;
import com.evtenia.dpa.services.events.AfterEvent;
import com.evtenia.ga.core.expressions.AntivirusExpressionEvaluator;
import com.evtenia.ga.core.expressions.AntivirusVariablesFactory;
import com.evtenia.ga.core.icap.io.IcapDualStream;
import com.evtenia.ga.data.db.icap.IcapFileExemptionVO;
import com.evtenia.ga.data.db.icap.IcapSettingsVO;
import com.evtenia.ga.data.db.icap.fileaction.IcapResponseObjectVO;
import com.evtenia.ga.data.db.icap.fileexemption.IcapAttributeVO;
import com.evtenia.ga.service.ServiceException;
import com.evtenia.ga.service.ServiceFactory;
import com.evtenia.ga.service.shared.SharedServiceFactory;
import com.evtenia.ga.service.shared.icap.data.IcapEventContext;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Shared service that provides access to the Global Account ICAP feature.
 */
public class IcapServiceImpl implements IcapService {

  /**
   * Computed once in the constructor from GlobalContentScanService values whose isSupported() is
   * false, so later changes to that flag are not seen.
   */
  private final List<GlobalContentScanService> unsupportedServices;

  private IcapServiceImpl() {
    this.unsupportedServices = Stream.of(GlobalContentScanService.values()).filter(service -> !service.isSupported())
        .collect(Collectors.toList());
  }

  private static class IcapServiceImplHolder {
    private static final IcapServiceImpl INSTANCE = new IcapServiceImpl();
  }

  public static final IcapServiceImpl getInstance() {
    return IcapServiceImplHolder.INSTANCE;
  }

  /*
   * Inherited JavaDoc
   */
  @Override
  public IcapSettingsVO getIcapSettings() throws ServiceException {
    return ServiceFactory.getSettingsDataService().getIcapSettings();
  }

  /*
   * Inherited JavaDoc
   */
  @Override
  public void updateIcapSettings(UserSession userSession, IcapSettingsVO settings) throws ServiceException {
    ServiceFactory.getSettingsDataService().updateIcapSettings(userSession, settings);
  }

  /*
   * Inherited JavaDoc
   */
  @Override
  public List<IcapAttributeVO> getAttributes() throws ServiceException {
    return IcapServiceWorker.getAttributes();
  }

  /*
   * Inherited JavaDoc
   */
  @Override
  public void refresh() throws ServiceException {
    ServiceFactory.getSettingsDataService().refreshIcapSettings();
  }

  /*
   * Inherited JavaDoc
   */
  @Override
  public List<IcapResponseObjectVO> getResponseObjects() throws ServiceException {
    return IcapServiceWorker.getResponseObjects();
  }

  /*
   * Inherited JavaDoc
   */
  @Override
  public Expression getExpression(List<IcapFileExemptionVO> fileExemptions) {
    return IcapServiceWorker.getExpression(fileExemptions);
  }

  /*
   * Inherited JavaDoc
   */
  @Override
  public OutputStream getOutputStream(OutputStreamOptions options, BaseFile file, WebUserSession userSession,
      GlobalContentScanService scanService, String transactionId) throws IOException {
    IcapSettingsVO settings;

    // Settings are loaded before any other check, so a settings failure fails the write as an
    // IOException even for unsupported services.
    try {
      settings = getIcapSettings();
    }
    catch (ServiceException e) {
      throw new IOException(e);
    }

    // Unsupported services get the plain file stream, and nothing is cached in the audit log for
    // them.
    if (unsupportedServices.contains(scanService)) {
      return file.getOutputStream(options);
    }

    // Exempt files are cached with a null stream and the exempt flag true.
    if (isExempt(file, scanService, userSession, settings)) {
      SharedServiceFactory.getAntivirusAuditLogService().cacheData(file, null, true, scanService.getCode(),
          transactionId);
      return file.getOutputStream(options);
    }
    else {
      // The dual stream is cached with the flag false, so the audit log can read results from this
      // same stream object.
      final IcapDualStream ICAP_STREAM = new IcapDualStream(settings, file, options, scanService, userSession);
      SharedServiceFactory.getAntivirusAuditLogService().cacheData(file, ICAP_STREAM, false, scanService.getCode(),
          transactionId);

      return ICAP_STREAM;
    }
  }

  /*
   * Inherited JavaDoc
   */
  @Override
  public void logEvent(AfterEvent afterEvent, List<BaseFile> files) throws DAOException {
    try {
      // Events are logged only while ICAP is enabled; any exception, from the settings read or
      // from the audit log, is wrapped in a DAOException.
      if (getIcapSettings().isEnabled()) {
        SharedServiceFactory.getAntivirusAuditLogService().logEvent(afterEvent, files);
      }
    }
    catch (Exception e) {
      throw new DAOException(e);
    }
  }

  /**
   * Determines if the file is exempt from scanning based on the global ICAP settings.
   * 
   * @param file        - the file to check for exemption
   * @param scanService - the service responsible for the scan
   * @param userSession - current user session
   * @param settings    - global ICAP settings
   * @return true if this is file is exempt from scanning
   */
  private boolean isExempt(BaseFile file, GlobalContentScanService scanService, WebUserSession userSession,
      IcapSettingsVO settings) {
    if (settings.isServiceLimitsEnabled()) {
      // Service limits are a bitmask: with selected services 3, a service code of 4 gives 4 & 3 =
      // 0 and is exempt, while a code of 2 gives 2 and goes on to the rule check.
      if ((scanService.getCode() & settings.getSelectedServices()) <= 0) {
        return true;
      }
    }

    // With no exemption rules this syntax is "false", so the file is not exempt.
    String expr = IcapServiceWorker.getExemptionExpressionSyntax(settings.getFileExemptions());

    // The syntax is wrapped in ${...} and evaluated against variables loaded for this user and
    // file; Boolean.valueOf turns the result into the exemption answer.
    return Boolean.valueOf(AntivirusExpressionEvaluator.evaluate("${" + expr + "}",
        AntivirusVariablesFactory.loadValuedVariables(new IcapEventContext(userSession, file)), true));
  }

}
