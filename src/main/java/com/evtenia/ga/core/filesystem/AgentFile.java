package com.evtenia.ga.core.filesystem;

import com.evtenia.agent.common.messages.AbstractReplyMessage;
import com.evtenia.agent.common.messages.AbstractRequestMessage;
import com.evtenia.agent.common.messages.CreateNewFileRequest;
import com.evtenia.agent.common.messages.DeleteFileRequest;
import com.evtenia.agent.common.messages.FileProperties;
import com.evtenia.agent.common.messages.FilePropertiesReply;
import com.evtenia.agent.common.messages.FilePropertiesRequest;
import com.evtenia.agent.common.messages.ListDirsRequest;
import com.evtenia.agent.common.messages.ListFilesReply;
import com.evtenia.agent.common.messages.ListFilesRequest;
import com.evtenia.agent.common.messages.MakeDirectoryRequest;
import com.evtenia.agent.common.messages.MoveFileRequest;
import com.evtenia.agent.common.messages.SetLastModifiedRequest;
import com.evtenia.agent.common.version.ControlPipelineVersion;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.Synchronizer;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.BaseFileWrapper;
import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.file.TransferInfo;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.ServiceUtilities;
import com.evtenia.dpa.services.filesystem.ServiceTransferInfo;
import com.evtenia.ga.agent.server.AgentConnectionManager;
import com.evtenia.ga.agent.server.ConnectedAgent;
import com.evtenia.ga.agent.transfer.AgentTransferManager;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.project.WorkflowTransferInfo;
import com.evtenia.ga.data.agent.AgentVO;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AgentFile implements BaseFile {

	protected static final String SEPARATOR = "/";
	
	protected static final char SEPARATOR_CHAR = '/';

	/**
	 * parseAgentURL skips this many leading characters without checking them, so the agent name
	 * starts right after it. getParentFile returns null when the computed parent URL equals this
	 * value.
	 */
	public static final String ROOT_PARENT_URL = "agent://";
		
	/**
	 * Looked up by name at construction. Its id routes every request and stream, and its domain id
	 * is reused when building a parent or comparing files.
	 */
	protected AgentVO agent = null;
	
	/**
	 * Full URL, either as given or built from the parent. It is returned unchanged as the path,
	 * absolute path, canonical path and string form.
	 */
	private String agentURL = null;
	
	/**
	 * Path on the agent, starting with '/', sent in each request. It is "/" when the URL names
	 * only the agent.
	 */
	private String agentPath = null;

	/**
	 * Text after the last '/' of agentPath. It is empty for the agent root and for any URL ending
	 * in '/'.
	 */
	private String filename = null;

	private BaseFile baseDir = null;

    /**
     * When set, the stream methods clone it instead of building a new WorkflowTransferInfo.
     */
    private TransferInfo transferInfo = null;

    /**
     * Cached agent-side metadata. Null means the next query sends a FilePropertiesRequest.
     */
    private FileProperties properties = null;

    public AgentFile(int domainId,String url) throws com.evtenia.commons.file.FileSystemException {
		super();

		agentURL = url;

		try {
			parseAgentURL(domainId);
		} catch (DAOException daoe) {
			// DAOException comes from the agent lookup in parseAgentURL and is rewrapped to fit
			// the BaseFile exception type.
			throw new com.evtenia.commons.file.FileSystemException(daoe.getMessage(),daoe);
		}
	}

	public AgentFile(AgentFile parent,String child) throws com.evtenia.commons.file.FileSystemException {
		super();

		String sParent = parent.getPath();

		if (!sParent.endsWith(SEPARATOR)) {
			sParent += SEPARATOR;
		}

		agentURL = sParent + child;

		try {
			parseAgentURL(parent.getAgentDomainId());
		} catch (DAOException daoe) {
			throw new com.evtenia.commons.file.FileSystemException(daoe.getMessage(),daoe);
		}
	}

	/**
	 * Prefills the property cache with fp, as the listings do, so queries on the child need no
	 * request until something clears the cache.
	 */
	public AgentFile(AgentFile parent,String child,FileProperties fp) throws com.evtenia.commons.file.FileSystemException {
		super();

		String sParent = parent.getPath();

		properties = fp;

		if (!sParent.endsWith(SEPARATOR)) {
			sParent += SEPARATOR;
		}

		agentURL = sParent + child;

		try {
			parseAgentURL(parent.getAgentDomainId());
		} catch (DAOException daoe) {
			throw new com.evtenia.commons.file.FileSystemException(daoe.getMessage(),daoe);
		}
	}

	public AgentFile(int domainId,String uri,FileProperties fp) throws com.evtenia.commons.file.FileSystemException {
		super();

		properties = fp;
		agentURL = uri;

		try {
			parseAgentURL(domainId);
		} catch (DAOException daoe) {
			throw new com.evtenia.commons.file.FileSystemException(daoe.getMessage(),daoe);
		}
	}

	/**
	 * Overridable factory used by resolve, listFiles and listDirs, so a subclass gets its own type
	 * for every child it creates.
	 */
	protected AgentFile createChild(AgentFile parent,String child) throws com.evtenia.commons.file.FileSystemException {
		return new AgentFile(parent,child);
	}

	protected AgentFile createChild(AgentFile parent,String child,FileProperties fp) throws com.evtenia.commons.file.FileSystemException {
		return new AgentFile(parent,child,fp);
	}

	private void parseAgentURL(int domainId) throws DAOException {
		String jName = null;
		
		int pos = agentURL.indexOf(SEPARATOR,ROOT_PARENT_URL.length());
		if (pos<0) {
			jName = agentURL.substring(ROOT_PARENT_URL.length());
		} else {
			jName = agentURL.substring(ROOT_PARENT_URL.length(),pos);
		}

		agent = AgentAPI.findAgent(domainId, jName);
	
		// pos can never be 0 here, because the search started at 8. So this branch means the URL
		// held a path after the agent name.
		if (pos>0) {
			agentPath = agentURL.substring(pos);
			
			pos = agentPath.lastIndexOf('/');
			filename = agentPath.substring(pos+1);
		} else {
			agentPath = SEPARATOR;
			filename = "";
		}
	}
	
	/**
	 * Loads only on the first query or after a mutating call set properties to null.
	 */
	private FileProperties getProperties() throws com.evtenia.commons.file.FileSystemException {
		if (properties==null) {
			loadProperties();
		}
		
		return properties;
	}
	
	private void loadProperties() throws com.evtenia.commons.file.FileSystemException {
		try {
			FilePropertiesRequest request = new FilePropertiesRequest(agentPath);
			AbstractReplyMessage reply = AgentConnectionManager.getInstance().sendRequest(request,agent.getId());
			
			if (!reply.isSuccessful()) {
				// Status -43 becomes a not-found message naming the URL. Other failures carry the
				// agent's own message.
				if (reply.getStatus()==-43) {
					throw new com.evtenia.commons.file.FileSystemException("File not found: " + agentURL);
				} else {
					throw new com.evtenia.commons.file.FileSystemException(reply.getMessage());
				}
			}
			
			properties = ((FilePropertiesReply)reply).getFileProperties();
		} catch (com.evtenia.commons.file.FileSystemException fe) {
			throw fe;
		} catch (Throwable th) {
			throw new com.evtenia.commons.file.FileSystemException(th);
		}
	}

	@Override
	public boolean canRead() throws com.evtenia.commons.file.FileSystemException {
		return getProperties().isCanRead();
	}

	@Override
	public boolean canWrite() throws com.evtenia.commons.file.FileSystemException {
		return getProperties().isCanWrite();
	}

	@Override
	public void createNewFile() throws com.evtenia.commons.file.FileSystemException {
		CreateNewFileRequest request = new CreateNewFileRequest(agentPath);
		
		try {
			AbstractReplyMessage reply = AgentConnectionManager.getInstance().sendRequest(request,agent.getId());
			
			if (!reply.isSuccessful()) {
				if (reply.getStatus()==-42) {
					throw new com.evtenia.commons.file.FileSystemException("Permission Denied '" + agentURL + "'");
				} else {
					throw new com.evtenia.commons.file.FileSystemException(reply.getMessage());
				}
			}

			// The file has changed on the agent, so cached metadata is dropped.
			properties = null;
		} catch (IOException ioe) {
			throw new com.evtenia.commons.file.FileSystemException(ioe);
		}
	}
	
	@Override
	public boolean delete() throws com.evtenia.commons.file.FileSystemException {
		DeleteFileRequest request = new DeleteFileRequest(agentPath);
		
		try {
			AbstractReplyMessage reply = AgentConnectionManager.getInstance().sendRequest(request,agent.getId());
			
			if (!reply.isSuccessful()) {
				if (reply.getStatus()==-42) {
					throw new com.evtenia.commons.file.FileSystemException("Permission Denied '" + agentURL + "'");
				} else if (reply.getStatus()==-43) {
					throw new com.evtenia.commons.file.FileSystemException("File not found: " + agentURL);
				} else {
					throw new com.evtenia.commons.file.FileSystemException(reply.getMessage());
				}
			}

			properties = null;
			return true;
		} catch (IOException ioe) {
			throw new com.evtenia.commons.file.FileSystemException(ioe);
		}
	}

	@Override
	public boolean exists() throws com.evtenia.commons.file.FileSystemException {
		return getProperties().isExists();
	}

	@Override
	public String getAbsolutePath() {
		return agentURL;
	}

	@Override
	public BaseFile getBaseDir() {
		return baseDir;
	}

	@Override
	public String getCanonicalPath() throws com.evtenia.commons.file.FileSystemException {
		return agentURL;
	}

	/**
	 * Uses the locale from the current settings and the size from the property cache.
	 */
	public String getDisplaySize() throws com.evtenia.commons.file.FileSystemException {
		Locale l = DPASettings.getCurrentSettings().getLocale();
		
		return FileSizeFormatter.format(l,getSize(),false,true);
	}
	
	@Override
	public String getExtension() {
		String name = getName();
		
		int pos = name.lastIndexOf('.');
		// pos<1 treats names without a dot and names whose only dot is first, such as ".profile",
		// as having no extension.
		if (pos<1) {
			return "";
		}
		
		return name.substring(pos+1);
	}

	@Override
	public InputStream getInputStream() throws IOException {
		InputStreamOptions opt = new InputStreamOptions();

		return getInputStream(opt);
	}
	
	@Override
	public InputStream getInputStream(InputStreamOptions options) throws IOException {
		AgentInputStream ais = null;
		
		ais = new AgentInputStream(65516);

		TransferInfo  ti = null;
		
		// With no stored transfer info, a fresh WorkflowTransferInfo is built and marked inbound,
		// because data flows from the agent.
		if (transferInfo==null) {
			WorkflowTransferInfo wti = new WorkflowTransferInfo(this,ServiceUtilities.getServiceLabel(64),null,agent.getName());
			wti.setOutbound(false);
			ti = wti;
		} else {
			// The setters below act on the copy, not on the stored transferInfo. Any transfer info
			// that is not a WorkflowTransferInfo is handled as a ServiceTransferInfo.
			ti = transferInfo.clone();
			
			if (ti instanceof WorkflowTransferInfo) {
				WorkflowTransferInfo wti = (WorkflowTransferInfo)ti; 

				wti.setProtocol(ServiceUtilities.getServiceLabel(64));
				wti.setResourceName(agent.getName());
			} else {
				ServiceTransferInfo sti = (ServiceTransferInfo)ti;
				
				sti.setDestinationProtocol(ServiceUtilities.getServiceLabel(64));
			}

			ti.setOutbound(false);
		}
		
		long fileSize = -1;
		
		// The size is fetched before the transfer is registered. If it fails, the pipe is closed
		// and the error is wrapped, because this method may only throw IOException.
		try {
			fileSize = getSize();
		} catch (com.evtenia.commons.file.FileSystemException fe) {
			ais.close();
			
			throw new IOException(fe);
		}
		
		// Registers the transfer that fills ais with this file's data from the agent. fileSize
		// goes along with it.
		AgentTransferManager.getInstance().addUploadFromAgentRequest(agent.getId(),agentPath,filename,ais,fileSize,options);

		return new com.evtenia.commons.bandwidth.BandwidthThrottleInputStream(ais,this,options.isThrottled(),ti);
	}

	@Override
	public String getLastModifiedDate() throws com.evtenia.commons.file.FileSystemException {
		// A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe,
		// across threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",Locale.US);
		
		return sdf.format(getLastModifiedMillis());
	}

	@Override
	public long getLastModifiedMillis() throws com.evtenia.commons.file.FileSystemException {
		return getProperties().getLastModified();
	}

	@Override
	public String getName() {
		return filename;
	}

	@Override
	public String getNameWithoutExtension() throws com.evtenia.commons.file.FileSystemException {
		// Directories return an empty string. Files lose only the text from the last dot, so
		// "a.tar.gz" gives "a.tar".
		if (!isDirectory()) {
			String name = getName();
			
			int pos = name.lastIndexOf(".");
			if (pos>0) {
				return name.substring(0,pos);
			} else {
				return name;
			}
		}
		
		return "";
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		OutputStreamOptions opt = new OutputStreamOptions();
		
		return getOutputStream(opt);
	}
	
	@Override
	public OutputStream getOutputStream(OutputStreamOptions options) throws IOException {
		// The Synchronizer lets AgentOutputStream.close wait until the transfer side marks it
		// done.
		AgentOutputStream aos = new AgentOutputStream(new Synchronizer());
		
		TransferInfo  ti = null;
		
		if (transferInfo==null) {
			// Built the same way as in getInputStream, but marked outbound, because data flows to
			// the agent.
			WorkflowTransferInfo wti = new WorkflowTransferInfo(this,ServiceUtilities.getServiceLabel(64),null,agent.getName());
			wti.setOutbound(true);
			ti = wti;
		} else {
			ti = transferInfo.clone();
			
			if (ti instanceof WorkflowTransferInfo) {
				WorkflowTransferInfo wti = (WorkflowTransferInfo)ti; 

				wti.setProtocol(ServiceUtilities.getServiceLabel(64));
				wti.setResourceName(agent.getName());
			} else {
				ServiceTransferInfo sti = (ServiceTransferInfo)ti;
				
				sti.setDestinationProtocol(ServiceUtilities.getServiceLabel(64));
			}

			ti.setOutbound(true);
		}

		// Registers the transfer that sends what is written into aos to agentPath on the agent.
		AgentTransferManager.getInstance().addDownloadToAgentRequest(agent.getId(),agentPath,filename,aos,options);

		// The cache is cleared as soon as the stream is created, before any data is written.
		properties = null;
		
		return new com.evtenia.commons.bandwidth.BandwidthThrottleOutputStream(aos,this,options.isThrottled(),ti);
	}

	@Override
	public BaseFile getParentFile() throws com.evtenia.commons.file.FileSystemException {
		String s = agentURL;
		
		s = s.replace('\\', '/');

		if (s.endsWith(SEPARATOR)) {
			s = s.substring(0,s.length()-1);
		}

		int pos = s.lastIndexOf('/');

		String parentURL = s.substring(0,pos+1);
		
		if (ROOT_PARENT_URL.equals(parentURL)) {
			return null;
		} else {
			return new AgentFile(agent.getDomain().getId(),parentURL);
		}
	}

	@Override
	public BaseFile resolve(String child) throws com.evtenia.commons.file.FileSystemException {
		// Backslashes become '/' and empty segments are skipped, so "a\\b", "/a/b" and "a//b/" all
		// resolve two levels down. "." and ".." are kept as literal names.
		String s = child;
		
		s = child.replace('\\', '/');

		AgentFile af = this;
		
		String sc[] = s.split(SEPARATOR);
		
		for (String c : sc) {
			if (!StringUtilities.isEmpty(c)) {
				af = createChild(af,c);
			}
		}
		
		return af;
	}

	@Override
	public String getPath() {
		return agentURL;
	}

	@Override
	public String getSeparator() {
		return SEPARATOR;
	}

	@Override
	public char getSeparatorChar() {
		return SEPARATOR_CHAR;
	}

	@Override
	public long getSize() throws com.evtenia.commons.file.FileSystemException {
		return getProperties().getSize();
	}

	@Override
	public TransferInfo getTransferInfo() {
		return transferInfo;
	}

	@Override
	public boolean isAmazonS3File() {
		return false;
	}

	@Override
	public boolean isDirectory() throws com.evtenia.commons.file.FileSystemException {
		return getProperties().isDirectory();
	}

	@Override
	public boolean isExists() throws com.evtenia.commons.file.FileSystemException {
		return exists();
	}

	@Override
	public boolean isFTPFile() {
		return false;
	}

	@Override
	public boolean isFile() throws com.evtenia.commons.file.FileSystemException {
		return !getProperties().isDirectory();
	}

	@Override
	public boolean isGoDriveFile() {
		return false;
	}

	@Override
	public boolean isHidden() throws com.evtenia.commons.file.FileSystemException {
		return false;
	}

	@Override
	public boolean isLocalFile() {
		return false;
	}

	@Override
	public boolean isSFTPFile() {
		return false;
	}

	@Override
	public boolean isSMBNetworkFile() {
		return false;
	}

	@Override
	public boolean isWebDAVFile() {
		return false;
	}

	@Override
	public boolean isAgentFile() {
		return true;
	}

	@Override
	public boolean isNativeNetworkFile() {
		return false;
	}

	@Override
	public boolean isJnqNetworkFile() {
		return false;
	}

	@Override
	public boolean isAzureFile() {
		return false;
	}

	@Override
	public long length() throws com.evtenia.commons.file.FileSystemException {
		return getSize();
	}

	@Override
	public BaseFile[] listFiles() throws com.evtenia.commons.file.FileSystemException {
		try {
			// Each entry of the reply becomes a child built with its FileProperties, so the
			// children's queries need no further request.
			ListFilesRequest request = new ListFilesRequest(agentPath);
			AbstractReplyMessage reply = AgentConnectionManager.getInstance().sendRequest(request,agent.getId());
		
			if (!reply.isSuccessful()) {
				if (reply.getStatus()==-43) {
					throw new com.evtenia.commons.file.FileSystemException("Directory not found: " + agentURL);
				} else {
					throw new com.evtenia.commons.file.FileSystemException(reply.getMessage());
				}
			}
			
			Map<String,FileProperties> files = ((ListFilesReply)reply).getFilePropertiesMap();
		
			BaseFile baseFiles[] = new BaseFile[files.size()];
			
			Iterator<String> itr = files.keySet().iterator();
			
			int index = 0;
			
			String path = null;
			
			FileProperties fp = null;
			
			while(itr.hasNext()) {
				path = itr.next();

				fp = files.get(path);
				
				// Keys are paths, so only the text after the last '/' is used as the child name.
				String name = path.substring(path.lastIndexOf('/')+1);
				
				baseFiles[index++] = createChild(this,name,fp);
			}
			
			return baseFiles;
		} catch (IOException ioe) {
			throw new com.evtenia.commons.file.FileSystemException(ioe.getMessage(), ioe);
		}
	}

	@Override
	public BaseFile[] listDirs() throws com.evtenia.commons.file.FileSystemException {
		try {
			// Checked first, because the connected agent's protocol version is read next to choose
			// the request type.
			if (!AgentConnectionManager.getInstance().isAgentConnected(agent.getId())) {
				throw new com.evtenia.commons.file.FileSystemException("Agent " + agent.getId() + " is not connected");
			}
			
			ConnectedAgent ca = AgentConnectionManager.getInstance().getConnectedAgent(agent.getId());
			
			// agents older than control pipeline version 8 only understand a full file listing
			AbstractRequestMessage request = null;
			if (ca.getProtocolVersion().getControlPipelineVersion().getVersion() < ControlPipelineVersion.VERSION_8.getVersion()) {
				request = new ListFilesRequest(agentPath);
			} else {
				request = new ListDirsRequest(agentPath);
			}

			AbstractReplyMessage reply = AgentConnectionManager.getInstance().sendRequest(request,agent.getId());
		
			if (!reply.isSuccessful()) {
				if (reply.getStatus()==-43) {
					throw new com.evtenia.commons.file.FileSystemException("Directory not found: " + agentURL);
				} else {
					throw new com.evtenia.commons.file.FileSystemException(reply.getMessage());
				}
			}
			
			// Both request types are answered with a ListFilesReply.
			Map<String,FileProperties> files = ((ListFilesReply)reply).getFilePropertiesMap();
		
			List<BaseFile> baseFiles = new ArrayList<BaseFile>();
			
			Iterator<String> itr = files.keySet().iterator();
			
			AgentFile af = null;
			
			FileProperties fp = null;
			
			String path = null;
			
			while(itr.hasNext()) {
				path = itr.next();

				fp = files.get(path);
				
				String name = path.substring(path.lastIndexOf('/')+1);
				
				af = createChild(this,name,fp);
				
				// isDirectory reads the prefilled fp, so the filter costs no extra request when
				// the reply supplied properties.
				if (af.isDirectory()) {
					baseFiles.add(af);
				}
			}
			
			return baseFiles.toArray(new BaseFile[baseFiles.size()]);
		} catch (IOException ioe) {
			throw new com.evtenia.commons.file.FileSystemException(ioe.getMessage(), ioe);
		}
	}

	@Override
	public boolean mkdir() throws com.evtenia.commons.file.FileSystemException {
		// Sends the same MakeDirectoryRequest as mkdirs.
		return mkdirs();
	}

	@Override
	public boolean mkdirs() throws com.evtenia.commons.file.FileSystemException {
		MakeDirectoryRequest request = new MakeDirectoryRequest(agentPath);
		
		try {
			AbstractReplyMessage reply = AgentConnectionManager.getInstance().sendRequest(request,agent.getId());
			
			if (!reply.isSuccessful()) {
				if (reply.getStatus()==-42) {
					throw new com.evtenia.commons.file.FileSystemException("Permission Denied '" + agentURL + "'");
				} else {
					throw new com.evtenia.commons.file.FileSystemException(reply.getMessage());
				}
			}
			
			properties = null;
			
			return true;
		} catch (IOException ioe) {
			throw new com.evtenia.commons.file.FileSystemException(ioe);
		}
	}

	@Override
	public boolean renameTo(BaseFile dest) throws com.evtenia.commons.file.FileSystemException {
		// Only agent files can be targets. Any other BaseFile returns false without sending a
		// request.
		if (dest instanceof AgentFile) {
			try {
				// The move is sent to this file's agent with only the destination's agent path.
				// The destination's agent id is not compared.
				MoveFileRequest request = new MoveFileRequest(agentPath,((AgentFile)dest).getAgentPath());
				
				AbstractReplyMessage reply = AgentConnectionManager.getInstance().sendRequest(request,agent.getId());
				
				if (!reply.isSuccessful()) {
					if (reply.getStatus()==-42) {
						throw new com.evtenia.commons.file.FileSystemException("Permission Denied '" + agentURL + "'");
					} else if (reply.getStatus()==-43) {
						throw new com.evtenia.commons.file.FileSystemException("File not found: " + agentURL);
					} else {
						throw new com.evtenia.commons.file.FileSystemException(reply.getMessage());
					}
				}

				properties = null;
				((AgentFile)dest).properties = null;

				return true;
			} catch (IOException ioe) {
				throw new com.evtenia.commons.file.FileSystemException(ioe);
			}
		} else {
			return false;
		}
	}

	@Override
	public void setBaseDir(BaseFile baseDir) {
		this.baseDir = baseDir;
	}

	@Override
	public boolean setLastModified(long millis) throws com.evtenia.commons.file.FileSystemException {
		SetLastModifiedRequest request = new SetLastModifiedRequest(agentPath,millis);
		
		try {
			AbstractReplyMessage reply = AgentConnectionManager.getInstance().sendRequest(request,agent.getId());
			
			if (!reply.isSuccessful()) {
				if (reply.getStatus()==-42) {
					throw new com.evtenia.commons.file.FileSystemException("Permission Denied '" + agentURL + "'");
				} else if (reply.getStatus()==-43) {
					throw new com.evtenia.commons.file.FileSystemException("File not found: " + agentURL);
				} else {
					throw new com.evtenia.commons.file.FileSystemException(reply.getMessage());
				}
			}
			
			properties = null;

			return true;
		} catch (IOException ioe) {
			throw new com.evtenia.commons.file.FileSystemException(ioe);
		}
	}

	@Override
	public void setTransferInfo(TransferInfo ti) {
		transferInfo = ti;
	}

	@Override
	public boolean trySharedLock() throws com.evtenia.commons.file.FileSystemException {
		return false;
	}

	@Override
	public boolean isSOAPFile() {
		return false;
	}

	public String getAgentPath() {
		return agentPath;
	}

	public int getAgentId() {
		return agent.getId();
	}

	public String getAgentName() {
		return agent.getName();
	}

	public int getAgentDomainId() {
		return agent.getDomain().getId();
	}

	@Override
	public String toString() {
		return agentURL;
	}

	@Override
	public int hashCode() {
		// Combines the agent id with the lower-cased path, matching the case-insensitive
		// comparison in equals.
		return (String.valueOf(agent.getId())+agentPath.toLowerCase()).hashCode();
	}

	@Override
	public boolean equals(Object oth) {
		if (oth==null) {
			return false;
		} else if (oth instanceof BaseFileWrapper) {
			// Wrappers are unwrapped, so a wrapped agent file compares by its inner file.
			return equals(((BaseFileWrapper)oth).getWrappedFile());
		} else if (oth instanceof BaseFile && ((BaseFile)oth).isAgentFile()) {
			// The cast relies on isAgentFile returning true only for AgentFile instances.
			AgentFile afOth = (AgentFile)oth;
			
			if (agent.getId()!=afOth.agent.getId()) {
				return false;
			}

			// Paths compare without regard to case, so "/Data/A.txt" equals "/data/a.txt" on the
			// same agent.
			return (agentPath.toLowerCase().equals(afOth.agentPath.toLowerCase()));
	    }
		
		return false;
	}
}
