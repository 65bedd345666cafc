/*
 * Helpers for JSF pages that send data to the browser as a file download through the current
 * FacesContext's servlet response, build a Content-Disposition header suited to the user agent,
 * read a component's label, and turn a PrimeFaces sort event into a column name and "asc" or
 * "desc". Each send method sets the download headers, writes the body, then calls responseComplete
 * so JSF does not render the page over the written response. getDownloadOutputStream and
 * closeDownloadOutputStream form a pair: the first sets headers and hands out a buffered stream,
 * and the second completes the response and closes that stream.
 */
package com.evtenia.dpa.jsf;

import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.commons.xmlbeans.XMLBean;
import com.evtenia.commons.xmlbeans.XMLBeanEncoder;
import com.evtenia.dpa.DPASettings;

import java.io.BufferedOutputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.primefaces.event.data.SortEvent;

public class JSFUtilities {
  /**
   * Marks the response complete and redirects the browser to the fileServer servlet under the
   * application's context path; no content is passed along with the redirect.
   */
  public static void sendFile() throws IOException {
    FacesContext.getCurrentInstance().responseComplete();
    ExternalContext externalContext = FacesContext.getCurrentInstance()
        .getExternalContext();
    HttpServletRequest request = (HttpServletRequest) externalContext
        .getRequest();
    HttpServletResponse response = (HttpServletResponse) externalContext
        .getResponse();
    String contextPath = request.getContextPath();
    response.sendRedirect(contextPath + "/servlets/fileServer");
  }

  /**
   * Sends the content of a byte array to the browser as a file download.
   * 
   * @param content
   *          the byte array.
   * @param fileName
   *          the name of the file.
   * @throws IOException
   *           if an I/O error occurs.
   */
  public static void sendBytes(byte[] content, String fileName)
      throws IOException {
    ExternalContext externalContext = FacesContext.getCurrentInstance()
        .getExternalContext();
    HttpServletRequest request = (HttpServletRequest) externalContext
        .getRequest();
    HttpServletResponse response = (HttpServletResponse) externalContext
        .getResponse();

    // Headers are set before anything is written, because once the response body is committed,
    // later header changes are ignored.
    response.setHeader("Content-Type", "application/force-download");
    response.setHeader("Content-Disposition", getBrowserContentDisposition(
        request.getHeader("User-Agent"), "attachment", fileName));
    BufferedOutputStream bos = null;
    try {
      // Wraps the servlet stream in a 16384-byte (0x4000) buffer.
      bos = new BufferedOutputStream(response.getOutputStream(), 0x4000);
      bos.write(content);
      FacesContext.getCurrentInstance().responseComplete();
    } finally {
      // Closing the buffered stream flushes any bytes still held in its buffer to the response.
      if (bos != null)
        bos.close();
    }
  }

  public static OutputStream getDownloadOutputStream(String fileName)
      throws IOException {
    ExternalContext externalContext = FacesContext.getCurrentInstance()
        .getExternalContext();
    HttpServletRequest request = (HttpServletRequest) externalContext
        .getRequest();
    HttpServletResponse response = (HttpServletResponse) externalContext
        .getResponse();

    response.setHeader("Content-Type", "application/force-download");
    response.setHeader("Content-Disposition", getBrowserContentDisposition(
        request.getHeader("User-Agent"), "attachment", fileName));
    BufferedOutputStream bos = null;
    // The stream is returned open, so the caller writes the content and must then pass it to
    // closeDownloadOutputStream, whose close flushes the 16384-byte buffer.
    bos = new BufferedOutputStream(response.getOutputStream(), 0x4000);
    return bos;
  }

  public static void closeDownloadOutputStream(OutputStream os)
      throws IOException {
    FacesContext.getCurrentInstance().responseComplete();
    os.close();
  }

  /**
   * Sends the content of an XMLBean to the browser as an XML file download.
   * 
   * @param bean
   *          the XMLBean to send.
   * @param fileName
   *          the name of the file.
   * @throws IOException
   *           if an I/O error occurs.
   */
  public static void sendXMLBean(XMLBean bean, String fileName)
      throws IOException, EncodingException {
    ExternalContext externalContext = FacesContext.getCurrentInstance()
        .getExternalContext();
    HttpServletRequest request = (HttpServletRequest) externalContext
        .getRequest();
    HttpServletResponse response = (HttpServletResponse) externalContext
        .getResponse();
    response.setHeader("Content-Type", "application/force-download");
    response.setHeader("Content-Disposition", getBrowserContentDisposition(
        request.getHeader("User-Agent"), "attachment", fileName));
    Writer writer = null;
    try {
      // The XML text is always encoded as UTF-8 bytes, independent of the character encoding used
      // for the file name.
      writer = new OutputStreamWriter(response.getOutputStream(), "UTF-8");
      BeanConfig config = BeanConfig.getDefaultConfig();
      config.setTidyOutput(true);
      XMLBeanEncoder e = new XMLBeanEncoder(config);
      e.encode(bean, writer);
      FacesContext.getCurrentInstance().responseComplete();
    } finally {
      if (writer != null)
        writer.close();
    }
  }

  public static void sendChars(CharArrayWriter cw, String fileName)
      throws IOException {
    ExternalContext externalContext = FacesContext.getCurrentInstance()
        .getExternalContext();
    HttpServletRequest request = (HttpServletRequest) externalContext
        .getRequest();
    HttpServletResponse response = (HttpServletResponse) externalContext
        .getResponse();
    response.setHeader("Content-Type", "application/force-download");
    response.setHeader("Content-Disposition", getBrowserContentDisposition(
        request.getHeader("User-Agent"), "attachment", fileName));
    // Uses the response writer rather than the byte stream, so the characters are encoded with the
    // response's own character encoding.
    PrintWriter pw = response.getWriter();
    try {
      cw.writeTo(pw);
      FacesContext.getCurrentInstance().responseComplete();
    } finally {
      if (pw != null)
        pw.close();
    }
  }

  /**
   * Tries the "label" attribute first, then a "label" value expression evaluated in the context's
   * EL context, and finally falls back to the component's client id.
   */
  public static String getLabel(FacesContext context, UIComponent component) {
    Object label = component.getAttributes().get("label");
    if (label != null)
      return label.toString();

    ValueExpression expr = component.getValueExpression("label");
    if (expr != null)
      return (String) expr.getValue(context.getELContext());

    return component.getClientId(context);
  }

  /*
   * Builds a Content-Disposition header value suited to the browser given by
   * the user agent.
   */
  public static String getBrowserContentDisposition(String userAgent,
      String contentDisposition, String fileName) {
    boolean useEncoding = false;

    // Android user agents get only a quoted plain file name, with no encoding and no filename*
    // parameter.
    if (isAndroidDevice(userAgent))
      return contentDisposition + ";filename=\"" + fileName + "\"";

    // Default to true
    useEncoding = true;

    // The match is case-insensitive on "safari", so any user agent string containing that word,
    // such as those sent by Chrome, also gets the plain name in the quoted filename.
    if (userAgent != null && userAgent.toLowerCase().contains("safari"))
      // Safari gets the plain file name
      useEncoding = false;

    try {
      // URI with only a scheme-specific part, used to percent-encode the
      // file name
      URI uri = new URI(null, fileName, null);
      // Emits both parameters. For "my report,v1.pdf" in a non-Safari browser, URLEncoder yields
      // filename="my+report%2Cv1.pdf" and the URI gives filename*=UTF-8''my%20report%2Cv1.pdf.
      return contentDisposition + ";filename=\""
          + (useEncoding ? URLEncoder.encode(fileName, DPASettings.getCurrentSettings().getCharacterEncoding()) : fileName) + "\";filename*=UTF-8''"
          + encodeURI(uri);
    } catch (URISyntaxException exception) {
      return contentDisposition + ";filename=\"" + fileName + "\"";
    } catch (UnsupportedEncodingException exception) {
      return contentDisposition + ";filename=\"" + fileName + "\"";
    }
  }

  private static String encodeURI(URI uri) {
    // Commas are legal in a URI and so are left as they are by the URI, so they are replaced with
    // %2C to keep them out of the raw header value.
    return uri.toASCIIString().replaceAll(",", "%2C");
  }

  public static boolean isAndroidDevice(String userAgent) {
    if (userAgent == null)
      return false;
    return userAgent.toLowerCase().contains("android");
  }

  public static String getSortColumn(SortEvent event) {
    // Keeps the text after the last colon of the column's client id: "form:table:nameCol" gives
    // "nameCol", and an id with no colon is returned whole.
    String sortColumn = event.getSortColumn().getClientId();
    int pos = sortColumn.lastIndexOf(":");
    String res = null;
    if (pos > -1)
      res = sortColumn.substring(pos + 1);
    else
      res = sortColumn;
    return res;
  }

  public static String getSortOrder(SortEvent event) {
    // Any sort that is not ascending is reported as "desc".
    String sortOrder = "asc";
    if (!event.isAscending())
      sortOrder = "desc";
    return sortOrder;
  }
}
