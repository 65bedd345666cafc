/*
 * Builds snapshots of the files in a monitored folder, saves them as XML and reads them back. A
 * snapshot comes either from a local or network folder (BaseFile) or from a remote server reached
 * through FTPInterface. In both cases a recursive walk collects the matching files into
 * MonitorFile entries, which are then sorted. Saving and loading take a non-blocking file lock, so
 * a file in use surfaces as FileLockedException. createSnapshot is the entry point: it either asks
 * a connected agent to validate the monitor, does nothing, or builds the snapshot locally and
 * saves it when the definition asks for that.
 */
package com.evtenia.ga.core.monitors.runtime;

import com.evtenia.agent.common.messages.AbstractRequestMessage;
import com.evtenia.agent.common.messages.MonitorValidationReply;
import com.evtenia.agent.common.messages.MonitorValidationRequest;
import com.evtenia.agent.common.messages.MonitorValidationRequestV2;
import com.evtenia.agent.common.version.AgentProtocolVersion;
import com.evtenia.agent.common.version.ControlPipelineVersion;
import com.evtenia.commons.Filter;
import com.evtenia.commons.RegexFilter;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.WildcardFilter;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.commons.xmlbeans.XMLBeanDecoder;
import com.evtenia.commons.xmlbeans.XMLBeanEncoder;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.filesystem.SMBNetworkFile;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.agent.server.AgentConnectionManager;
import com.evtenia.ga.agent.server.ConnectedAgent;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.monitors.CallProjectAction;
import com.evtenia.ga.core.monitors.FTPMonitorDefinition;
import com.evtenia.ga.core.monitors.FileMonitorDefinition;
import com.evtenia.ga.core.monitors.MonitorDefinition;
import com.evtenia.ga.core.monitors.MonitorType;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.core.resource.ResourceWorker;
import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.projects.FileLockedException;
import com.evtenia.ga.projects.resources.AbstractFTPResource;
import com.evtenia.ga.projects.resources.ResourceURL;
import com.evtenia.ga.projects.tasks.ftp.FTPInterface;
import com.evtenia.ga.projects.tasks.ftp.FTPInterfaceException;
import com.evtenia.ga.projects.tasks.ftp.FTPUtilities;
import com.evtenia.ga.projects.tasks.ftp.RemoteFile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.InputSource;

public class MonitorUtilities {
    /**
     * Maps class names from an older package to the current classes, so that snapshot XML written
     * under those names still decodes. Only loadLastImage uses it.
     */
    public final static Map<String, String> DECODE_ALIAS_MAP = new HashMap<String, String>();
	
    static {
		DECODE_ALIAS_MAP.put("com.evtenia.dpa.monitors.FTPMonitorDefinition",FTPMonitorDefinition.class.getName());
		DECODE_ALIAS_MAP.put("com.evtenia.dpa.monitors.FileMonitorDefinition",FileMonitorDefinition.class.getName());
		DECODE_ALIAS_MAP.put("com.evtenia.dpa.monitors.CallProjectAction",CallProjectAction.class.getName());
		DECODE_ALIAS_MAP.put("com.evtenia.dpa.monitors.runtime.MonitorSnapshot",MonitorSnapshot.class.getName());
	}
    
	/**
	 * Picks the filter: a non-empty pattern is a regex when the pattern type is exactly "regex",
	 * and a wildcard for any other type, null included. An empty pattern gives a null filter,
	 * which accepts every name.
	 */
	public static MonitorSnapshot getCurrentFTPImage(FTPInterface ftpi,FTPMonitorDefinition mon) throws FTPInterfaceException{
		Filter filter = null;
		
		if(!StringUtilities.isEmpty(mon.getFileNamePattern())){
			if("regex".equals(mon.getPatternType()))
				filter = new RegexFilter(mon.getFileNamePattern(),false);
			else
				filter = new WildcardFilter(mon.getFileNamePattern(),false);
		}
		
		MonitorSnapshot snapshot = new MonitorSnapshot();
		// The walk changes the FTP working directory on every folder it visits, so afterwards the
		// session is left in the last folder listed.
		List images = getFTPImage(ftpi,new RemoteFile(mon.getFolder(),true),mon.isRecursive(),filter);
		// Sorts by the natural ordering of the list elements, so that element type must be
		// comparable or the sort fails.
		Collections.sort(images);
		snapshot.setFiles(images);
		return snapshot;
	}
	
	private static List<MonitorFile> getFTPImage(FTPInterface ftpi,RemoteFile folder,boolean recursive,Filter filter) throws FTPInterfaceException{
		List mlist = new ArrayList(0);
		// The listing is relative to the working directory, so the directory must be set before
		// list().
		ftpi.setWorkingDirectory(folder);
		List flist = ftpi.list();
		
		if(flist!=null){
			RemoteFile file;
			MonitorFile mf;

			for(Iterator i=flist.iterator();i.hasNext();){
				file = (RemoteFile) i.next();
				// Subfolders are visited only when recursive is set. The parent's listing is
				// already held in flist, so changing directory inside the recursive call does not
				// disturb the rest of this loop. The filter is tested against file names only and
				// never against directories.
				if(file.isDirectory() && recursive)
					mlist.addAll(getFTPImage(ftpi,file,recursive,filter));
				else if(file.isFile())
					if(accept(file.getName(),filter)){			
						mf=new MonitorFile();
						mf.setSize(file.getSize());
						mf.setLastModified(file.getLastModified());
						mf.setPath(file.getPath());
						mlist.add(mf);
					}
			}
		}
		
		return mlist;
	}
	
	public static MonitorSnapshot getCurrentImage(int domainId,String folder,boolean recursive,String pattern,String patternType) throws FileSystemException,MonitorException{
		Filter filter = null;
		
		if(!StringUtilities.isEmpty(pattern)){
			if("regex".equals(patternType))
				filter = new RegexFilter(pattern,false);
			else
				filter = new WildcardFilter(pattern,false);
		}
		
		// The local path produces V3 snapshot and file types, while the FTP path produces plain
		// MonitorSnapshot.
		MonitorSnapshotV3 snapshot = new MonitorSnapshotV3();
		
		BaseFile sf = FileSystemUtilities.resolveLocalOrNetworkFile(domainId,folder);
		
		// A missing root folder is reported as FolderNotFoundException. The FTP path has no
		// matching check.
		if(!sf.exists())
			throw new FolderNotFoundException("Folder does not exist '"+sf+"'");
		
		List images = getFolderImage(sf,recursive,filter);		
		Collections.sort(images);
		snapshot.setFiles(images);
		
		return snapshot;
	}
	
	private static List<MonitorFile> getFolderImage(BaseFile folder,boolean recursive,Filter filter) throws FileSystemException,MonitorException{
		List mlist = new ArrayList(0);
		BaseFile []l = folder.listFiles();		
		MonitorFileV3 mf;
		
		if(l!=null){
			BaseFile file;
			
			for(int i=0;i<l.length;i++){
				file = l[i];
				
				try{				
					// A hidden entry is skipped together with everything beneath it.
					if ( false == file.isHidden()) {
						if(file.isDirectory() && recursive && file.exists())
							mlist.addAll(getFolderImage(file,recursive,filter));
						else if(file.isFile()){
							if(accept(file.getName(),filter)){			
								mf=new MonitorFileV3();
								mf.setSize(file.length());
								mf.setLastModified(file.getLastModifiedMillis());
								
								// For SMB files the resource URL is stored as the path and the
								// legacy SMB path as oldPath. For any other file both fields hold
								// the same path.
								if(file instanceof SMBNetworkFile){
									mf.setPath(((SMBNetworkFile)file).getResourceUrl());
									mf.setOldPath(((SMBNetworkFile)file).getLegacySMBPath());
								}else{
									mf.setPath(file.getPath());
									mf.setOldPath(file.getPath());
								}
								
								mlist.add(mf);
							}
						}
					}
				}catch(Throwable t){
					// An error on an entry that no longer exists, for example one deleted between
					// listing and reading, is ignored. Otherwise it is wrapped with the entry's
					// path. A failure inside a subfolder is therefore wrapped a second time here,
					// with the directory path appended, if that directory still exists.
					if(file.exists())
						throw new MonitorException(t.getMessage()+" "+file.getPath(),t);
				}
			}
		}
		
		return mlist;	
	}
	
	protected static boolean accept(String name,Filter filter){
		if(filter==null)
			return true;
		
		return filter.accept(name);
	}
	
	/**
	 * Returns null when the snapshot file does not exist.
	 */
	public static MonitorSnapshot loadLastImage(File f) throws IOException,DecodingException,FileLockedException {
		MonitorSnapshot snapshot = null;
		
		if(f.exists()){
			XMLBeanDecoder decoder;
			FileChannel fch = null;
			FileLock fl = null;
			
			try{
				fch = new RandomAccessFile(f,"r").getChannel();
				
				try{
					// Takes a shared lock over the whole file without waiting. If another holder
					// has a conflicting lock, tryLock returns null, which is reported below. A
					// thrown exception, such as an overlapping lock already held in this JVM, is
					// wrapped as FileLockedException instead.
					fl = fch.tryLock(0, Long.MAX_VALUE, true);
				}catch(Throwable t){
					throw new FileLockedException(t);
				}
				
				if(fl==null)
					throw new FileLockedException("Snapshot file '"+f.getPath()+"' is currently locked.");
				
				decoder = new XMLBeanDecoder();
				decoder.setConfig(BeanConfig.getDefaultConfig());
				decoder.setAliasMap(DECODE_ALIAS_MAP);
				// The decoder reads through the locked channel. The alias map lets older class
				// names in the XML resolve to current classes.
				snapshot = (MonitorSnapshot) decoder.decode(new InputSource(Channels.newInputStream(fch)));	
			}finally{
				// The lock is released before the channel is closed. Closing the channel would
				// also invalidate the lock, which is why isValid is checked first.
				if(fl!=null && fl.isValid())
					fl.release();
				if(fch!=null && fch.isOpen())
					fch.close();
			}		
		}
		
		return snapshot;
	}
	
	public static void saveLastImage(MonitorSnapshot snapshot,File f) throws IOException,EncodingException,FileLockedException{
		BufferedWriter writer = null;		
		FileChannel fch = null;
		FileLock fl = null;
		
		try{
			// Opening in "rw" mode creates the file when it is missing.
			RandomAccessFile raf = new RandomAccessFile(f,"rw");
			fch = raf.getChannel();
			
			try{
				// Takes an exclusive lock without waiting, so a concurrent reader or writer causes
				// an immediate FileLockedException rather than a wait.
				fl = fch.tryLock();
			}catch(Throwable t){
				throw new FileLockedException(t);
			}
			
			if(fl==null)
				throw new FileLockedException("Snapshot file '"+f.getPath()+"' is currently locked.");
			
			// Truncation happens only after the lock is held, so a call that fails to lock never
			// empties a file someone else is using. It is needed because the new XML may be
			// shorter than the old content.
			raf.setLength(0);
			writer = new BufferedWriter(new OutputStreamWriter(Channels.newOutputStream(fch),"UTF-8"));
			(new XMLBeanEncoder(BeanConfig.getDefaultConfig())).encode(snapshot,writer);
		}finally{
			// Closing the writer flushes the buffered XML and closes the channel, which also drops
			// the lock. The release and close below are then skipped by their isValid and isOpen
			// checks.
			if(writer!=null)
				writer.close();
			
			if(fl!=null && fl.isValid())
				fl.release();
			if(fch!=null && fch.isOpen())
				fch.close();
		}
	}
		
	/**
	 * Chooses one of three paths. If an agent is set and can receive messages, the agent validates
	 * the monitor and nothing is saved here. If an agent group is set, or the agent is
	 * unavailable, nothing is done. Otherwise the snapshot is built locally. Every path that
	 * completes returns true, and failures surface only as exceptions.
	 */
	public static boolean createSnapshot(UserSession session,MonitorVO vo,MonitorDefinition def) throws FileSystemException,IOException,EncodingException,FileLockedException,MonitorException,
																									FTPInterfaceException,ValidationException,DAOException{
		if(vo.getAgentId() > 0 && AgentConnectionManager.getInstance().isAgentAvailableForMessages(vo.getAgentId()))
			validateAgentMonitor(session, vo, def);
		else if(vo.getAgentGroupId() > 0 || vo.getAgentId() > 0)
			;//NOP
		else{
			String s;
			MonitorSnapshot snapshot = null;
			// The monitors directory must already exist; it is never created here, and a missing
			// one is a ValidationException.
			File monitorsHomeFolder = DPASettings.getCurrentSettings().getMonitorsDirectory();
			
			if(!monitorsHomeFolder.exists()){
				s = MessageFormat.format(MonitorRuntimeMessages.getSystemString("error.monitorsDirectoryNotFound"),
						monitorsHomeFolder.getPath());
				List l = new ArrayList();
				l.add(new Message(s));
				throw new ValidationException(l);
			}
			
			// The per-type subfolder is created with mkdir, one level only. The snapshot file is
			// named after the monitor id: id 42 gives <monitors>/<type folder>/42.xml, the same
			// path that removeSnapshot deletes.
			File f = new File(monitorsHomeFolder,String.valueOf(File.separatorChar)+vo.getMonitorType().getFolderName());
			
			if(!f.exists() && !f.mkdir()){//creating folder
				s = MessageFormat.format(MonitorRuntimeMessages.getSystemString("error.createMonitorDirectory"),f.getPath());
				List l = new ArrayList();
				l.add(new Message(s));
				throw new ValidationException(l);
			}
			
			if(vo.getMonitorType()==MonitorType.FILE){
				FileMonitorDefinition fmd = (FileMonitorDefinition)def;
				snapshot = getCurrentImage(vo.getDomain().getId(),fmd.getFolder(),fmd.isRecursive(),fmd.getFileNamePattern(),fmd.getPatternType());
				if(fmd.isSavedSnapshotRequired())
					saveLastImage(snapshot,new File(f,String.valueOf(File.separatorChar)+vo.getId()+".xml"));
				
				return true;
			}
			
			// Any type other than FTP or FTPS is looked up as an "ssh" resource.
			String resourceType;			
			if(vo.getMonitorType()==MonitorType.FTP)
				resourceType = "ftp";
			else if(vo.getMonitorType()==MonitorType.FTPS)
				resourceType = "ftps";
			else
				resourceType = "ssh";
			
			FTPMonitorDefinition fmd = (FTPMonitorDefinition)def;
			FTPInterface ftpi = null;
			
			try{
				// The resource is looked up under a new SystemSession, not the caller's session.
				AbstractFTPResource fso = (AbstractFTPResource) ResourceAPI.getDetails(new SystemSession(),resourceType,fmd.getResourceName(),vo.getDomain().getId()).getResourceObject();
				ftpi = FTPUtilities.getImplementation(fso,fso.getType());
				ftpi.connectAndLogin();
				snapshot = getCurrentFTPImage(ftpi,fmd);
			}catch(Exception e){
				throw new MonitorException(e.getMessage(),e);
			}finally{
				if(ftpi!=null){
					ftpi.logout();
					ftpi.disconnect();
				}
			}
			
			// The connection is already closed at this point, so saving touches only the local
			// file.
			if(fmd.isSavedSnapshotRequired())
				saveLastImage(snapshot,new File(f,String.valueOf(File.separatorChar)+vo.getId()+".xml"));
		}
		
		return true;
	}
	
	/**
	 * Builds a validation request that matches the agent's protocol, sends it, and turns the reply
	 * into exceptions.
	 */
	private static void validateAgentMonitor(UserSession session,MonitorVO vo,MonitorDefinition def) throws IOException,MonitorException,EncodingException,DAOException,ValidationException{
		ConnectedAgent connected = AgentConnectionManager.getInstance().getConnectedAgent(vo.getAgentId());
		AbstractRequestMessage message = null;
		
		if(def instanceof FileMonitorDefinition){
			// A folder given as a resource path needs protocol 9 or later. Older agents get a
			// validation error that names the resource type. Newer agents get a V2 request
			// carrying the encoded resource next to the definition XML.
			if(FileSystemUtilities.isResourcePath(def.getFolder())){
				if(connected.getProtocolVersion().compareTo(AgentProtocolVersion.PROTOCOL_9) < 0){
					String s = MonitorRuntimeMessages.getUIString("error.invalidMonResourceType",session.getLocale());					
					ResourceURL url = new ResourceURL(def.getFolder());
					s = MessageFormat.format(s, url.getResourceType());
					List l = new ArrayList();
					l.add(new Message(s));
					throw new ValidationException(l);
				}
				
				ResourceURL url = new ResourceURL(def.getFolder());
				String name = url.getResourceName();
				String resourceXml = ResourceWorker.encode(ResourceAPI.getDetails(session,url.getResourceType(),name,vo.getDomainId(),vo.getAgentId(),vo.getAgentGroupId()).getResourceObject(),session.getLocale());
				message = new MonitorValidationRequestV2(vo.getMonitorDefinitionXml(),resourceXml);
			}else
				message = new MonitorValidationRequest(vo.getMonitorDefinitionXml());
		}else{
			// Non-file monitors need control pipeline version 8 or later. Such a definition is
			// cast to FTPMonitorDefinition, and its own resource type selects the resource to
			// encode.
			if(connected.getProtocolVersion().getControlPipelineVersion().getVersion() < ControlPipelineVersion.VERSION_8.getVersion()){
				String s = MessageFormat.format(MonitorRuntimeMessages.getSystemString("error.invalidMonitorLocation"), vo.getMonitorType());
				List l = new ArrayList();
				l.add(new Message(s));
				throw new ValidationException(l);
			}
			
			FTPMonitorDefinition ftpDef = (FTPMonitorDefinition)def;
			String resourceXml = ResourceWorker.encode(ResourceAPI.getDetails(session,ftpDef.getResourceType(),ftpDef.getResourceName(),vo.getDomainId(),vo.getAgentId(),vo.getAgentGroupId()).getResourceObject(),session.getLocale());
			message = new MonitorValidationRequestV2(vo.getMonitorDefinitionXml(),resourceXml);
		}
					
		// Assumes the reply is a MonitorValidationReply. A missing folder is reported before
		// general invalidity, so it takes precedence.
		MonitorValidationReply reply = (MonitorValidationReply) AgentConnectionManager.getInstance().sendRequest(message,vo.getAgentId());
		
		if(!reply.isFolderExists())
			throw new FolderNotFoundException("Folder does not exist '"+def.getFolder()+"'");
		
		if(!reply.isValid())
			throw new MonitorException(reply.getMessage());
	}
	
	/**
	 * Builds the same path as createSnapshot. No lock is taken, the result of delete is ignored,
	 * and a missing file is not an error.
	 */
	public static void removeSnapshot(MonitorVO vo){
		File monitorsHomeFolder = DPASettings.getCurrentSettings().getMonitorsDirectory();		
		File f = new File(monitorsHomeFolder,String.valueOf(File.separatorChar)+vo.getMonitorType().getFolderName());			
		File snapFile = new File(f,String.valueOf(File.separatorChar)+vo.getId()+".xml");
		if(snapFile.exists())
			snapFile.delete();
	}
}
