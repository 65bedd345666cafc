/*
 * Shared helpers for device processors. They unmarshal request XML with JAXB, load a user's device
 * record in its own database transaction, and convert epoch milliseconds to an XML date. They also
 * build session objects from the request's session ID, tracking ID and local and remote socket
 * addresses. The class holds no instance state.
 */
package com.evtenia.ga.core.godrive.device.processor.type;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.godrive.device.ExternalDeviceRequest;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceDAO;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;

import java.io.StringReader;
import java.sql.Connection;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbstractDeviceProcessor {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(AbstractDeviceProcessor.class);

	/**
	 * Builds a new JAXBContext for requestClass on each call and unmarshals the whole string;
	 * callers cast the result to the class they passed.
	 */
	protected Object inflate(String xml, Class<?> requestClass)
			throws JAXBException {
		JAXBContext jaxbContext = JAXBContext.newInstance(requestClass);
		return jaxbContext.createUnmarshaller().unmarshal(
				new StringReader(xml));
	}

	/**
	 * Opens its own connection and commits after the lookup. On any exception it rolls back and
	 * rethrows, and it closes the connection in every path.
	 */
	protected GoDriveDeviceVO getDevice(String deviceID, WebUserVO webUser)
			throws Exception {
		Connection connection = null;
		try {
			connection = RDBMSDataSource.getConnection(false);
			GoDriveDeviceVO deviceVO = this.getDevice(connection, deviceID,
					webUser);
			RDBMSDataSource.commit(connection);
			return deviceVO;
		} catch (Exception e) {
			RDBMSDataSource.rollback(connection);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	/**
	 * Passes the user's ID with the device ID to the DAO and leaves commit and close to the
	 * caller; webUser must be non-null because its ID is read.
	 */
	protected GoDriveDeviceVO getDevice(Connection connection, String deviceID,
			WebUserVO webUser) throws Exception {
		return GoDriveDeviceDAO.getDevice(connection, deviceID, webUser.getId());
	}

	/**
	 * Places the epoch milliseconds in a GregorianCalendar using the JVM's default time zone, so
	 * the XML value carries that zone's offset; a new DatatypeFactory is made on each call.
	 */
	protected XMLGregorianCalendar mapXMLGregorianCalendar(long date)
			throws DatatypeConfigurationException {
		GregorianCalendar gregorianCalendar = new GregorianCalendar();
		gregorianCalendar.setTimeInMillis(date);
		DatatypeFactory datatypeFactory = DatatypeFactory.newInstance();
		return datatypeFactory.newXMLGregorianCalendar(gregorianCalendar);
	}

	/**
	 * Builds a WebUserSession returned as its UserSession supertype. The tracking ID comes from
	 * GHTTPSService for the same session ID, and the request must carry both local and remote
	 * addresses.
	 */
	protected UserSession getUserSession(WebUserVO webUser, String source,
			ExternalDeviceRequest request, Locale locale) {
		String sessionID = request.getSessionID();
		return new WebUserSession(sessionID, GHTTPSService.getInstance()
				.getTrackingId(sessionID), webUser.getName(), webUser, source,
				request.getLocalClientAddress().getAddress().getHostAddress(),
				request.getLocalClientAddress().getPort(), request
						.getRemoteClientAddress().getAddress().getHostAddress(),
				request.getRemoteClientAddress().getPort(), locale);
	}

	/**
	 * Same construction as the method above, typed as WebUserSession for callers that need it.
	 */
	protected WebUserSession getWebUserSession(WebUserVO webUser,
			String source, ExternalDeviceRequest request, Locale locale) {
		String sessionID = request.getSessionID();
		return new WebUserSession(sessionID, GHTTPSService.getInstance()
				.getTrackingId(sessionID), webUser.getName(), webUser, source,
				request.getLocalClientAddress().getAddress().getHostAddress(),
				request.getLocalClientAddress().getPort(), request
						.getRemoteClientAddress().getAddress().getHostAddress(),
				request.getRemoteClientAddress().getPort(), locale);
	}

	/**
	 * Resolves the login to a user first. A missing user or a logged DAO failure leaves the user
	 * null, and the session is still built.
	 */
	protected WebUserSession getWebUserSession(String login, String source,
			ExternalDeviceRequest request, Locale locale) {
		WebUserVO webUser = null;
		try {
			webUser = WebUserAPI.findWebUserForLogin(login, true);
		} catch (NoDataFoundException e) {
			// Swallow exception
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return new WebUserSession(request.getSessionID(), GHTTPSService
				.getInstance().getTrackingId(request.getSessionID()), 0, login,
				webUser, request.getLocalClientAddress().getAddress()
						.getHostAddress(), request.getLocalClientAddress()
						.getPort(), request.getRemoteClientAddress()
						.getAddress().getHostAddress(), request
						.getRemoteClientAddress().getPort(), locale);
	}

	/**
	 * Builds a plain UserSession keyed by an admin user ID rather than a web user object.
	 */
	protected UserSession getUserSession(int adminUserID, String source,
			ExternalDeviceRequest request, Locale locale) {

		return new UserSession(request.getSessionID(), GHTTPSService
				.getInstance().getTrackingId(request.getSessionID()),
				adminUserID, source, request.getLocalClientAddress()
						.getAddress().getHostAddress(), request
						.getLocalClientAddress().getPort(), request
						.getRemoteClientAddress().getAddress().getHostAddress(),
				request.getRemoteClientAddress().getPort(), locale);
	}
}
