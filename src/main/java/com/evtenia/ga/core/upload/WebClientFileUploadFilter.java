/*
 * Servlet filter that sends each multipart request through the web client upload processor. The
 * resulting MultipartRequest goes down the chain in place of the raw request, and other requests
 * pass unchanged. A refused upload becomes a ViewExpiredException when no user is signed in.
 * Otherwise it becomes a 403 response, and the chain is not continued.
 */
package com.evtenia.ga.core.upload;

import com.evtenia.dpa.ghttps.servlets.GHTTPSServletUtilities;
import com.evtenia.ga.core.upload.exception.InvalidUploadException;
import com.evtenia.gfaces.component.fileupload.MultipartRequest;

import java.io.IOException;

import javax.faces.application.ViewExpiredException;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class WebClientFileUploadFilter
  implements Filter
{
  private boolean bypass;
  
  public void init(FilterConfig filterConfig)
    throws ServletException
  {
	  this.bypass = false;
  }

  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
  {
	  if(this.bypass)
	  {
	      chain.doFilter(request, response);
	      return;
	  }
	  
	  HttpServletRequest hRequest = (HttpServletRequest)request;
	  HttpServletResponse hResponse = (HttpServletResponse)response;
	  
	  boolean isMultipart = ServletFileUpload.isMultipartContent(hRequest);
	  if (isMultipart)
	  {
	      try 
	      {
	        // The factory returns null only for non-multipart requests, and those never reach this
	        // branch.
	        MultipartRequest multipartRequest = UploadRequestProcessorFactory.getWebClientUploadProcessor(hRequest).processRequest();

	        chain.doFilter(multipartRequest, response);
	      }
	      catch (InvalidUploadException iue)
	      {
	        // A page left open after its user signed out: its view went with the session, and the
	        // error page sends an expired view to the sign-in page
	        if (GHTTPSServletUtilities.getCurrentUser(hRequest) == null)
	          throw new ViewExpiredException(iue.getMessage(), hRequest.getServletPath());
	        // The chain is not continued here, so no later filter or page handles this request and
	        // the body is left empty.
	        hResponse.setStatus(403);
	      }
	  }
	  else
	  {
	      chain.doFilter(request, response);
	      return;
	  }
  }
  
  public void destroy()
  {
  }
}
