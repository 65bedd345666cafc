package com.evtenia.ga.core.software;

import com.evtenia.commons.XMLUtilities;
import com.evtenia.commons.checksum.ChecksumCalculator;
import com.evtenia.commons.checksum.SHA256ChecksumCalculator;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.commons.util.Version;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.settings.LibrarySettings;
import com.evtenia.ga.core.settings.SettingsWorker;
import com.evtenia.ga.core.system.SystemAPI;
import com.evtenia.ga.core.zip.ZipUtilities;
import com.evtenia.ga.data.db.software.SoftwareDAO;
import com.evtenia.ga.data.db.software.SoftwareVO;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import com.evtenia.security.crypto.x509.X509Utilities;

import ipworkszip.Zip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * This class provides the functionality for
 * managing the software library portion of
 * the server. It contains many
 * basic pass through methods to access
 * the SoftwareDAO class for
 * database access. However, some basic logic is contained
 * in this class for validating software packages.
 * 
 */
public class SoftwareController
{
	private static final Logger 	LOGGER						= LoggerFactory.getLogger(SoftwareController.class);

	/** The metadata filename. */
	private static final String		METADATA_FILENAME			="metadata.xml";
	
	/**
	 * 
	 * Returns a parsed OnlineSoftwareCatalog object representing the 
	 * latest version of the online software catalog.  
	 * 
	 * 
	 * @return OnlineSoftwareCatalog The latest version of the 
	 * 		OnlineSoftwareCatalog available on the server side.
	 * @throws DAOException in case of any database access related errors.
	 * @throws KeyManagementException in case of any SSL connection error 
	 * 		while making a connection to online server.
	 * @throws NoSuchAlgorithmException in case of any SSL connection error 
	 * 		while making a connection to online server.
	 * @throws IOException if any error occurs while communicating with the
	 * 		online system service.
	 * @throws ParserConfigurationException in case of any general XML 
	 * 		parsing related errors.
	 * @throws SAXException in case of any general XML parsing related errors.
	 * @throws CryptoException if any cryptographic errors occur while
	 * 		loading the catalog.
	 */
	protected static OnlineSoftwareCatalog getLibraryCatalog() throws DAOException, 
		KeyManagementException, NoSuchAlgorithmException, IOException, 
		ParserConfigurationException, SAXException, KeyStoreException, 
		CertificateException, CryptoException
	{
		OnlineSoftwareCatalog catalog = new OnlineSoftwareCatalog();
		
		catalog.loadCatalog(SystemAPI.getSystemHttpClient());
		return catalog;	
	}
	
	/**
	 * 
	 * Returns the listing of the available software in 
	 * the software library.
	 * 
	 * @return List The listing of available software in
	 * 		the software library.
	 * @throws DAOException in case of any database access related
	 * 		errors while getting software from the database.
	 * 
	 * @see com.evtenia.ga.data.db.software.SoftwareVO
	 */
	protected static List<SoftwareVO> getSoftware() throws DAOException
	{
		Connection dbCon=null;
		
		try	
		{
			dbCon=RDBMSDataSource.getConnection();
			return SoftwareDAO.getSoftware(dbCon);
		}
		finally
		{
			RDBMSDataSource.closeConnection(dbCon);
		}
	}
	
	/**
	 * 
	 * Returns the SoftwareVO instance for the latest version
	 * of the specified product and package type.  
	 * If no matching software entities are found, 
	 * null is returned.
	 * 
	 * @param productType
	 * @param packageType
	 * @return
	 * @throws DAOException
	 * 
	 * @see com.evtenia.ga.data.db.software.SoftwareVO
	 */
	protected static SoftwareVO getLatestSoftware(final ProductType productType, 
		final PackageType packageType) throws DAOException
	{	
		Connection dbCon=null;
		List<SoftwareVO> software=null;
		SoftwareVO latest=null;
		
		try
		{
			dbCon=RDBMSDataSource.getConnection();
			software=SoftwareDAO.getSoftware(dbCon,productType,packageType);	
			
			Iterator<SoftwareVO> it=software.iterator();
			SoftwareVO vo=null;
			while(it.hasNext())
			{
				vo=it.next();
				if(latest!=null)
				{
					if(latest.getVersion().compareTo(vo.getVersion())<0)
						latest=vo;
				}
				else
				{	
					latest=vo;
				}
			}
		}
		finally
		{
			RDBMSDataSource.closeConnection(dbCon);
		}
		
		return latest;		
	}
	
	/**
	 * 
	 * Returns the BaseFile instance for the latest version
	 * of the specified product and package type installer file.  
	 * If no matching software entities are found, 
	 * null is returned. The installation file of the latest software
	 * is validated before it is returned.
	 * 
	 * @param productType
	 * @param packageType
	 * @return
	 * @throws DAOException
	 * 
	 * @see com.evtenia.ga.data.db.software.SoftwareVO
	 */
	protected static BaseFile getLatestSoftwareFile(final ProductType productType, 
			final PackageType packageType) throws DAOException, FileSystemException, IOException
	{	
		Connection dbCon=null;
		List<SoftwareVO> software=null;
		SoftwareVO latest=null;
		BaseFile installFile=null;
		LibrarySettings settings=null;
		
		try
		{
			dbCon=RDBMSDataSource.getConnection();
			software=SoftwareDAO.getSoftware(dbCon,productType,packageType);	
		}
		finally
		{
			RDBMSDataSource.closeConnection(dbCon);
		}
			
		if(software!=null)
		{
			Iterator<SoftwareVO> it=software.iterator();
			SoftwareVO vo=null;
			while(it.hasNext())
			{
				vo=it.next();
				if(latest!=null)
				{
					if(latest.getVersion().compareTo(vo.getVersion())<0)
						latest=vo;
				}
				else
				{	
					latest=vo;
				}
			}
		}
			
		if(latest!=null)
		{
			//project the object to the filesystem
			settings=SettingsWorker.getLibrarySettings();
			SoftwareWorker.validateSoftwareFile(settings,latest,
					DPASettings.getCurrentSettings().getSystemLogLocale());
			
			installFile=FileSystemUtilities.resolveLocalOrNetworkFile(-1,
					settings.getLibraryDirectorySetting()).resolve(
					latest.getFilename());
		}
		
		return installFile;		
	}
	
	/**
	 * 
	 * Returns the Version instance that represents the latest version of the system
	 * upgrader for the specified product. If no upgrader entries
	 * are found then version 0.0.0 is returned.
	 * 
	 * @param productType
	 * @return
	 * @throws DAOException
	 * 
	 * @see com.evtenia.ga.data.db.software.SoftwareVO
	 */
	protected static Version getLatestUpgradeVersion(final ProductType productType) throws DAOException
	{
		Connection dbCon=null;
		List<SoftwareVO> software=null;
		Version latest=new Version("0.0.0");;
		
		try
		{
			dbCon=RDBMSDataSource.getConnection();
			software=SoftwareDAO.getSoftware(dbCon,productType,PackageType.UPGRADER);	
			
			Iterator<SoftwareVO> it=software.iterator();
			SoftwareVO vo=null;
			while(it.hasNext())
			{
				vo=it.next();
				
				//determine by version
				if(latest.compareTo(vo.getVersion())<0)
					latest=vo.getVersion();
			}
		}
		finally
		{
			RDBMSDataSource.closeConnection(dbCon);
		}
		
		return latest;
	}
	
	/**
	 * Creates and returns a ZIP file containing the agent installer package and bundled settings for
	 * automated configuration.
	 * 
	 * @param softwareVO
	 * @param installSettings
	 * @return
	 * @throws DOMException
	 * @throws CertificateException
	 * @throws InvalidKeySpecException
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws DAOException
	 * @throws TransformerConfigurationException
	 * @throws TransformerException
	 * @throws TransformerFactoryConfigurationError
	 * @throws FileSystemException
	 */
	protected static Zip generateInstallerBundle(final SoftwareVO softwareVO,
			final AgentInstallerSettings installSettings) throws DOMException, 
	CertificateException, InvalidKeySpecException,
	NoSuchAlgorithmException, IOException, ParserConfigurationException, DAOException, 
	TransformerConfigurationException, TransformerException, TransformerFactoryConfigurationError, FileSystemException
	{
		final LibrarySettings				settings=SettingsWorker.getLibrarySettings();
		SoftwareWorker.validateSoftwareFile(settings,softwareVO,
				DPASettings.getCurrentSettings().getSystemLogLocale());
	
		BaseFile								fileToDownload=FileSystemUtilities.resolveLocalOrNetworkFile(-1,
				settings.getLibraryDirectorySetting()).resolve(
				softwareVO.getFilename());
		Zip										zip=null;
		Document								doc=createSettingsXml(installSettings);
		ByteArrayOutputStream					outStream=new ByteArrayOutputStream();
		DOMSource								source=new DOMSource(doc);
		StreamResult							r=new StreamResult(outStream);
		Transformer								tf=TransformerFactory.
				newInstance().newTransformer();
		
		// Pretty-prints the XML with a four-space indent. The indent-amount key is an Apache/Xalan
		// property, and transformers that do not know it ignore it.
		tf.setOutputProperty(OutputKeys.INDENT,"yes");
		tf.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		tf.transform(source, r);
		
		ByteArrayInputStream inSettings=new ByteArrayInputStream(
				outStream.toByteArray());
		
		zip=ZipUtilities.createZip();
		ZipUtilities.addFile(zip, inSettings, "agent_installer_settings.xml", 
				System.currentTimeMillis(),outStream.size());
		// The installer is stored under its library filename next to agent_installer_settings.xml.
		// The zip is returned open, and the caller is responsible for writing it out.
		ZipUtilities.addFile(zip, fileToDownload.getInputStream(), softwareVO.getFilename(),
				fileToDownload.getLastModifiedMillis(),fileToDownload.getSize());
		return zip;
	}
	
	/**
	 * Creates the settings XML document for generating the settings bundle.
	 * 
	 * @param installSettings
	 * @return
	 * @throws DOMException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws CertificateException
	 * @throws InvalidKeySpecException
	 * @throws NoSuchAlgorithmException
	 * @throws DAOException
	 */
	private static Document createSettingsXml(final AgentInstallerSettings installSettings) throws DOMException, 
	IOException, ParserConfigurationException, CertificateException, InvalidKeySpecException,
	NoSuchAlgorithmException, DAOException
	{
		Document doc=XMLUtilities.createDocument();
		Element rootElement=doc.createElement("settings"); //$NON-NLS-1$
		Element childElement=null;
			
		doc.appendChild(rootElement);
		
		childElement=doc.createElement("agentName"); //$NON-NLS-1$
		childElement.setTextContent(installSettings.getAgentName());
		rootElement.appendChild(childElement);
		
		childElement=doc.createElement("registrationCode"); //$NON-NLS-1$
		childElement.setTextContent(installSettings.getRegistrationCode());
		rootElement.appendChild(childElement);
		
		childElement=doc.createElement("shutdownPort"); //$NON-NLS-1$
		childElement.setTextContent(String.valueOf(installSettings.getShutdownPort()));
		rootElement.appendChild(childElement);
		
		childElement=doc.createElement("host"); //$NON-NLS-1$
		childElement.setTextContent(installSettings.getHost());
		rootElement.appendChild(childElement);
		
		childElement=doc.createElement("port"); //$NON-NLS-1$
		childElement.setTextContent(String.valueOf(installSettings.getPort()));
		rootElement.appendChild(childElement);
		
		childElement=doc.createElement("maxJobRuntime"); //$NON-NLS-1$
		childElement.setTextContent(String.valueOf(installSettings.getMaxJobRuntime()));
		rootElement.appendChild(childElement);
		
		childElement=doc.createElement("maxMonitorRuntime"); //$NON-NLS-1$
		childElement.setTextContent(String.valueOf(installSettings.getMaxMonitorRuntime()));
		rootElement.appendChild(childElement);
		
		childElement=doc.createElement("contextProtocol"); //$NON-NLS-1$
		childElement.setTextContent(installSettings.getSslContextProtocol());
		rootElement.appendChild(childElement);
		
		// Embeds the agent server's CA certificate in PEM form. A bundle therefore carries the
		// trust root that was current when it was generated.
		childElement=doc.createElement("rootCert"); //$NON-NLS-1$
		childElement.setTextContent(X509Utilities.getPEMFormat(AgentAPI.getAgentServerCertificates().getCertificateAuthorityCertificate()));
		rootElement.appendChild(childElement);
		
		childElement=doc.createElement("restrictTasks"); //$NON-NLS-1$
		childElement.setTextContent(String.valueOf(installSettings.isRestrictUsage()));
		rootElement.appendChild(childElement);
		
		childElement=doc.createElement("database"); //$NON-NLS-1$
		childElement.setTextContent(String.valueOf(installSettings.isAllowDatabaseTasks()));
		rootElement.appendChild(childElement);
		
		childElement=doc.createElement("email"); //$NON-NLS-1$
		childElement.setTextContent(String.valueOf(installSettings.isAllowEmailTasks()));
		rootElement.appendChild(childElement);
		
		childElement=doc.createElement("excel"); //$NON-NLS-1$
		childElement.setTextContent(String.valueOf(installSettings.isAllowExcelTasks()));
		rootElement.appendChild(childElement);
		
		childElement=doc.createElement("execNative"); //$NON-NLS-1$
		childElement.setTextContent(String.valueOf(installSettings.isAllowExecNativeTasks()));
		rootElement.appendChild(childElement);
		
		childElement=doc.createElement("filecatalyst"); //$NON-NLS-1$
		childElement.setTextContent(String.valueOf(installSettings.isAllowFileCatalystTasks()));
		rootElement.appendChild(childElement);
		
		childElement=doc.createElement("ftp"); //$NON-NLS-1$
		childElement.setTextContent(String.valueOf(installSettings.isAllowFtpTasks()));
		rootElement.appendChild(childElement);
		
		childElement=doc.createElement("ftps"); //$NON-NLS-1$
		childElement.setTextContent(String.valueOf(installSettings.isAllowFtpsTasks()));
		rootElement.appendChild(childElement);
		
		childElement=doc.createElement("gofast"); //$NON-NLS-1$
		childElement.setTextContent(String.valueOf(installSettings.isAllowGoFastTasks()));
		rootElement.appendChild(childElement);
		
		childElement=doc.createElement("pgp"); //$NON-NLS-1$
		childElement.setTextContent(String.valueOf(installSettings.isAllowPgpTasks()));
		rootElement.appendChild(childElement);
		
		childElement=doc.createElement("ssh"); //$NON-NLS-1$
		childElement.setTextContent(String.valueOf(installSettings.isAllowSSHTasks()));
		rootElement.appendChild(childElement);
		
		childElement=doc.createElement("webService"); //$NON-NLS-1$
		childElement.setTextContent(String.valueOf(installSettings.isAllowWSTasks()));
		rootElement.appendChild(childElement);
		
		childElement=doc.createElement("zip"); //$NON-NLS-1$
		childElement.setTextContent(String.valueOf(installSettings.isAllowZipTasks()));
		rootElement.appendChild(childElement);
		
		childElement=doc.createElement("amazonS3File"); //$NON-NLS-1$
		childElement.setTextContent(String.valueOf(installSettings.isAllowAmazonS3FileSyntax()));
		rootElement.appendChild(childElement);
		
		childElement=doc.createElement("azureFile"); //$NON-NLS-1$
		childElement.setTextContent(String.valueOf(installSettings.isAllowAzureFileSyntax()));
		rootElement.appendChild(childElement);
		
		childElement=doc.createElement("networkShareFile"); //$NON-NLS-1$
		childElement.setTextContent(String.valueOf(installSettings.isAllowNetworkShareFileSyntax()));
		rootElement.appendChild(childElement);
		
		childElement=doc.createElement("webdavFile"); //$NON-NLS-1$
		childElement.setTextContent(String.valueOf(installSettings.isAllowWebDAVFileSyntax()));
		rootElement.appendChild(childElement);
		
		Element foldersElement=doc.createElement("folders"); //$NON-NLS-1$
		rootElement.appendChild(foldersElement);
		// Each folder becomes an element with alias, path and readOnly attributes. An empty folder
		// list still writes an empty folders element.
		for(final AgentFolderSetting folder : installSettings.getFolders()) {
			Element fe=doc.createElement("folder"); //$NON-NLS-1$
			fe.setAttribute("alias",folder.getAlias()); //$NON-NLS-1$
			fe.setAttribute("path",folder.getPath()); //$NON-NLS-1$
			fe.setAttribute("readOnly",String.valueOf(folder.isReadOnly())); //$NON-NLS-1$
			foldersElement.appendChild(fe);
		}
		
		addElement(doc,rootElement,"fipsEnabled",String.valueOf(installSettings.isFipsEnabled()));
		addElement(doc,rootElement,"disabledProtocols",installSettings.getDisabledTLSProtocols());
		addElement(doc,rootElement,"disabledCiphers",installSettings.getDisabledTLSCipherSuites());
		
		addElement(doc,rootElement,"certificateValidationCABasicConstraintServer",String.valueOf(installSettings.isX509ServerBasicConstraintCheckingEnabled()));
		addElement(doc,rootElement,"certificateValidationCABasicConstraintEmail",String.valueOf(installSettings.isX509EmailBasicConstraintCheckingEnabled()));
		addElement(doc,rootElement,"certificateValidationDateValidityServer",String.valueOf(installSettings.isX509ServerDateValidityCheckingEnabled()));
		addElement(doc,rootElement,"certificateValidationDateValidityEmail",String.valueOf(installSettings.isX509EmailDateValidityCheckingEnabled()));
		addElement(doc,rootElement,"certificateValidationExtendedKeyUsageServer",String.valueOf(installSettings.isX509ServerExtendedKeyUsageCheckingEnabled()));
		addElement(doc,rootElement,"certificateValidationExtendedKeyUsageEmail",String.valueOf(installSettings.isX509EmailExtendedKeyUsageCheckingEnabled()));
		addElement(doc,rootElement,"certificateRevocationListCheckServer",String.valueOf(installSettings.isX509ServerCRLCheckingEnabled()));
		addElement(doc,rootElement,"certificateRevocationListCheckEmail",String.valueOf(installSettings.isX509EmailCRLCheckingEnabled()));
		addElement(doc,rootElement,"certificateRevocationListRefreshInterval",String.valueOf(installSettings.getCrlRefreshInterval()));
		addElement(doc,rootElement,"certificateRevocationListURLS",installSettings.getCertificateRevocationURLs());
		addElement(doc,rootElement,"allowImplicitTrust",String.valueOf(installSettings.isAllowImplicitTrust()));
		
		return doc;
	}
	
	/**
	 * Helper method for adding an element to the XML document.
	 * 
	 * @param document
	 * @param root
	 * @param elementName
	 * @param elementValue
	 */
	private static void addElement(final Document document, final Element root, final String elementName, final String elementValue) {
		Element e=document.createElement(elementName);
		e.setTextContent(elementValue);
		root.appendChild(e);
	}

	/**
	 * 
	 * Returns the SoftwareVO instance for the specified
	 * id.
	 * 
	 * @param id int
	 * @return SoftwareVO
	 * @throws DAOException
	 * 
	 * @see com.evtenia.ga.data.db.software.SoftwareVO
	 */
	protected static SoftwareVO getDetails(final int id) throws DAOException
	{
		Connection dbCon=null;
		
		try
		{
			dbCon=RDBMSDataSource.getConnection();
			return SoftwareDAO.getDetails(dbCon,id);
		}
		finally
		{
			RDBMSDataSource.closeConnection(dbCon);
		}
	}
	
	/**
	 * Forces the specified softwareVO element to be removed from
	 * the database and the software package to be deleted from the 
	 * software library directory.
	 * 
	 * @param softwareToDelete
	 * @throws DAOException
	 * @throws FileSystemException
	 */
	protected static void delete(final SoftwareVO softwareToDelete) throws DAOException, 
		FileSystemException
	{	
		Connection dbCon=null;

		try            
		{
			//first delete the file
			BaseFile libraryDir=FileSystemUtilities.resolveLocalOrNetworkFile(-1,
				SettingsWorker.getLibrarySettings().getLibraryDirectorySetting());
		
			BaseFile installer=libraryDir.resolve(
				softwareToDelete.getFilename());
			
			installer.delete();
			
			dbCon=RDBMSDataSource.getConnection();
			SoftwareDAO.delete(dbCon,softwareToDelete.getId());
		}
		finally
		{
			RDBMSDataSource.closeConnection(dbCon);
		}
	}
	
	/**
	 * Attempts to download the software file specified by the online software object and 
	 * then calls the overloaded add method with the file as an argument.
	 * 
	 * @param context
	 * @param catalogItem
	 * @throws DAOException in case of any database access related errors.
	 * @throws IOException if any error occurs while communicating with the
	 * 	online software download system or handling the downloaded
	 * 	package file (such as it is not a valid ZIP file).
	 * @throws DAOException in case of any connection issues.
	 * 
	 * @see com.evtenia.ga.data.db.software.SoftwareVO
	 * @see com.evtenia.ga.core.software.SoftwareController#add(com.evtenia.dpa.services.UserSession, com.evtenia.commons.file.BaseFile)
	 */
	protected static void add(final UserSession context, final OnlineSoftware catalogItem) throws DAOException,
		IOException
	{
		BaseFile	tempDir=null;
		BaseFile	zipFile=null;
		
		try
		{
			tempDir=SoftwareWorker.getTemporaryDirectory();
		}
		catch (FileSystemException e1)
		{
			LOGGER.error("Unable to create temporary directory for downloading software",e1);
			final String message = MessageFormat.format(getBundleString("error.tempDirectory", context.getLocale()), e1.getMessage());
			throw new IOException(message);
		}
		
		try
		{
			zipFile=tempDir.resolve("temp.zip");
			zipFile.createNewFile();
		}
		catch (FileSystemException e1)
		{
			LOGGER.error("Unable to resolve location for temp zip file for downloading software",e1);
			final String message=MessageFormat.format(getBundleString("error.zipResolve", context.getLocale()), e1.getMessage());
			cleanupTempDirectory(tempDir);
			throw new IOException(message);
		}
		
		try
		{
			HttpResponse response=SystemAPI.getSystemHttpClient().execute(new HttpGet(catalogItem.getDownloadUrl()));
			
			int statusCode=response.getStatusLine().getStatusCode();
			// Only HTTP 200 is accepted. Any other status, including other 2xx codes, fails the
			// download.
			if(statusCode!=200) {
				String message=MessageFormat.format(getBundleString("error.downloadCode", context.getLocale()), catalogItem.getDownloadUrl(),statusCode);
				throw new IOException(message);
			}
			
			FileUtilities.copy(new BufferedInputStream(response.getEntity().getContent()), zipFile.getOutputStream());
		}
		catch(KeyManagementException|NoSuchAlgorithmException|KeyStoreException|
			CertificateException|CryptoException|DAOException e)
		{
			cleanupTempDirectory(tempDir);
			LOGGER.error("Failed to download software from :"+catalogItem.getDownloadUrl(),e);
			final String message=MessageFormat.format(getBundleString(
					"error.downloadMessage", context.getLocale()),catalogItem.getDownloadUrl(),e.getMessage());
			throw new IOException(message);
		}
		catch(IOException e)
		{
			cleanupTempDirectory(tempDir);
			LOGGER.error("Failed to download software from :"+catalogItem.getDownloadUrl(),e);
			throw e;
		}	
		
		add(context,zipFile);
	}
	
	/**
	 * 
	 * Processes the specified package (zip) file as a good software package format.
	 * The extraction will be done to the temp directory, the files in the 
	 * extracted package will be validated,
	 * and if they are valid then the files will be placed in the software library
	 * directory and the correct software inserted.
	 * 
	 * @param context
	 * @param zipFile The location containing the package file.
	 * @throws DAOException in case of any database access related errors.
	 * @throws IOException if any error occurs while extracting the
	 * 		package file (such as it is not a valid ZIP file), the temporary
	 * 		extraction directory cannot be used, or the specified file is
	 * 		not a valid software package.
	 * 
	 * @see com.evtenia.ga.data.db.software.SoftwareVO
	 */
	protected static void add(final UserSession context, final BaseFile zipFile) throws DAOException,
		IOException
	{	
		SoftwareVO vo				= null;
		BaseFile destDir			= null;
		BaseFile libraryDir			= null;
		BaseFile extractedFile		= null;
		BaseFile destFile			= null;
		BaseFile unextractedFile	=null;
		Connection dbCon			= null;
		InputStream fileIn			= null;
		List<SoftwareVO> oldSoftware= new ArrayList<SoftwareVO>(1);
		
		try
		{
			unextractedFile=zipFile;
			
			try
			{
				// destDir is the directory holding the zip, and the package is extracted into it.
				// libraryDir is taken as that directory's parent, so the zip must sit in a
				// temporary directory directly under the software library directory, as the
				// download path arranges.
				destDir=zipFile.getParentFile();
				libraryDir=destDir.getParentFile();
				packageUnzip(unextractedFile);
			}
			catch(final Exception e)
			{
				LOGGER.error("Unable to extract package file : "+unextractedFile,e);
				final String message=MessageFormat.format(getBundleString(
						"error.unzip",context.getLocale()), e.getMessage());
				throw new IOException(message);
			}
			
			
			//check for the metadata file
			try
			{
				// Any parse failure in the metadata, including a missing or non-numeric filesize,
				// surfaces here as an error.metadataError message.
				vo=mapMetaData(destDir,context.getUserName(),context.getLocale());
			}
			catch(final Exception e)
			{
				LOGGER.error("Unable to extract meta data", e);
				final String message=MessageFormat.format(getBundleString(
						"error.metadataError",context.getLocale()), e.getMessage());
				throw new IOException(message);
			}
			
			//check the file
			try
			{
				// The filename comes from package metadata and is later resolved against both the
				// temporary and the library directory, so it gets the same relative-path rule as
				// zip entries.
				if(!isRelativeEntryName(vo.getFilename()))
					throw new IOException("Package file name must be relative to the package directory");
				extractedFile=destDir.resolve(vo.getFilename());
			}
			catch(final Exception e)
			{
				LOGGER.error("Unable to find file : "+vo.getFilename(), e);
				final String message=MessageFormat.format(getBundleString(
						"error.packageFile",context.getLocale()), vo.getFilename(),e.getMessage());
				throw new IOException(message);
			}
			try
			{
				fileIn=extractedFile.getInputStream();
				// The extracted file is hashed with SHA-256 and compared case-insensitively with
				// the metadata value. Upper- and lower-case hex digests are therefore both
				// accepted.
				ChecksumCalculator calculator=new SHA256ChecksumCalculator();
				String actualChecksum = calculator.getChecksum(fileIn);
				if(!actualChecksum.equalsIgnoreCase(vo.getChecksum()))
					throw new IOException(getBundleString(
							"error.checksumInvalid",context.getLocale()));
			}
			catch(final IOException e)
			{
				throw e;
			}
			catch(final Exception e)
			{
				LOGGER.error("Error validating checksum on package",e);
				final String message=MessageFormat.format(getBundleString(
						"error.checksumError", context.getLocale()),e.getMessage());
				throw new IOException(message);
			}
			finally
			{
				IOUtils.closeQuietly(fileIn);
			}
			
			try
			{
				// The newer-version check runs before the exact-match check. A package older than
				// one already loaded is reported as "newer exists" even if it is also a duplicate.
				dbCon=RDBMSDataSource.getConnection();
				
				if(SoftwareDAO.isNewerSoftwareLoaded(dbCon, vo.getProductType(),
					vo.getPackageType(),vo.getVersion(), vo.getOperatingSystemType()))
					throw new IOException(getBundleString("error.newerSoftwareExists",context.getLocale()));
				
				if(SoftwareDAO.isLoaded(dbCon,vo.getProductType(),vo.getPackageType(),
						vo.getVersion(), vo.getOperatingSystemType()))
					throw new IOException(getBundleString("error.alreadyExists",context.getLocale()));
				
				// Collects the records this package supersedes. Their files are removed below, and
				// their rows are removed in the same transaction as the insert.
				oldSoftware=SoftwareDAO.getOldSoftware(dbCon,vo.getProductType(),vo.getPackageType(),
					vo.getVersion(), vo.getOperatingSystemType());
			}
			catch(final Exception e)
			{
				throw e;
			}
			finally
			{
				RDBMSDataSource.closeConnection(dbCon);
			}
			
			try
			{
				// An existing file with the same name in the library is deleted first, so the
				// rename below has a free target.
				destFile=libraryDir.resolve(vo.getFilename());
				if(destFile.exists())
					destFile.delete();
				
				// renameTo reports failure through its return value rather than an exception, so
				// it is checked here and turned into a localized error.
				if(!extractedFile.renameTo(destFile))
				{
					LOGGER.error("Unable to move file to software library from temp directory.  File: "
							+vo.getFilename());
					
					final String message=MessageFormat.format(getBundleString(
							"error.moveError", context.getLocale()), 
							"File may already exist or permission is not allowed");
					throw new IOException(message);
				}
			}
			catch(final IOException e)
			{
				throw e;
			}
			catch(final Exception e)
			{
				LOGGER.error("Error moving file to software library",e);
				final String message=MessageFormat.format(getBundleString(
						"error.moveError", context.getLocale()),e.getMessage());
				throw new IOException(message);
			}
			
			//insert the data into the database in a single transaction
				
			try
			{
				// Opens the connection with auto-commit off. The new row and the deletion of
				// superseded rows become visible together at commit.
				dbCon=RDBMSDataSource.getConnection(false);
				
				SoftwareDAO.insert(dbCon,vo);
				
				//clean up old references that where determined to be obsolete
				Iterator<SoftwareVO> it=oldSoftware.iterator();
				SoftwareVO oldVO;
				while(it.hasNext())
				{
					try
					{
						oldVO=it.next();
						// A failed delete of an old row is logged and skipped, and the insert is
						// still committed.
						SoftwareDAO.delete(dbCon,oldVO.getId());
					}
					catch(final Exception e)
					{
						LOGGER.error("Error cleaning up old software records",e);
					}
				}
				
				 RDBMSDataSource.commit(dbCon);
				
				//delete the old software files we found via the select above
				it=oldSoftware.iterator();
				while(it.hasNext())
				{
					// A failure to delete one old file is only logged, so the remaining files are
					// still tried and the install goes ahead.
					try
					{
						oldVO=it.next();
						BaseFile oldFile=libraryDir.resolve(oldVO.getFilename());
						if(oldFile.exists()&&!oldVO.getFilename().equals(vo.getFilename()))
							oldFile.delete();
					}
					catch(final Exception e)
					{
						LOGGER.error("Error cleaning up old software files",e);
					}
				}
			}
			catch(final Exception e)
			{
				// If the insert or the commit fails, the moved file is deleted again. This keeps a
				// library file from existing without a matching row.
				RDBMSDataSource.rollback(dbCon);
				
				//remove the file if we failed to update the database
				if(destFile!=null)
				{
					try
					{
						destFile.delete();
					}
					catch(final FileSystemException e2)
					{
						LOGGER.error("Error deleting software package after database failure",e2);
					}
				}
				
				throw e;
			}
			finally
			{
				RDBMSDataSource.closeConnection(dbCon);
			}
		}
		finally
		{	
			// The temporary directory is always cleaned up, whatever the outcome. On success the
			// package file has already been moved out of it.
			cleanupTempDirectory(destDir);			
		}
	}
	
	/**
	 * Common method for deleting the temporary package
	 * directory after the package has been installed.
	 * 
	 * @param tempDir
	 */
	private static void cleanupTempDirectory(final BaseFile tempDir)
	{
		//now clean up any files in the temp directory
		try
		{
			if(tempDir!=null)
			{
				BaseFile[] files=tempDir.listFiles();
				for(BaseFile f:files)
					f.delete();
				
				tempDir.delete();
			}
		}
		catch(final Exception e)
		{
			LOGGER.error("Error deleting software library temporary directory",e);
		}
	}
	
	/**
	 * 
	 * Returns a SoftwareVO instance by reading the metadata file contained
	 * with the specified base file.  If any failure in locating the file
	 * occurs an exception is thrown.
	 * 
	 * @param metaDataLocation
	 * @return
	 * @throws FileSystemException
	 * @throws IOException
	 * @throws ParseException
	 */
	private static SoftwareVO mapMetaData(final BaseFile metaDataLocation,final String userId, final Locale usersLocale) throws FileSystemException, 
		IOException, ParseException
	{
		SoftwareVO vo=new SoftwareVO();
		BaseFile baseFile=metaDataLocation.resolve(METADATA_FILENAME);
		
		if(!baseFile.exists())
			throw new IOException(getBundleString("error.metadataMissing",usersLocale));
		
		InputStream in=baseFile.getInputStream();
		
		try
		{
			Properties props=new Properties();
			props.loadFromXML(in);
			SimpleDateFormat sdf=new SimpleDateFormat("MM-dd-yyyy");
			
			vo.setProductName(props.getProperty("displayName"));
			vo.setProductType(ProductType.parseByName(props.getProperty("productTypeName")));
			vo.setPackageType(PackageType.parseByName(props.getProperty("packageTypeName")));
			Date d=sdf.parse(props.getProperty("releaseDate"));
			vo.setReleaseDate(new Timestamp(d.getTime()));
			vo.setReleaseSummary(props.getProperty("releaseSummary"));
			vo.setFilename(props.getProperty("filename"));
			vo.setFilesize(Long.parseLong(props.getProperty("filesize")));
			vo.setVersion(new Version(props.getProperty("version")));
			vo.setOperatingSystemLabel(props.getProperty("osLabel"));
			vo.setOperatingSystemType(OperatingSystemType.parseByName(props.getProperty("osName")));
			vo.setChecksum(props.getProperty("checksum"));
			vo.setCreatedBy(userId);
		}
		finally
		{
			IOUtils.closeQuietly(in);
		}
		return vo;
	}
	
	/**
	 * This method is used to extract a ZIP library package file into 
	 * its same directory.
	 * 
	 * @param packageFile the package file to extract.
	 */
	private static void packageUnzip(final BaseFile packageFile) throws IOException, FileSystemException
	{	
		byte[]	buffer			= new byte[16384];
		int		len				= 0;
		BaseFile newFile		= null;
		ZipInputStream zipIn	= null;
		ZipEntry entry			= null;
		
		try
		{
			zipIn=new ZipInputStream(new BufferedInputStream(packageFile.getInputStream()));
			entry=zipIn.getNextEntry();
			while(entry!=null)
			{
				// The entry name is validated before it is resolved or opened for writing. A
				// single bad entry aborts the whole extraction, and files already written stay
				// behind until the caller cleans the temporary directory.
				if(!isRelativeEntryName(entry.getName()))
					throw new IOException("Package entry is outside of the package directory: "+entry.getName());
				newFile=packageFile.getParentFile().resolve(entry.getName());
				OutputStream os=new BufferedOutputStream(newFile.getOutputStream());
				try
				{
					// read() returns -1 at the end of the current entry, so this loop copies
					// exactly one entry in chunks of at most 16384 bytes.
					while((len=zipIn.read(buffer))>0)
					{
						os.write(buffer,0,len);
					}
				}
				finally
				{
					IOUtils.closeQuietly(os);
				}
				
				entry=zipIn.getNextEntry();
			}
			
			zipIn.closeEntry();
			zipIn.close();
		}
		catch(final IOException e)
		{
			throw e;
		}
		finally
		{
			// Also runs when an exception escapes the loop. Closing an already closed stream has
			// no effect, so the normal path is unaffected.
			IOUtils.closeQuietly(zipIn);
		}
	}

	/**
	 * Returns true if the specified name is a relative path that
	 * does not leave the directory it is resolved against.
	 * 
	 * @param name
	 * @return
	 */
	private static boolean isRelativeEntryName(final String name)
	{
		if(name==null||name.isEmpty())
			return false;
		// Backslashes become slashes first, so "..\\x" and "dir\\..\\..\\x" are caught by the same
		// segment check as "../x".
		String normalized=name.replace('\\','/');
		// Rejects a leading slash and any name whose second character is a colon. So "/etc/x",
		// "C:\\x" and "C:x" all fail, while "dir/C:x" still passes.
		if(normalized.startsWith("/")||(normalized.length()>1&&normalized.charAt(1)==':'))
			return false;
		// Each segment is checked on its own, so "a/../b" fails even though it stays inside the
		// directory after normalising. A segment such as "..a" or "a.." is allowed.
		for(String part:normalized.split("/"))
		{
			if(part.equals(".."))
				return false;
		}
		return true;
	}

	/**
	 * Method to get localized string from messages bundle for the 
	 * specified locale.
	 * 
	 * @param key
	 * @param usersLocale
	 * @return
	 */
	private static String getBundleString(final String key, final Locale usersLocale)
	{
		return ResourceBundle.getBundle("com.evtenia.ga.core.software.SoftwareCoreMessages",usersLocale).
			getString(key);
	}
	
}
