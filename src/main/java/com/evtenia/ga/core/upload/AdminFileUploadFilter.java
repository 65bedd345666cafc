/*
 * Lets non-multipart requests through unchanged and sends multipart requests through an
 * administration upload processor, then passes the processed request down the chain in place of
 * the original. When the processor rejects the upload with InvalidUploadException, the response
 * gets status 403 and the chain is not continued, so later filters and the target resource never
 * run for that request.
 */
package com.evtenia.ga.core.upload;

import com.evtenia.ga.core.upload.exception.InvalidUploadException;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class AdminFileUploadFilter implements Filter {
	private boolean bypass = false;

	public void init(FilterConfig config) throws ServletException {
		bypass = false;
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		if (bypass) {
			chain.doFilter(request, response);
			return;
		}

		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse resp = (HttpServletResponse) response;

		// Only multipart bodies are parsed here; other exceptions from the factory or the
		// processor propagate to the container instead of becoming a 403.
		boolean isMultipart = ServletFileUpload.isMultipartContent(req);
		if (isMultipart) {
			UploadRequestProcessor processor = null;
			try {
				processor = UploadRequestProcessorFactory.getAdministrationUploadProcessor(req);
				// The wrapped request returned by processRequest replaces the original for every
				// later filter and the target.
				chain.doFilter(processor.processRequest(), response);
			} catch (InvalidUploadException e) {
				resp.setStatus(403);
			}
		} else {
			chain.doFilter(request, response);
		}
	}

	public void destroy() {

	}

}
