/*
 * Picks the job queue for a batch job: a positive submitted ID is fetched directly, otherwise a
 * jobQueueName attribute in the project file is looked up by name, and failing that the default
 * queue is used. Problems reading or parsing the project file are logged and lead to the default
 * queue. A failed lookup in JobQueueAPI on any of the three routes ends in a JobQueueException
 * carrying a system message. Each lookup gets a new SystemSession.
 */
package com.evtenia.ga.projects.runtime.queue;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.jobqueue.JobQueueAPI;
import com.evtenia.ga.data.db.jobqueue.JobQueueVO;
import com.evtenia.ga.projects.JobQueueException;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.runtime.RuntimeMessages;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Provides the methods necessary for resolving a job queue.  The priority for resolution is:
 * <ol>
 *     <li>Job queue ID defined at submission</li>
 *     <li>Named job queue defined in the project file</li>
 *     <li>Default job queue</li>
 * </ol>
 */
public class JobQueueResolver {

    private static Logger LOGGER = LoggerFactory.getLogger(JobQueueResolver.class);

    public static JobQueueVO resolveBatchJobQueue(int jobQueueIdAtSubmission, ProjectLocation projectLocation, String bodyMessage)
            throws JobQueueException, XPathExpressionException, SAXException, IOException, ParserConfigurationException {

        JobQueueVO jobQueue = null;
        // If this is a batch project a specific job queue ID can be submitted. Otherwise, submit to the specified project job queue or the default job queue.

        if (jobQueueIdAtSubmission > 0) {
            // An ID of zero or less counts as none submitted; the lookup's own exception is
            // replaced by a JobQueueException with a fixed message.
            try {
                jobQueue = JobQueueAPI.getQueue(new SystemSession(), jobQueueIdAtSubmission);
            } catch (Exception e) {
                String message = RuntimeMessages.getSystemString("error.specified.jobQueueNotFound");
                throw new JobQueueException(message);
            }
        } else {
            // Starting empty means that any failure in the try below leaves the name empty, so the
            // check after it chooses the default queue.
            String jobQueueNameAtSubmission = "";
            try {
                File projectFile = projectLocation.getFile();

                // These file checks throw inside the try, so a missing, non-regular or unreadable
                // project file is logged and the default queue is used instead of failing the
                // submission.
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

                jobQueueNameAtSubmission = parseJobQueueName(projectFile);
            } catch (Exception e) {
                LOGGER.error("Error parsing project file for Job Queue retrieval. Using default Job Queue.", e);
            }

            if (!StringUtilities.isEmpty(jobQueueNameAtSubmission)) {
                try {
                    jobQueue = JobQueueAPI.findQueue(new SystemSession(), jobQueueNameAtSubmission);
                } catch (Exception e) {
                    // The message names both the queue that was not found and the project, taken
                    // from the ProjectLocation.
                    String message = MessageFormat.format(RuntimeMessages.getSystemString("error.project.jobQueueNotFound"),
                            jobQueueNameAtSubmission,
                            projectLocation.getName());
                    throw new JobQueueException(message);
                }
            } else {
                try {
                    jobQueue = JobQueueAPI.getDefaultQueue(new SystemSession());
                } catch (Exception e) {
                    String message = RuntimeMessages.getSystemString("error.default.jobQueueNotFound");
                    throw new JobQueueException(message);
                }
            }
        }

        return jobQueue;
    }

    /**
     * Parses the project file straight from disk with its own DocumentBuilder, then reads the
     * first jobQueueName attribute on any project element; a missing attribute yields an empty
     * string.
     */
    private static String parseJobQueueName(File projectFile)
            throws SAXException, IOException, ParserConfigurationException, XPathExpressionException {

        XPathFactory xPathFactory = XPathFactory.newInstance();
        javax.xml.xpath.XPath xpath = xPathFactory.newXPath();
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities or DTDs referenced by the project file
        builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // setFeature throws ParserConfigurationException when the parser does not know a feature,
        // and the load-external-dtd name is one that Apache Xerces based parsers recognize; such a
        // failure reaches the caller's catch and falls back to the default queue.
        builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder builder = builderFactory.newDocumentBuilder();
        Document projectDoc = builder.parse(projectFile);

        String jobQueueName = xpath.evaluate("//project/@jobQueueName", projectDoc);
        return jobQueueName;
    }
}
