/*
 * Static entry point for software library operations that forwards each call unchanged to
 * SoftwareController. It covers loading the online catalog, listing and looking up stored
 * software, finding the latest file or upgrade version, building an installer bundle, and adding
 * or deleting software. It holds no state and adds no checks, so all behavior and ordering rules
 * live in the controller.
 */
package com.evtenia.ga.core.software;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.util.Version;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.software.SoftwareVO;

import ipworkszip.Zip;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.w3c.dom.DOMException;
import org.xml.sax.SAXException;

public class SoftwareAPI {

	/**
	 * Java requires this method to declare the checked exceptions
	 * SoftwareController.getLibraryCatalog throws, so widening that list there means widening it
	 * here.
	 */
	public static OnlineSoftwareCatalog getLibraryCatalog() throws DAOException,KeyManagementException,NoSuchAlgorithmException,UnsupportedOperationException, IOException, ParserConfigurationException, SAXException, KeyStoreException, CertificateException, NoSuchProviderException, CryptoException
	{
		return SoftwareController.getLibraryCatalog();
	}
	
	public static List<SoftwareVO> getSoftware() throws DAOException
	{
		return SoftwareController.getSoftware();
	}
	
	public static SoftwareVO getLatestSoftware(ProductType productType, PackageType packageType) throws DAOException
	{
		return SoftwareController.getLatestSoftware(productType, packageType);
	}
	
	/**
	 * Returns the stored file for the newest software of the given product and package type, as
	 * resolved by the controller.
	 */
	public static BaseFile getLatestSoftwareFile(ProductType productType, PackageType packageType) throws DAOException,FileSystemException,IOException
	{
		return SoftwareController.getLatestSoftwareFile(productType, packageType);
	}
	
	public static Version getLatestUpgradeVersion(ProductType productType) throws DAOException
	{
		return SoftwareController.getLatestUpgradeVersion(productType);
	}

	/**
	 * Builds the installer as an ipworks Zip from a stored software record combined with the given
	 * agent installer settings.
	 */
	public static Zip generateInstallerBundle(SoftwareVO softwareVO, AgentInstallerSettings settings) throws DOMException, java.security.cert.CertificateException, InvalidKeySpecException, NoSuchAlgorithmException, IOException, ParserConfigurationException, DAOException, TransformerConfigurationException, TransformerException, TransformerFactoryConfigurationError, FileSystemException
	{
		return SoftwareController.generateInstallerBundle(softwareVO, settings);
	}
	
	/**
	 * Looks up a stored software record by its numeric id.
	 */
	public static SoftwareVO getDetails(int softwareId) throws DAOException
	{
		return SoftwareController.getDetails(softwareId);
	}
	
	/**
	 * There are two ways to add software: this one takes an entry from the online catalog, and the
	 * overload below takes a file already available as a BaseFile.
	 */
	public static void add(UserSession session, OnlineSoftware software) throws DAOException, IOException
	{
		SoftwareController.add(session, software);
	}
	
	public static void add(UserSession session, BaseFile softwareFile) throws DAOException, IOException
	{
		SoftwareController.add(session, softwareFile);
	}
	
	public static void delete(SoftwareVO vo) throws DAOException, FileSystemException
	{
		SoftwareController.delete(vo);
	}
	
}
