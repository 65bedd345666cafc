/*
 * Moves ICAP settings between the database, a shared in-memory cache and the value object that
 * callers use. Scalar options are stored as separate named settings. Custom request headers, file
 * actions and file exemptions are packed into one UTF-8 JSON setting object through the json
 * holder classes. getIcapSettings reads both parts into a new IcapSettingsVO, and
 * refreshAntivirusCache puts that result into AntivirusCache. save writes both parts and an admin
 * log in one transaction, then asks the dispatcher to refresh the cache. Because save diffs
 * against the cached value, the cache must be loaded before save is called.
 */
package com.evtenia.ga.data.persistence.setting.icap;

import com.google.gson.Gson;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.adminlog.AdminLogSettingsWorker;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.icap.IcapFileAction;
import com.evtenia.ga.data.db.icap.IcapFileActionVO;
import com.evtenia.ga.data.db.icap.IcapFileExemptionVO;
import com.evtenia.ga.data.db.icap.IcapHeaderVO;
import com.evtenia.ga.data.db.icap.IcapSettingsVO;
import com.evtenia.ga.data.db.setting.SettingDAO;
import com.evtenia.ga.data.db.setting.SettingObjectDAO;
import com.evtenia.ga.data.db.setting.SettingObjectVO;
import com.evtenia.ga.data.persistence.setting.icap.json.IcapFileActionJsonObj;
import com.evtenia.ga.data.persistence.setting.icap.json.IcapFileExemptionJsonObj;
import com.evtenia.ga.data.persistence.setting.icap.json.IcapHeaderJsonObj;
import com.evtenia.ga.data.persistence.setting.icap.json.IcapSettingsJsonObj;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class AntivirusController {
	private static final String COMPONENT_NAME = "Antivirus Settings";

	/**
	 * Answers from memory without any database access, and throws IllegalStateException until
	 * refreshAntivirusCache has succeeded once.
	 */
	public static IcapSettingsVO getIcapSettingsCache() {
		return (AntivirusCache.getInstance().getIcapSettings());
	}

	/**
	 * Reads both sources over one connection, first the scalar rows and then the JSON object. Any
	 * failure, including bad numbers or bad JSON, is rethrown as DAOException, and the connection
	 * is closed in every case.
	 */
	private static IcapSettingsVO getIcapSettings() throws DAOException {
		Connection conn = null;
		IcapSettingsVO vo = new IcapSettingsVO();
		try {
			conn = RDBMSDataSource.getConnection(false);
			List<SettingVO> list = SettingDAO.getSettings(conn, "icap.%");
			// Each known name sets one field and names not listed are ignored. A name missing from
			// the result leaves that field as a new IcapSettingsVO has it.
			for (SettingVO s : list) {
				switch (s.getName()) {
					case "icap.enabled":
						// Boolean.parseBoolean gives true only for "true" in any letter case; any
						// other text, or null, gives false.
						vo.setEnabled((Boolean.parseBoolean(s.getValue())));
						break;
					case "icap.url":
						vo.setIcapUrl((s.getValue()));
						break;
					case "icap.contentType":
						vo.setContentType((s.getValue()));
						break;
					case "icap.requestHost":
						vo.setRequestHost((s.getValue()));
						break;
					case "icap.clientIp":
						vo.setClientIp((s.getValue()));
						break;
					case "icap.serverIp":
						vo.setServerIp((s.getValue()));
						break;
					case "icap.subscriberId":
						vo.setSubscriberId((s.getValue()));
						break;
					case "icap.authenticatedUser":
						vo.setAuthenticatedUser((s.getValue()));
						break;
					case "icap.authenticatedGroups":
						vo.setAuthenticatedGroups((s.getValue()));
						break;
					case "icap.fileBufferSize":
						// Integer.parseInt throws NumberFormatException on text such as "64k", and
						// the catch below wraps it in DAOException.
						vo.setFileBufferSize((Integer.parseInt(s.getValue())));
						break;
					case "icap.serviceLimits":
						vo.setServiceLimitsEnabled(Boolean.parseBoolean(s.getValue()));
						break;
					case "icap.selectedServices":
						vo.setSelectedServices(Integer.parseInt(s.getValue()));
						break;
					case "icap.previewEnabled":
						vo.setPreivewEnabled(Boolean.parseBoolean(s.getValue()));
						break;
				}
			}

			String name = "icap.config.obj";
			SettingObjectVO objvo = SettingObjectDAO.getSettingObject(conn, name);
			IcapSettingsJsonObj obj = new IcapSettingsJsonObj();
			// The three lists are copied only when the returned object carries the expected name.
			// Otherwise the VO lists stay as IcapSettingsVO created them.
			if (objvo.getName().equals(name)) {
				// Gson builds the holder through its no-arg constructor, so a JSON text that lacks
				// a list key still yields an empty list for it.
				obj = fromJson(objvo.getBytes());
				List<IcapHeaderVO> tmpList = new ArrayList<IcapHeaderVO>();
				for (IcapHeaderJsonObj jsonObj : obj.getCustomRequestHeaders()) {
					IcapHeaderVO headerVo = new IcapHeaderVO();
					headerVo.setHeaderName(jsonObj.getHeaderName());
					headerVo.setHeaderValue(jsonObj.getHeaderValue());
					tmpList.add(headerVo);
				}
				vo.setCustomHeaders(tmpList);

				List<IcapFileActionVO> tmpFileActions = new ArrayList<IcapFileActionVO>();
				for (IcapFileActionJsonObj jsonObj : obj.getFileActions()) {
					IcapFileActionVO actionVo = new IcapFileActionVO();
					actionVo.setIcapResponseObject(jsonObj.getIcapResponseObject());
					actionVo.setResponseHeaderName(jsonObj.getResponseHeaderName());
					actionVo.setExpressionId(jsonObj.getExpressionId());
					actionVo.setIcapResponseValue(jsonObj.getIcapResponseValue());
					// The action was stored as its code string by createJsonObj and is turned back
					// into IcapFileAction here.
					actionVo.setFileAction(IcapFileAction.parse(jsonObj.getFileAction()));
					actionVo.setDefaultRule(jsonObj.isDefaultRule());
					actionVo.setUnreachableRule(jsonObj.isUnreachableServer());
					tmpFileActions.add(actionVo);
				}
				vo.setFileActions(tmpFileActions);

				List<IcapFileExemptionVO> tmpFileExemptions = new ArrayList<IcapFileExemptionVO>();
				for (IcapFileExemptionJsonObj jsonObj : obj.getFileExemptions()) {
					IcapFileExemptionVO exemptionVo = new IcapFileExemptionVO();
					exemptionVo.setAttributeId(jsonObj.getAttributeId());
					exemptionVo.setExpressionId(jsonObj.getExpressionId());
					exemptionVo.setConditionalValue(jsonObj.getConditionalValue());
					exemptionVo.setOpenParen(jsonObj.getOpenParen());
					exemptionVo.setCloseParen(jsonObj.getCloseParen());
					exemptionVo.setOperand(jsonObj.getOperand());
					tmpFileExemptions.add(exemptionVo);
				}
				vo.setFileExemptions(tmpFileExemptions);
			}

		} catch (Exception ex) {
			throw new DAOException(ex);
		} finally {
			RDBMSDataSource.close(conn);
		}
		return (vo);
	}

	/**
	 * Converts vo to setting rows and a JSON blob before opening a connection, so a serialization
	 * error surfaces as DAOException with no database work done.
	 */
	public static void save(UserSession session, IcapSettingsVO vo) throws DAOException {
		Connection conn = null;
		List<SettingVO> list = new ArrayList<SettingVO>();
		// These key strings must match the cases read in getIcapSettings, or a saved value will
		// never be read back.
		list.add(new SettingVO("icap.enabled", (vo.isEnabled())));
		list.add(new SettingVO("icap.url", (vo.getIcapUrl())));
		list.add(new SettingVO("icap.contentType", (vo.getContentType())));
		list.add(new SettingVO("icap.requestHost", (vo.getRequestHost())));
		list.add(new SettingVO("icap.clientIp", (vo.getClientIp())));
		list.add(new SettingVO("icap.serverIp", (vo.getServerIp())));
		list.add(new SettingVO("icap.subscriberId", (vo.getSubscriberId())));
		list.add(new SettingVO("icap.authenticatedUser", (vo.getAuthenticatedUser())));
		list.add(new SettingVO("icap.authenticatedGroups", (vo.getAuthenticatedGroups())));
		list.add(new SettingVO("icap.fileBufferSize", (vo.getFileBufferSize())));
		list.add(new SettingVO("icap.serviceLimits", (vo.isServiceLimitsEnabled())));
		list.add(new SettingVO("icap.selectedServices", (vo.getSelectedServices())));
		list.add(new SettingVO("icap.previewEnabled", (vo.isPreviewEnabled())));		
		IcapSettingsJsonObj obj = createJsonObj(vo);
		SettingObjectVO objvo = null;
		
		try {
			objvo = new SettingObjectVO("icap.config.obj", toJson(obj));
		} catch (Exception e) {
			throw new DAOException(e);
		}

		// The change list compares the new values with the cached old ones and is built before the
		// write. It throws IllegalStateException if the cache was never loaded.
		List events = Comparator.compareIcapSettings(vo, AntivirusCache.getInstance().getIcapSettings());
		AdminLogSettingsWorker logger = new AdminLogSettingsWorker(ComponentType.ICAP_SETTINGS, COMPONENT_NAME, session);

		// Setting rows, the JSON object and the log entries share one connection and are committed
		// together. A DAOException from any of them rolls back all three and is rethrown.
		try {
			conn = RDBMSDataSource.getConnection(false);
			SettingDAO.update(conn, list);
			SettingObjectDAO.save(conn, objvo);
			logger.logEvent(conn, events, session.getLocale());
			RDBMSDataSource.commit(conn);
		} catch (DAOException ex) {
			RDBMSDataSource.rollback(conn);
			throw ex;
		} finally {
			RDBMSDataSource.close(conn);
		}
		
		// Reached only after a successful commit, since every failure above leaves the method by
		// an exception.
		SystemWorkerDispatcher.refreshCache(CacheType.ANTIVIRUS_SETTINGS_CACHE);
	}

	public static void refreshAntivirusCache() throws DAOException {
		IcapSettingsVO vo = new IcapSettingsVO();
		// If loading fails, the DAOException leaves before the cache is touched, so the previous
		// cached settings stay in place.
		vo = getIcapSettings();
		AntivirusCache.getInstance().setIcapSettings(vo);
	}

	/**
	 * Copies each VO list, in order, into a new holder, with each target list presized to its
	 * source size.
	 */
	public static IcapSettingsJsonObj createJsonObj(IcapSettingsVO settings) {
		IcapSettingsJsonObj obj = new IcapSettingsJsonObj();
		List<IcapHeaderJsonObj> list = new ArrayList<IcapHeaderJsonObj>(settings.getCustomHeaders().size());
		for (IcapHeaderVO headerVo : settings.getCustomHeaders()) {
			IcapHeaderJsonObj headerJsonObj = new IcapHeaderJsonObj(headerVo.getHeaderName(), headerVo.getHeaderValue());
			list.add(headerJsonObj);
		}
		List<IcapFileActionJsonObj> tmpFileActions = new ArrayList<IcapFileActionJsonObj>(settings.getFileActions().size());
		for (IcapFileActionVO actionVo : settings.getFileActions()) {
			// The file action is written as its code string, which getIcapSettings turns back with
			// IcapFileAction.parse.
			IcapFileActionJsonObj actionJsonObj = new IcapFileActionJsonObj(actionVo.getIcapResponseObject(),
					actionVo.getResponseHeaderName(), actionVo.getExpressionId(), actionVo.getIcapResponseValue(),
					actionVo.getFileAction().getCode(), actionVo.isDefaultRule(), actionVo.isUnreachableRule());
			tmpFileActions.add(actionJsonObj);
		}
		List<IcapFileExemptionJsonObj> tmpFileExemptions = new ArrayList<IcapFileExemptionJsonObj>(settings.getFileExemptions().size());
		for (IcapFileExemptionVO exemptionVo : settings.getFileExemptions()) {
			IcapFileExemptionJsonObj exemptionJsonObj = new IcapFileExemptionJsonObj(exemptionVo.getAttributeId(), exemptionVo.getExpressionId(),
					exemptionVo.getConditionalValue(), exemptionVo.getOpenParen(), exemptionVo.getCloseParen(), exemptionVo.getOperand());
			tmpFileExemptions.add(exemptionJsonObj);
		}
		obj.setCustomRequestHeaders(list);
		obj.setFileActions(tmpFileActions);
		obj.setFileExemptions(tmpFileExemptions);
		return (obj);
	}

	/**
	 * Gson uses field names as JSON keys, and the text is encoded as UTF-8, the same charset that
	 * fromJson decodes with.
	 */
	private static byte[] toJson(IcapSettingsJsonObj obj) throws Exception {
		Gson gson = new Gson();
		String json = gson.toJson(obj);
		byte[] bytes = (json.toString()).getBytes("UTF-8");
		return (bytes);
	}

	private static IcapSettingsJsonObj fromJson(byte[] bytes) throws Exception {
		String json = new String(bytes, "UTF-8");
		Gson gson = new Gson();
		IcapSettingsJsonObj obj = gson.fromJson(json, IcapSettingsJsonObj.class);
		return (obj);
	}
}
