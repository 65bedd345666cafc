/*
 * Holds what an inbox notification about a package shows: sender, recipient, subject, message, a
 * link and the file list. The constructor copies these from the package. The getters build the
 * HTML and plain-text forms of the message and files themselves, escaping user text in the HTML
 * forms.
 */
package com.evtenia.dpa.packages;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.PackageFileVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.email.EmailAddress;

import java.util.List;

import javax.mail.internet.InternetAddress;

public class PackageInboxVariable {

    private EmailAddress sender = null;
    private InternetAddress recipient = null;
    private String subject = null;
    private String message = null;
    private String url = null;
    private List<PackageFileVO> fileList = null;

    public PackageInboxVariable(PackageVO pkg, EmailAddress sender, InternetAddress recipient) {

        this.sender = sender;
        this.recipient = recipient;
        this.message = pkg.getMessage();
        this.subject = pkg.getSubject();
        // The link is the domain's site URL plus a pkg query parameter holding the package id, so
        // id 42 on site URL S gives S?pkg=42. The package must have a domain.
        this.url = pkg.getDomain().getSiteUrl() + "?pkg=" + pkg.getId();
        this.fileList = pkg.getFiles();

    }

    public EmailAddress getSender() {
        return sender;
    }

    public void setSender(EmailAddress sender) {
        this.sender = sender;
    }

    public InternetAddress getRecipient() {
        return recipient;
    }

    public void setRecipient(InternetAddress recipient) {
        this.recipient = recipient;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Opens with an empty spacer div, then escapes each line and joins the lines with <br />.
     * Example: a message of a, a blank line and b splits into three parts and yields a<br /><br
     * />b inside the div. String.split drops trailing empty parts, so a final newline adds no
     * break.
     */
    public String getMessageHTML() {

        // An empty message yields an empty string with no spacer div.
        if (StringUtilities.isEmpty(this.message)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("<div>&nbsp;</div>");
        sb.append("<div>");

        String[] parts = this.message.split("\n");

        for (int i = 0; i < parts.length; i++) {

            if (!StringUtilities.isEmpty(parts[i])) {
                sb.append(StringUtilities.escapeHTMLEntities(parts[i]));
                // No break follows the last part, so the closing div comes right after the text.
                if (i + 1 < parts.length) {
                    sb.append("<br />");
                }

            } else if (i + 1 < parts.length) {
                sb.append("<br />");
            }

        }

        sb.append("</div>");

        return sb.toString();

    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<PackageFileVO> getFileList() {
        return fileList;
    }

    public void setFileList(List<PackageFileVO> fileList) {
        this.fileList = fileList;
    }

    /**
     * Returns an empty string for an empty list. Otherwise it builds a table with one row per
     * file, showing the escaped name and the display size right-aligned. The list must not be
     * null.
     */
    public String getFilesHTML() {

        StringBuilder sb = new StringBuilder();

        if (this.fileList.size() > 0) {

            sb.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"font-family: verdana, arial, helvetica, sans-serif;font-size: 12px;\">");
            for (PackageFileVO pf : this.fileList) {
                sb.append("<tr><td>");
                sb.append(StringUtilities.escapeHTMLEntities(pf.getFileName()));
                sb.append("</td><td style=\"padding-left: 25px;text-align:right;\">");
                sb.append(pf.getDisplaySize());
                sb.append("</td></tr>");
            }
            sb.append("</table>");

        }

        return sb.toString();

    }

    /**
     * The plain-text form writes one line per file: the name, then the size in parentheses, then a
     * newline. Names are not escaped here.
     */
    public String getFiles() {

        StringBuilder sb = new StringBuilder();

        if (this.fileList.size() > 0) {

            for (PackageFileVO pf : this.fileList) {
                sb.append(pf.getFileName());
                sb.append(" ");
                sb.append("(" + pf.getDisplaySize() + ")");
                sb.append("\n");
            }

        }

        return sb.toString();

    }

}
