/*
 * Transfer record for service modules that adds the web user's name, a module number and an
 * optional destination protocol to the base TransferInfo. The public constructors look the user
 * name up in WebUserProfileCache by user id, while clone goes through the private constructor to
 * reuse the stored name without a lookup.
 */
package com.evtenia.dpa.services.filesystem;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.commons.file.TransferInfo;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.services.ServiceUtilities;
import com.evtenia.ga.core.webusers.WebUserProfileCache;

public class ServiceTransferInfo extends TransferInfo {

	private static final long serialVersionUID = 3938520186037750587L;
	
	private String webUserName = null;
	private int module = 0;
	private String destinationProtocol = null;

	public ServiceTransferInfo(String fileName,int module,int userId) {
		super(fileName);
		this.webUserName = WebUserProfileCache.getInstance().getProfile(userId).getUserName();
		this.module = module;
	}
	
	public ServiceTransferInfo(BaseFile file,int module,int userId) {
		super(file);
		this.webUserName = WebUserProfileCache.getInstance().getProfile(userId).getUserName();
		this.module = module;

	}
	
	public ServiceTransferInfo(String fileName,long fileSize,
							   int module,int userId) {
		super(fileName,fileSize);
		this.webUserName = WebUserProfileCache.getInstance().getProfile(userId).getUserName();
		this.module = module;

	}

	/**
	 * Takes the user name directly; within this class only clone calls it.
	 */
	private ServiceTransferInfo(String fileName,long fileSize,
								int module,String webUserName) {
		super(fileName,fileSize);
		this.webUserName = webUserName;
		this.module = module;
	}
	
	public void setDestinationProtocol(String protocol) {
		destinationProtocol = protocol;
	}
	
	public void setWebUserName(String webUserName) {
		this.webUserName = webUserName;
	}
	
	public String getWebUserName() {
		return webUserName;
	}
	
	public TransferType getType() {
		return TransferType.SERVICE;
	}
	
	/**
	 * Appends the upper-cased protocol after '<>', so protocol 'sftp' gives the service label
	 * followed by '<>SFTP'; with no protocol set, the plain label is returned.
	 */
	public String getModuleLabel() {
		String label = ServiceUtilities.getServiceLabel(module);
		if (destinationProtocol!=null) {
			label += "<>"+destinationProtocol.toUpperCase();
		}
		return label;
	}
	
	public int getModule() {
		return module;
	}
	
	public void setModule(int module) {
		this.module = module;
	}

	/**
	 * Formats the base file size with the current settings' locale.
	 */
	public String getDisplayFileSize() {
		return FileSizeFormatter.format(DPASettings.getCurrentSettings().getLocale(), 
		getFileSize(), false,true);		
	}
	
	/**
	 * The copy carries file name, size, module, user name and the outbound flag.
	 */
	public TransferInfo clone() {
		TransferInfo info = new ServiceTransferInfo(this.getFileName(),
				this.getFileSize(),module,webUserName);
		info.setOutbound(isOutbound());
		
		return info;		
	}
}
