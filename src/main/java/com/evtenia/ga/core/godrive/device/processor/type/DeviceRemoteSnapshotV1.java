/*
 * Answers a device's remote snapshot request by parsing the request XML, resolving the device for
 * the session's web user, and building an XML reply. The reply carries the user's workspace tree,
 * pending share offers, role definitions, device status, disk quota and, for some statuses, the
 * device password. Steps run in a fixed order, and most sit in their own try block that logs the
 * error and returns at once with status 510 (bad XML), 512 (unknown device) or 500, so later steps
 * never run. The mapFolder, mapFile and mapShare methods turn stored items into JAXB objects,
 * using one ObjectFactory per instance.
 */
package com.evtenia.ga.core.godrive.device.processor.type;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.DiskUsage;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveRoleCache;
import com.evtenia.ga.core.godrive.device.DeviceAPI;
import com.evtenia.ga.core.godrive.device.DeviceClientMessages;
import com.evtenia.ga.core.godrive.device.DeviceClientStatus;
import com.evtenia.ga.core.godrive.device.DeviceSystemMessages;
import com.evtenia.ga.core.godrive.device.ExternalDeviceRequest;
import com.evtenia.ga.core.godrive.device.ExternalDeviceResponse;
import com.evtenia.ga.core.godrive.device.jaxb.DiskQuotaV1;
import com.evtenia.ga.core.godrive.device.jaxb.FileTypeV1;
import com.evtenia.ga.core.godrive.device.jaxb.FolderTypeV1;
import com.evtenia.ga.core.godrive.device.jaxb.JAXBDeviceUtility;
import com.evtenia.ga.core.godrive.device.jaxb.ObjectFactory;
import com.evtenia.ga.core.godrive.device.jaxb.RemoteSnapshotRequestV1;
import com.evtenia.ga.core.godrive.device.jaxb.RemoteSnapshotResponseV1;
import com.evtenia.ga.core.godrive.device.jaxb.Response;
import com.evtenia.ga.core.godrive.device.jaxb.RoleTypeV1;
import com.evtenia.ga.core.godrive.device.jaxb.ShareFileRequestTypeV1;
import com.evtenia.ga.core.godrive.device.jaxb.ShareFolderRequestTypeV1;
import com.evtenia.ga.core.godrive.device.notification.DeviceNotificationHub;
import com.evtenia.ga.core.godrive.device.processor.IDeviceProcessor;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.GoDriveRoleVO;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.datatype.DatatypeConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceRemoteSnapshotV1 extends AbstractDeviceProcessor implements IDeviceProcessor
{
	/**
	 * Built once in the constructor and used by every map method to create the JAXB response
	 * objects.
	 */
	private ObjectFactory objectFactory;
	
	private static Logger LOGGER = LoggerFactory.getLogger(DeviceRemoteSnapshotV1.class);
	
	public DeviceRemoteSnapshotV1()
	{
		super();
		
		objectFactory = new ObjectFactory();
	}

	@Override
	public ExternalDeviceResponse process(Locale locale, ExternalDeviceRequest request)
			throws Exception
	{
		ExternalDeviceResponse response = new ExternalDeviceResponse();
		
		RemoteSnapshotRequestV1 rsr = null;
		
		try
		{
			// A parse failure returns 510 before any device or user lookup is attempted.
			rsr = (RemoteSnapshotRequestV1)inflate(request.getRequestXML(),RemoteSnapshotRequestV1.class);
		}catch(Exception e)
		{
			LOGGER.error("Unable to parse request",e);
			LOGGER.error("bad xml:",request.getRequestXML());
			
			response.setSuccess(false);
			response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(510,
					DeviceClientMessages.getLocalizedString(locale, "error.invalid.request")));
			
			return response;
		}
		
		// The web user stored in the session under "webUserVO" supplies the user id and name for
		// every lookup and log message below.
		WebUserVO wu = (WebUserVO)request.getSessionItems().get("webUserVO");
		GoDriveDeviceVO device = null;
		
		try
		{
			// NoDataFoundException is reported to the client as 512; any other failure during
			// lookup becomes a logged 500.
			device = getDevice(rsr.getDeviceID(),wu);
		}catch(NoDataFoundException e)
		{
			response.setSuccess(false);
			response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(512,
					DeviceClientMessages.getLocalizedString(locale, "error.device.not.found")));
			
			return response;
		}catch(Exception e)
		{
			String msg = MessageFormat.format(DeviceSystemMessages.getEnglishString("sys.error.unknown"), 
					new Object[]{rsr.getDeviceID(),wu.getName()});
			
			LOGGER.error(msg,e);
			
			response.setSuccess(false);
			response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(500,
					DeviceClientMessages.getLocalizedString(locale, "error.internal")));
			
			return response;
		}
		
		FolderTypeV1 root = null;
		
		try
		{
			// The last-connected time is recorded for every resolved device, whatever its status,
			// before any snapshot data is gathered.
			DeviceAPI.updateLastConnected(device.getId());
		}catch(Exception e)
		{
			String msg = MessageFormat.format(DeviceSystemMessages.getEnglishString("sys.error.unknown"), 
					new Object[]{rsr.getDeviceID(),wu.getName()});
			
			LOGGER.error(msg,e);
			
			response.setSuccess(false);
			response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(500,
					DeviceClientMessages.getLocalizedString(locale, "error.internal")));
			
			return response;
		}
		
		try
		{
			// Only an ACTIVATED device gets a workspace tree; for other statuses root stays null
			// and the response carries no root.
			if(device.getStatus() == DeviceClientStatus.ACTIVATED)
			{
				GoDriveItemVO rootVO =
						GoDriveAPI.getRootWorkspace(getUserSession(wu,device.getId(),request,locale),wu.getId());
				
				root = mapRoot(rootVO,wu.getId());
			}
		}catch(Exception e)
		{
			String msg = MessageFormat.format(DeviceSystemMessages.getEnglishString("sys.error.unknown"), 
					new Object[]{rsr.getDeviceID(),wu.getName()});
			
			LOGGER.error(msg,e);
			
			response.setSuccess(false);
			response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(500,
					DeviceClientMessages.getLocalizedString(locale, "error.internal")));
			
			return response;
		}
		
		List<GoDriveItemVO> sharedQueue = null;
		
		try
		{
			// The device id is bound to this session id at the notification hub for all statuses,
			// not only activated devices.
			DeviceNotificationHub.getInstance().registerDevice(device.getId(),request.getSessionID());
		}catch(Exception e)
		{
			String msg = MessageFormat.format(DeviceSystemMessages.getEnglishString("sys.error.unknown"), 
					new Object[]{rsr.getDeviceID(),wu.getName()});
			
			LOGGER.error(msg,e);
			
			response.setSuccess(false);
			response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(500,
					DeviceClientMessages.getLocalizedString(locale, "error.internal")));
			
			return response;
		}
		
		try
		{
			// Pending shares are read only for an activated device; otherwise sharedQueue stays
			// null and no share requests are added.
			if(device.getStatus() == DeviceClientStatus.ACTIVATED)
				sharedQueue = GoDriveAPI.getPendingSharedItems(wu.getId());
		}catch(Exception e)
		{
			String msg = MessageFormat.format(DeviceSystemMessages.getEnglishString("sys.error.unknown"), 
					new Object[]{rsr.getDeviceID(),wu.getName()});
			
			LOGGER.error(msg,e);
			
			response.setSuccess(false);
			response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(500,
					DeviceClientMessages.getLocalizedString(locale, "error.internal")));
			
			return response;
		}
		
		String devicePassword = null;
		
		try
		{
			// The password is read for three statuses (ACTIVATED, PINREQUIRED, APPROVALREQUIRED);
			// for any other status it stays null and is left out of the reply.
			if(device.getStatus() == DeviceClientStatus.ACTIVATED || 
					device.getStatus() == DeviceClientStatus.PINREQUIRED || 
				 			device.getStatus() == DeviceClientStatus.APPROVALREQUIRED)
				devicePassword = DeviceAPI.getDevicePassword(device);
		}catch(Exception e)
		{
			String msg = MessageFormat.format(DeviceSystemMessages.getEnglishString("sys.error.unknown"), 
					new Object[]{rsr.getDeviceID(),wu.getName()});
			
			LOGGER.error(msg,e);
			
			response.setSuccess(false);
			response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(500,
					DeviceClientMessages.getLocalizedString(locale, "error.internal")));
			
			return response;
		}
		
		try
		{
			// The device id goes into the response's session items, then a user session built for
			// this device is pushed to the HTTPS service.
			response.addSessionItem("deviceID",device.getId());
			
			UserSession us = getUserSession(wu,device.getId(),request,locale);
			GHTTPSService.getInstance().updateSession(us);
		}catch(Exception e)
		{
			String msg = MessageFormat.format(DeviceSystemMessages.getEnglishString("sys.error.unknown"), 
					new Object[]{rsr.getDeviceID(),wu.getName()});
			
			LOGGER.error(msg,e);
			
			response.setSuccess(false);
			response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(500,
					DeviceClientMessages.getLocalizedString(locale, "error.internal")));
			
			return response;
		}
		
		String xmlString = null;
		Response xmlResponse = null;
		
		try
		{
			// The envelope status is 200 here; error replies are built with buildXMLResponse and
			// their own codes instead.
			xmlResponse = objectFactory.createResponse();
			xmlResponse.setStatus(200);
			RemoteSnapshotResponseV1 dataResponse = objectFactory.createRemoteSnapshotResponseV1();
			xmlResponse.setResponseData(dataResponse);
			
			if(root != null)
				dataResponse.setRoot(root);
			
			// Items that report isFile become share-file requests; every other item becomes a
			// share-folder request.
			if(sharedQueue != null && sharedQueue.size() > 0)
			{
				for(GoDriveItemVO sharedItem : sharedQueue)
				{
					if(sharedItem.isFile())
					{
						dataResponse.getShareFileRequest().add(mapShareFileRequest(sharedItem,wu.getId()));
					}else
						dataResponse.getShareFolderRequest().add(mapShareFolderRequest(sharedItem,wu.getId()));
				}
			}
			
			// All cached role definitions are sent whatever the device status, so the client can
			// resolve the roleid values on folders and files.
			List<GoDriveRoleVO> rs = GoDriveRoleCache.getInstance().getRoles();
			
			for(GoDriveRoleVO role : rs)
				dataResponse.getRoleDefinition().add(mapRole(role));
			
			dataResponse.setDeviceStatus(device.getStatus().getCode());
			dataResponse.setFullAccess(wu.isGoDriveAccessFull());
			
			dataResponse.setDiskQuota(
							mapDiskQuota(
									getWebUserSession(wu,device.getId(),request,locale)));
			
			// A password that StringUtilities reports as empty, or one never fetched because of
			// the status, is omitted from the reply.
			if(!StringUtilities.isEmpty(devicePassword))
			{
				dataResponse.setDevicePassword(devicePassword);
			}
			xmlString = JAXBDeviceUtility.convertToString(xmlResponse);
		}catch(JAXBException e)
		{
			LOGGER.error("Unable to build device status response",e);
			
			response.setSuccess(false);
			response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(500,
					DeviceClientMessages.getLocalizedString(locale, "error.internal")));
			
			return response;
		}
		
		response.setSuccess(true);
		response.setResponseXML(xmlString);
		
		return response;
	}
	
	/**
	 * Limit and used bytes are set only when the user's disk space is limited; an unlimited user
	 * gets just limited=false, with no usage figures.
	 */
	protected DiskQuotaV1 mapDiskQuota(WebUserSession wu) 
			throws DAOException,DatatypeConfigurationException
	{
		DiskQuotaV1 dq = objectFactory.createDiskQuotaV1();
		
		DiskUsage DiskUsage = GoDriveAPI.getUserDiskUsage(wu);
		
		if(wu.getUser().isGoDriveDiskSpaceLimited())
		{
			dq.setLimited(true);
			dq.setLimit(DiskUsage.getLimit());
			dq.setUsed(DiskUsage.getBytesUsed());
		}else
			dq.setLimited(false);
		
		return dq;
	}
	
	/**
	 * Fetches the user's snapshot, a map from a folder's item id to its child items, and maps the
	 * tree starting at the given root workspace.
	 */
	protected FolderTypeV1 mapRoot(GoDriveItemVO sfi,int uid)
		throws DAOException,DatatypeConfigurationException
	{		
		return mapFolder(sfi,
				GoDriveAPI.getRemoteSnapshot(uid),uid);
	}
	
	/**
	 * Builds one folder and recurses into child workspaces, taking each folder's children out of
	 * the shared snapshot map. For example, with a snapshot of {1:[A workspace 5, B file], 5:[C
	 * file]} and root id 1, entry 1 is removed, A recurses and removes entry 5 to add C, and B is
	 * mapped as a file, leaving the map empty. Children that are neither workspaces nor files are
	 * skipped, and entries not reachable from the root are never mapped.
	 */
	protected FolderTypeV1 mapFolder(GoDriveItemVO sfi,
			Map<Integer,List<GoDriveItemVO>> snapshot,
			int uid)
		throws DAOException,DatatypeConfigurationException
	{
		FolderTypeV1 folder = objectFactory.createFolderTypeV1();		
		folder.setId(sfi.getItemId());
		folder.setName(sfi.getName());
		folder.setParentid(sfi.getParentItemId());
		// Converted from epoch milliseconds by mapXMLGregorianCalendar; a
		// DatatypeConfigurationException from it aborts the whole mapping.
		folder.setLastmodified(mapXMLGregorianCalendar(sfi.getModifiedOn().getTime()));
		folder.setRoleid(sfi.getRoleId());
		
		folder.setShared(sfi.isShared());
		folder.setSharedItemId(sfi.getShareItemId());
				
		if(snapshot.containsKey(sfi.getItemId()))
		{
			// children are taken out of the snapshot so each folder is mapped only once
			List<GoDriveItemVO> l = snapshot.remove(sfi.getItemId());
			
			for(GoDriveItemVO f : l)
			{
				if(f.isWorkspace())
				{
					FolderTypeV1 sub = 
							mapFolder(f,snapshot,uid);
					folder.getGoDriveFolder().add(sub);
				}else
				if(f.isFile())
				{
					FileTypeV1 file = mapFile(f,uid);
					folder.getGoDriveFile().add(file);
				}
			}
		}
		
		return folder;
	}
	
	/**
	 * Describes a pending shared file by the sharer's display name, the share time, and the file's
	 * id and name.
	 */
	protected ShareFileRequestTypeV1 mapShareFileRequest(GoDriveItemVO sItem,
								int uid) 
								throws DAOException,DatatypeConfigurationException
	{
		ShareFileRequestTypeV1 f = objectFactory.createShareFileRequestTypeV1();
		
		f.setSharedByName(getUsersDisplayName(sItem.getSharedBy()));
		f.setSharedOn(mapXMLGregorianCalendar(sItem.getSharedOn().getTime()));
		f.setFileId(sItem.getItemId());
		f.setFileName(sItem.getName());
		
		return f;
	}
	
	/**
	 * Same shape as the file request, but filled with the folder's id and name.
	 */
	protected ShareFolderRequestTypeV1 mapShareFolderRequest(GoDriveItemVO sItem,
											int uid) 
											throws DAOException,DatatypeConfigurationException
	{
		ShareFolderRequestTypeV1  f = objectFactory.createShareFolderRequestTypeV1();
		
		f.setSharedByName(getUsersDisplayName(sItem.getSharedBy()));
		f.setSharedOn(mapXMLGregorianCalendar(sItem.getSharedOn().getTime()));
		f.setFolderId(sItem.getItemId());
		f.setFolderName(sItem.getName());
		
		return f;
	}
	
	/**
	 * Resolves a display name through the web user profile cache; the name comes from whatever
	 * profile getProfile returns for the id.
	 */
	protected String getUsersDisplayName(int uid) throws DAOException
	{			
		return WebUserProfileCache.getInstance().getProfile(uid).getDisplayName();
	}
	
	
	/**
	 * Copies a file item's id, name, parent, size, revision, role, share data and modified time
	 * into a FileTypeV1, and sets its lock flags from who holds the lock.
	 */
	protected FileTypeV1 mapFile(GoDriveItemVO sfi,int uid)
		throws DatatypeConfigurationException
	{
		FileTypeV1 file = objectFactory.createFileTypeV1();		
		file.setId(sfi.getItemId());
		file.setName(sfi.getName());
		file.setParentid(sfi.getParentItemId());
		file.setSize(sfi.getCurrentFileSize());
		file.setRevisionid(sfi.getCurrentRevId());
		file.setRoleid(sfi.getRoleId());
		
		file.setShared(sfi.isShared());
		file.setSharedItemId(sfi.getShareItemId());
		
		file.setLastmodified(mapXMLGregorianCalendar(sfi.getModifiedOn().getTime()));
		
		// A lock held by the requesting user is reported as unlocked, so the client sees only
		// locks held by others. For example, with lockedBy 7, uid 7 gives locked=false and
		// readLock=false, while uid 9 gives the stored locked and lock-read flags.
		if(sfi.isLocked())
		{
			if(sfi.getLockedBy() == uid)
			{				
				file.setLocked(false);
				file.setReadLock(false);
			}else
			{
				file.setLocked(sfi.isLocked());
				file.setReadLock(sfi.isLockRead());
			}
		}else
		{
			file.setLocked(false);
			file.setReadLock(false);
		}
		
		return file;
	}
	
	/**
	 * Copies the role's id, name and nine permission flags straight onto a RoleTypeV1.
	 */
	protected RoleTypeV1 mapRole(GoDriveRoleVO vo) throws DatatypeConfigurationException	
	{
		RoleTypeV1 rt =  objectFactory.createRoleTypeV1();
		rt.setId(vo.getId());
		rt.setName(vo.getName());
		rt.setReadpermission(vo.isReadAllowed());
		rt.setWritepermission(vo.isWriteAllowed());
		rt.setLockpermission(vo.isLockAllowed());
		rt.setRenamepermission(vo.isRenameAllowed());
		rt.setDeletepermission(vo.isDeleteAllowed());
		rt.setCommentpermission(vo.isCommentAllowed());
		rt.setSharepermission(vo.isShareAllowed());
		rt.setManagelockspermission(vo.isManageLocksAllowed());
		rt.setManageaccesspermission(vo.isManageAccessAllowed());
		
		return rt;
	}

	/**
	 * Always returns true, so no sync-access check applies to this request type.
	 */
	@Override
	public boolean validateSyncAccess()
	{
		return true;
	}

}
