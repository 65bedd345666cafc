/*
 * Picks a job name: a submitted name wins unless StringUtilities.isEmpty rejects it, and otherwise
 * the jobName attribute is read by XPath from project XML. One overload loads that XML from the
 * file at a ProjectLocation through ProjectAPI, and the other takes it as a string. Both overloads
 * catch every exception from that lookup, log it and return null, so callers see null for a failed
 * read and an empty string for a project without the attribute.
 */
package com.evtenia.ga.projects.runtime.queue;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.XMLUtilities;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.runtime.RuntimeMessages;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Provides the methods necessary for resolving job names. The priority for resolution is:
 * <ol>
 *     <li>Job name defined at submission</li>
 *     <li>Job name defined in the project</li>
 * </ol>
 */
public class JobNameResolver {

    private static Logger LOGGER = LoggerFactory.getLogger(JobNameResolver.class);

    public static String resolveJobName(String jobNameAtSubmission, ProjectLocation projectLocation) {
        // Use the job name given at submission, otherwise read it from the project file
        String resolvedJobName = null;

        if (!StringUtilities.isEmpty(jobNameAtSubmission)) {
            resolvedJobName = jobNameAtSubmission;
        } else {
            try {
                File projectFile = projectLocation.getFile();

                // The checks run in the order exists, isFile, canRead, so each failure gets its
                // own message; the exceptions thrown here are caught below, so they only end in a
                // log entry and a null result.
                if (!projectFile.exists()) {
                    String message = MessageFormat.format(RuntimeMessages.getSystemString("error.projectFileNotFound"), projectFile);
                    throw new IllegalArgumentException(message);
                }

                if (!projectFile.isFile()) {
                    String message = MessageFormat.format(RuntimeMessages.getSystemString("error.projectFileNotAFile"), projectFile);
                    throw new IllegalArgumentException(message);
                }

                if (!projectFile.canRead()) {
                    String message = MessageFormat.format(RuntimeMessages.getSystemString("error.projectFileNotReadable"), projectFile);
                    throw new IllegalArgumentException(message);
                }

                resolvedJobName = parseJobName(ProjectAPI.getProjectXML(projectFile));
            } catch (Exception e) {
                LOGGER.error("Error parsing project file for Job Queue retrieval. Using default Job Queue.", e);
            }
        }

        return resolvedJobName;
    }

    /**
     * Same rule as the file overload, but the XML is already in hand, so no file checks run.
     */
    public static String resolveJobName(String jobNameAtSubmission, String projectXml) {
        // Use the job name given at submission, otherwise read it from the project XML
        String resolvedJobName = null;

        if (!StringUtilities.isEmpty(jobNameAtSubmission)) {
            resolvedJobName = jobNameAtSubmission;
        } else {
            try {
                resolvedJobName = parseJobName(projectXml);
            } catch (Exception e) {
                LOGGER.error("Error parsing project for the job Name", e);
            }
        }

        return resolvedJobName;
    }

    private static String parseJobName(String projectXml)
            throws SAXException, IOException, ParserConfigurationException, XPathExpressionException {

        XPathFactory xPathFactory = XPathFactory.newInstance();
        javax.xml.xpath.XPath xpath = xPathFactory.newXPath();

        // //project/@jobName matches the attribute on a project element at any depth; evaluating
        // to a String yields the first match in document order, or an empty string when there is
        // none.
        String jobName = xpath.evaluate("//project/@jobName", XMLUtilities.parseXmlString(projectXml));
        return jobName;
    }
}
