/*
 * Base for processors that turn a multipart request into a MultipartRequest. A factory sets the
 * request, the item iterator and the form fields it already read, and may call validate, before
 * processRequest runs. The processor is also the item factory handed to MultipartRequest.
 * createParameterItem and setPreProcessedMemoryItems both record form fields in parameterMap by
 * field name, so subclasses can look fields up while they build file items.
 */
package com.evtenia.ga.core.upload;

import com.evtenia.ga.ui.wc.fileupload.FileUploadMessages;
import com.evtenia.gfaces.component.fileupload.MultipartRequest;
import com.evtenia.gfaces.component.fileupload.UploadFileItemFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileUploadException;

public abstract class UploadRequestProcessor
  implements UploadFileItemFactory
{
  protected FileItemIterator itemIterator = null;
  protected HttpServletRequest request = null;
  /**
   * Keyed by field name, so a later field with the same name replaces the earlier entry.
   */
  protected Map<String, FileItem> parameterMap = null;
  private List<FileItem> preProcessedMemoryItems = null;

  public UploadRequestProcessor()
  {
    this.parameterMap = new HashMap<String, FileItem>();
  }

  /**
   * The start time is taken before any checks so both result forms get it. A missing iterator
   * becomes the error form of MultipartRequest rather than a thrown exception.
   */
  public MultipartRequest processRequest()
  {
    long begin = System.currentTimeMillis();
    try
    {
      if (this.itemIterator == null)
        throw new FileUploadException("Invalid request. Missing multipart items.");

      return new MultipartRequest(this.request, this.itemIterator, this.preProcessedMemoryItems, this, begin);
    }
    catch (FileUploadException e)
    {
      return new MultipartRequest(this.request, e, begin);
    }
  }

  public void setItemIterator(FileItemIterator itemIterator)
  {
    this.itemIterator = itemIterator;
  }

  public void setRequest(HttpServletRequest request) {
    this.request = request;
  }

  public FileItem createParameterItem(String fieldName, String contentType, boolean isFormField) throws IOException
  {
    // The field name doubles as the item's name.
    UploadMemoryItem result = new UploadMemoryItem(fieldName, contentType, isFormField, fieldName);

    this.parameterMap.put(fieldName, result);

    return result;
  }

  /**
   * Needs a non-null list. Each item is also entered into parameterMap under its field name, so
   * these fields are visible to subclass lookups.
   */
  public void setPreProcessedMemoryItems(List<FileItem> preProcessedItems) {
    this.preProcessedMemoryItems = preProcessedItems;
    for (FileItem it : preProcessedItems)
      this.parameterMap.put(it.getFieldName(), it);
  }

  /**
   * Passes when getValidURIs is empty or when the context-relative URI starts with one of them,
   * ignoring case. For example, "/WebClient/webclient.xhtml" matches "/webclient/WebClient.xhtml".
   */
  public void validate()
    throws FileUploadException
  {
    String requestURI = getContextRelativeURI();

    String[] validURIs = getValidURIs();

    if (validURIs.length > 0)
    {
      boolean valid = false;

      for (String uri : validURIs)
      {
        if (requestURI.toLowerCase().startsWith(uri.toLowerCase()))
        {
          valid = true;

          break;
        }
      }

      if (!valid)
        throw new FileUploadException(FileUploadMessages.getEnglishString("error.uploadfailed"));
    }
  }

  protected abstract String[] getValidURIs();

  /**
   * For example, "/app/webclient/WebClient.xhtml;jsessionid=AB" with context "/app" becomes
   * "/webclient/WebClient.xhtml". Path parameters are cut before decoding, so an encoded "%3B" is
   * not taken as a cut point.
   */
  protected String getContextRelativeURI()
  {
    String uri = this.request.getRequestURI();

    String contextPath = this.request.getContextPath();

    if (uri.startsWith(contextPath))
    {
      uri = uri.substring(contextPath.length());
    }

    // strip path parameters such as ;jsessionid
    int semicolonIndex = uri.indexOf(";");

    if (semicolonIndex != -1) {
      uri = uri.substring(0, semicolonIndex);
    }

    try
    {
      // URLDecoder also turns '+' into a space. UTF-8 is always supported, so the empty catch is
      // not reached.
      uri = URLDecoder.decode(uri, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
    }

    return uri;
  }
}
