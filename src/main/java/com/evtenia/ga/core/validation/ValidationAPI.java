package com.evtenia.ga.core.validation;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.dao.DAOException;

import java.io.IOException;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Public entry point that delegates each check to ValidationController.
 */
public class ValidationAPI
{
    /**
     * Validates the domain for the capability to use or create file based encryption keys.
     * The method will check if: it has any web users configured with
     * file based keys; it has any web user templates configured with file based keys;
     * it has any key ring resources configured with file based keys; it has any projects configured
     * with file based keys.
     *
     * @param domainId
     * @throws DAOException
     * @throws FileSystemException
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public static FileBasedKeyValidationResponse validateDomainForFileBasedKeys(int domainId, Locale locale)
            throws DAOException, FileSystemException, IOException, ParserConfigurationException, SAXException
    {
        // Opens and closes its own connection; resource lookup failures are logged rather than
        // thrown.
        return ValidationController.validateDomainForFileBasedKeys(domainId, locale);
    }

    /**
     * Determines whether the project specified uses file based keys.
     *
     * @param projectXML
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public static boolean isFileBasedKeysUsed(String projectXML) throws ParserConfigurationException, SAXException, IOException
    {
        // Checks only the given project XML text, without any database access.
        return ValidationController.isFileBasedKeysUsed(projectXML);
    }
}
