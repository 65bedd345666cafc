/*
 * Supplies JAXB with a no-argument creation method for each mapped class of the device message
 * package, and each method simply returns a fresh instance with every field at its default. The
 * factory holds no state, so its methods can be called in any order and from any thread. When a
 * JAXBContext is built from this package or from this class, the return types of these methods
 * register the request, response, notification and helper types with it. That includes the
 * concrete subclasses that can fill the abstract responseData field of Response.
 */
package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * The registry annotation lets JAXB find these methods by reflection; a new message type also
 * needs its own method here when the context is built from the package or from this factory.
 */
@XmlRegistry
public class ObjectFactory 
{
	/**
	 * JAXB instantiates the registry itself, so the public no-argument constructor must stay; it
	 * sets nothing because the factory keeps no fields.
	 */
	public ObjectFactory() 
	{
	}

	/**
	 * The version information types sit apart from the numbered V1 and V2 message types; their
	 * nested holder classes get their own methods at the end of the factory.
	 */
	public VersionInformationResponse createVersionInformationResponse() 
	{
		return new VersionInformationResponse();
	}

	public VersionCategoryType createVersionCategoryType() 
	{
		return new VersionCategoryType();
	}

	/**
	 * Request classes such as RegisterDeviceRequestV1 and RenameFileRequestV1 declare a root
	 * element name, so instances returned here can be marshalled as whole documents.
	 */
	public ActivateDeviceRequestV1 createActivateDeviceRequestV1() 
	{
		return new ActivateDeviceRequestV1();
	}
	
    public LoginRequestV1 createLoginRequestV1() 
    {
        return new LoginRequestV1();
    }

    public RegisterDeviceRequestV1 createRegisterDeviceRequestV1() 
    {
        return new RegisterDeviceRequestV1();
    }

    public ShareFolderAcknowledgementRequestV1 createShareFolderAcknowledgementRequestV1() 
    {
        return new ShareFolderAcknowledgementRequestV1();
    }

    public MoveFileRequestV1 createMoveFileRequestV1() 
    {
        return new MoveFileRequestV1();
    }
    
    public DeactivateDeviceRequestV1 createDeactivateDeviceRequestV1() 
    {
        return new DeactivateDeviceRequestV1();
    }

    public CreateFolderRequestV1 createCreateFolderRequestV1() 
    {
        return new CreateFolderRequestV1();
    }

    public RenameFileRequestV1 createRenameFileRequestV1() 
    {
        return new RenameFileRequestV1();
    }

    public LoginRequestV2 createLoginRequestV2() 
    {
        return new LoginRequestV2();
    }

    /**
     * Response declares no constructor, so the default one used here leaves status at 0 and the
     * message and payload null until they are set.
     */
    public Response createResponse() 
    {
        return new Response();
    }

    public RegenerateDevicePINRequestV1 createRegenerateDevicePINRequestV1() 
    {
        return new RegenerateDevicePINRequestV1();
    }

    public ShareFileAcknowledgementRequestV1 createShareFileAcknowledgementRequestV1() 
    {
        return new ShareFileAcknowledgementRequestV1();
    }

    public DeviceStatusRequestV1 createDeviceStatusRequestV1() 
    {
        return new DeviceStatusRequestV1();
    }

    public DeleteFolderRequestV1 createDeleteFolderRequestV1() 
    {
        return new DeleteFolderRequestV1();
    }

    public LogoutRequestV1 createLogoutRequestV1() 
    {
        return new LogoutRequestV1();
    }

    public DeviceUpdateRequestV1 createDeviceUpdateRequestV1() 
    {
        return new DeviceUpdateRequestV1();
    }

    public RenameFolderRequestV1 createRenameFolderRequestV1() 
    {
        return new RenameFolderRequestV1();
    }

    public RemoteSnapshotRequestV1 createRemoteSnapshotRequestV1() 
    {
        return new RemoteSnapshotRequestV1();
    }

    public MoveFolderRequestV1 createMoveFolderRequestV1() 
    {
        return new MoveFolderRequestV1();
    }

    public UploadStubRequestV1 createUploadStubRequestV1() 
    {
        return new UploadStubRequestV1();
    }

    public NotificationRequestV1 createNotificationRequestV1() 
    {
        return new NotificationRequestV1();
    }
    
    public DownloadRequestV1 createDownloadRequestV1() 
    {
        return new DownloadRequestV1();
    }

    public SubmitDevicePINRequestV1 createSubmitDevicePINRequestV1() 
    {
        return new SubmitDevicePINRequestV1();
    }

    public DeleteFileRequestV1 createDeleteFileRequestV1() 
    {
        return new DeleteFileRequestV1();
    }

    /**
     * Both snapshot versions extend AbstractResponse and can sit in Response.responseData; they
     * differ only by the OfflineAccess element that V2 adds.
     */
    public RemoteSnapshotResponseV1 createRemoteSnapshotResponseV1() 
    {
        return new RemoteSnapshotResponseV1();
    }

    public RemoteSnapshotResponseV2 createRemoteSnapshotResponseV2() 
    {
        return new RemoteSnapshotResponseV2();
    }

    public NotificationResponseV1 createNotificationResponseV1() 
    {
        return new NotificationResponseV1();
    }

    public AddShareFolderInviteV1 createAddShareFolderInviteV1() 
    {
        return new AddShareFolderInviteV1();
    }

    public SubmitDevicePINResponseV1 createSubmitDevicePINResponseV1() 
    {
        return new SubmitDevicePINResponseV1();
    }

    public DeviceStatusResponseV1 createDeviceStatusResponseV1() 
    {
        return new DeviceStatusResponseV1();
    }

    public ShareFileRequestTypeV1 createShareFileRequestTypeV1() 
    {
        return new ShareFileRequestTypeV1();
    }

    public CreateFolderResponseV1 createCreateFolderResponseV1() 
    {
        return new CreateFolderResponseV1();
    }

    public ShareFolderRequestTypeV1 createShareFolderRequestTypeV1() 
    {
        return new ShareFolderRequestTypeV1();
    }

    public RegisterDeviceResponseV1 createRegisterDeviceResponseV1() 
    {
        return new RegisterDeviceResponseV1();
    }

    public NotificationResponseV2 createNotificationResponseV2() 
    {
        return new NotificationResponseV2();
    }

    public FolderTypeV1 createFolderTypeV1() 
    {
        return new FolderTypeV1();
    }

    public FileUpdatedV1 createFileUpdatedV1() 
    {
        return new FileUpdatedV1();
    }

    public LoginSettingsResponseV1 createLoginSettingsResponseV1() 
    {
        return new LoginSettingsResponseV1();
    }

    public RoleTypeV1 createRoleTypeV1() 
    {
        return new RoleTypeV1();
    }

    public AddShareFileInviteV1 createAddShareFileInviteV1() 
    {
        return new AddShareFileInviteV1();
    }

    public CreateFolderV1 createCreateFolderV1() 
    {
        return new CreateFolderV1();
    }

    public DownloadFileV1 createDownloadFileV1() 
    {
        return new DownloadFileV1();
    }

    public DeleteFolderV1 createDeleteFolderV1() 
    {
        return new DeleteFolderV1();
    }

    public DeviceStatusChangedV1 createDeviceStatusChangedV1() 
    {
        return new DeviceStatusChangedV1();
    }

    /**
     * RemoveShareFileInviteV1, RemoveShareFolderInviteV1, RenameFileV1 and RenameFolderV1 extend
     * AbstractNotification; listing them here is what lets a context built from this factory
     * recognize them where the base type is expected.
     */
    public RemoveShareFolderInviteV1 createRemoveShareFolderInviteV1() 
    {
        return new RemoveShareFolderInviteV1();
    }

    public UnlockFileV1 createUnlockFileV1() 
    {
        return new UnlockFileV1();
    }

    public LockFileV1 createLockFileV1() 
    {
        return new LockFileV1();
    }

    public FolderUpdatedV1 createFolderUpdatedV1() 
    {
        return new FolderUpdatedV1();
    }

    public MoveFolderV1 createMoveFolderV1() 
    {
        return new MoveFolderV1();
    }

    public DeleteFileV1 createDeleteFileV1() 
    {
        return new DeleteFileV1();
    }

    public RenameFileV1 createRenameFileV1() 
    {
        return new RenameFileV1();
    }

    public DeactivateDeviceResponseV1 createDeactivateDeviceResponseV1() 
    {
        return new DeactivateDeviceResponseV1();
    }

    public RenameFolderV1 createRenameFolderV1() 
    {
        return new RenameFolderV1();
    }

    public DiskQuotaV1 createDiskQuotaV1() 
    {
        return new DiskQuotaV1();
    }

    public UploadStubResponseV1 createUploadStubResponseV1() 
    {
        return new UploadStubResponseV1();
    }

    public SettingsResponseV1 createSettingsResponseV1() 
    {
        return new SettingsResponseV1();
    }
    
    public RemoveShareFileInviteV1 createRemoveShareFileInviteV1() 
    {
        return new RemoveShareFileInviteV1();
    }

    /**
     * OfflineAccessV1 holds only primitive settings, so the instance returned here starts with
     * every flag false and both minute limits at 0.
     */
    public OfflineAccessV1 createOfflineAccessV1() 
    {
        return new OfflineAccessV1();
    }
    
    public MoveFileV1 createMoveFileV1() 
    {
        return new MoveFileV1();
    }

    public FileTypeV1 createFileTypeV1() 
    {
        return new FileTypeV1();
    }

    
    public MoveFileResponseV1 createMoveFileResponseV1() 
    {
        return new MoveFileResponseV1();
    }

    /**
     * VersionCategories is created without an outer instance, so it is a static nested class; the
     * method name joins the outer and inner class names to stay unique within the factory.
     */
    public VersionInformationResponse.VersionCategories createVersionInformationResponseVersionCategories() 
	{
		return new VersionInformationResponse.VersionCategories();
	}

	/**
	 * SupportedVersions follows the same pattern, nested inside VersionCategoryType, and likewise
	 * returns a plain new instance.
	 */
	public VersionCategoryType.SupportedVersions createVersionCategoryTypeSupportedVersions() 
	{
		return new VersionCategoryType.SupportedVersions();
	}

}
