/*
 * Static helpers that run link database work on a connection the caller supplies, through
 * WCLinkDAO. Writes first serialize the link's expanded LinkSettings into its settings bytes
 * (encodeLinkSettings), and reads rebuild the expanded settings from those bytes
 * (decodeLinkSettings). These methods never commit or close the connection, so the caller owns the
 * transaction. Encoder and decoder failures are rethrown as DAOException so callers handle a
 * single exception type.
 */
package com.evtenia.ga.core.links;

import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.commons.xmlbeans.XMLBeanDecoder;
import com.evtenia.commons.xmlbeans.XMLBeanEncoder;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.links.LinkVO;
import com.evtenia.ga.data.db.links.WCLinkDAO;
import com.evtenia.gofast.common.StringUtilities;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.util.List;
import java.util.UUID;

public class LinkWorker {
	
	/**
	 * An insert needs a UUID; a link that already has one keeps it, and otherwise one is generated
	 * here.
	 */
	public static void insertLink(Connection pConnection, LinkVO pLink) throws DAOException {
		if (StringUtilities.isEmpty(pLink.getUuid())) {
			// generate UUIDs until one is not yet in use
			String vUuid;
			// Draws random UUIDs until the DAO counts no existing link with that value, so the new
			// UUID does not clash with a stored link.
			do {
				vUuid = UUID.randomUUID().toString();
			} while (WCLinkDAO.getLinkUUIDCount(pConnection, vUuid) != 0);
			pLink.setUuid(vUuid);
		}		
		// Settings must be encoded before the DAO call, because the DAO stores the byte form, not
		// the expanded bean.
		LinkWorker.encodeLinkSettings(pLink);
		WCLinkDAO.insertLink(pConnection, pLink);
	}
	
	public static void updateLink(Connection pConnection, LinkVO pLink) throws DAOException {
		LinkWorker.encodeLinkSettings(pLink);
		WCLinkDAO.updateLink(pConnection, pLink);
	}
	
	protected static void deleteLink(Connection pConnection, LinkVO pLink) throws DAOException {
		WCLinkDAO.deleteLink(pConnection, pLink.getUuid());
	}
	
	public static void updateCreatedBy(Connection pConnection, int pNewUserId, int pOldUserId, String pMigratePathName) throws DAOException {
		WCLinkDAO.updateCreatedBy(pConnection, pNewUserId, pOldUserId, pMigratePathName);
	}
	
	public static void deleteLink(Connection pConnection, String pUuid) throws DAOException {
		WCLinkDAO.deleteLink(pConnection, pUuid);
	}
	
	/**
	 * Removes every link for the given file id in one DAO call.
	 */
	public static void deleteLinks(Connection pConnection, int pFileId) throws DAOException {
		WCLinkDAO.deleteLinks(pConnection, pFileId);
	}
	
	public static void deleteLinks(Connection pConnection, String pOwnerType, int pOwnerId) throws DAOException {
		WCLinkDAO.deleteLinks(pConnection, pOwnerType, pOwnerId);
	}
	
	public static List<LinkVO> getLinks(Connection pConnection, int pFileId) throws DAOException {
		// The file id goes to the DAO as a string; each returned link is decoded before the list
		// is handed back.
		List<LinkVO> vLinks = WCLinkDAO.getLinks(pConnection, String.valueOf(pFileId));
      	for (LinkVO vLink : vLinks) {
      		LinkWorker.decodeLinkSettings(vLink);
      	}
		return vLinks;
	}
	
	/**
	 * Same as the file lookup but keyed by link type, with pMaxLinks passed on to the DAO to bound
	 * the result.
	 */
	public static List<LinkVO> getLinks(Connection pConnection, int pLinkType, int pMaxLinks) throws DAOException {
		List<LinkVO> vLinks = WCLinkDAO.getLinks(pConnection, String.valueOf(pLinkType), pMaxLinks);
      	for (LinkVO vLink : vLinks) {
      		LinkWorker.decodeLinkSettings(vLink);
      	}
		return vLinks;
	}
	
	public static int getLinkCount(Connection pConnection, LinkType pLinkType, String pOwnerType) throws DAOException {
		return WCLinkDAO.getLinkCount(pConnection, pLinkType, pOwnerType);
	}
	
	/**
	 * Reads the stored bytes as UTF-8 XML, decodes them with the default bean config and casts the
	 * result to LinkSettings; the cast requires the stored XML to describe a LinkSettings bean.
	 */
	public static void decodeLinkSettings(LinkVO pLink) throws DAOException {
		try {
			XMLBeanDecoder vBeanDecoder = new XMLBeanDecoder();
			vBeanDecoder.setConfig(BeanConfig.getDefaultConfig());
			String vXML = new String(pLink.getSettings(), "UTF-8");
			LinkSettings vLinkSettings = (LinkSettings) vBeanDecoder.decode(vXML);
			pLink.setExpandedSettings(vLinkSettings);
		} catch (UnsupportedEncodingException | DecodingException ex) {
			throw new DAOException(ex.getMessage(), ex);
		}	  
	}
	
	/**
	 * Writes the expanded settings as XML into a string and stores its bytes on the link,
	 * replacing the previous settings bytes.
	 */
	public static void encodeLinkSettings(LinkVO pLink) throws DAOException {
		try {
			XMLBeanEncoder vBeanEncoder = new XMLBeanEncoder();
			StringWriter vWriter = new StringWriter();
			vBeanEncoder.encode(pLink.getExpandedSettings(),  vWriter);
			String vXML = vWriter.toString();
			pLink.setSettings(vXML.getBytes());
		} catch (EncodingException ex) {
			throw new DAOException(ex.getMessage(), ex);
		}	  
	}
	
	/**
	 * Reassigns the creator of migrated links, making the same DAO call as updateCreatedBy.
	 */
	public static void goDriveLinkMigrate(Connection pConnection, int pNewUserId, int pOldUserId, String pMigratePathName) throws DAOException {
		WCLinkDAO.updateCreatedBy(pConnection, pNewUserId, pOldUserId, pMigratePathName);
	}	
}
