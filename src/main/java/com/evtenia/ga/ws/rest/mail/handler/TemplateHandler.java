/*
 * Serves GET requests that list the calling user's saved templates, meaning packages with status
 * TEMPLATE, one page at a time. The flow matches the sent-items list: first the secure mail and
 * send permission checks, then parseParameters, whose defaults sort ascending by template name.
 * The handler then runs a page query and a count query and maps each PackageVO to a
 * TemplateParameters with name, subject, modification time and id. The records are written with a
 * flag for whether more follow. Bad input is answered with 400 and DAO failures with 500.
 */
package com.evtenia.ga.ws.rest.mail.handler;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.PackageDAO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.forms.securemail.TemplateSortColumn;
import com.evtenia.dpa.packages.PackageStatus;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestError;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.mail.parameter.ListMailParameters;
import com.evtenia.ga.ws.rest.mail.parameter.ListPackageParameters;
import com.evtenia.ga.ws.rest.mail.parameter.TemplateParameters;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RestPath(value = "/v1/template")
@SupportedMethods(methods = {HTTPMethod.GET})
public class TemplateHandler extends AbstractSecureMailHandler {
	private static final Logger LOGGER = LoggerFactory.getLogger(TemplateHandler.class);
	
	// Defaults apply when a query value is absent: ascending by template name, starting at record
	// 0, with 100 records per page.
	private final static String DEFAULT_SORT_DIRECTION = "asc";
	private final static TemplateSortColumn DEFAULT_SORT_COLUMN = TemplateSortColumn.TEMPLATE_NAME;
	private final static int DEFAULT_OFFSET = 0;
	private final static int DEFAULT_LIMIT = 100;

	@Override
	public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, Map<String, String> queryParams, Map<String, Object> attributes)
			throws AuthorizationException, Throwable {
		if(!validateSecureMailEnabled(request, response))
			return;
		
		WebUserVO vo = (WebUserVO)attributes.get("webUserVO");
		
		if(!validateSendMailPermission(response, vo))
			return;
		
		ListMailParameters parameters;
		
		try {
			// parseParameters signals each invalid value with IllegalArgumentException. Its
			// message is passed through as the 400 error text.
			parameters = parseParameters(queryParams);
		} catch (IllegalArgumentException exc) {
			writeErrorResponse(response,
					HttpServletResponse.SC_BAD_REQUEST,
					new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, exc.getLocalizedMessage()));
			return;
		}
		
		List packages = new ArrayList<>();
		
		int count = 0;
		PackageDAO packageDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getPackageDAO(); 

		try {
			// Only the TEMPLATE status is matched, and null is passed as the send-status filter to
			// both queries. The page is fetched before the count, so the page query runs even when
			// no templates exist.
			PackageStatus[] statuses = new PackageStatus[] {PackageStatus.TEMPLATE};
			packages = packageDAO.getPackages(vo.getName(), statuses, null, parameters.getOffset(), parameters.getLimit(), parameters.getSort(), parameters.getDirection());
			count = packageDAO.getPackagesCount(vo.getName(), statuses, null);
			
			// An offset at or past the total gives 400. For example, with count 30, offset 30
			// fails and offset 29 returns the last template. Offset 0, or any offset when count is
			// 0, passes.
			if(parameters.getOffset() != 0 && count != 0 && count <= parameters.getOffset()) {
				writeErrorResponse(response,
						HttpServletResponse.SC_BAD_REQUEST,
						new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, RESTMessages.getString("invalid.offset.size")));
				return;
			}
		} catch(NoDataFoundException exc) {
			// If the page query throws NoDataFoundException, the count query never runs and count
			// stays 0. The result is an empty list with hasMore false.
			packages = new ArrayList<>();
		} catch(DAOException exc) {
			LOGGER.error(exc.getMessage(), exc);
			writeErrorResponse(response,
					HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					new RestError(RestErrorStatus.INTERNAL_ERROR, RESTMessages.getString("error.unknown")));
			return;
		}
		// For example, offset 0 and limit 100 with count 150 give 100 < 150, so hasMore is true.
		boolean hasMore = parameters.getLimit() + parameters.getOffset() < count;
		
		List records = new ArrayList<>();
		
		for(Iterator iterator = packages.iterator(); iterator.hasNext(); ) { 
			PackageVO pkg = (PackageVO)iterator.next();
			TemplateParameters itemParameters = new TemplateParameters();
			
			itemParameters.setTemplateName(pkg.getTemplateName());
			itemParameters.setSubject(pkg.getSubject());
			// The modification time is written as an ISO-8601 UTC instant.
			itemParameters.setModifiedOn(DateTimeFormatter.ISO_INSTANT.format(pkg.getModifiedOn().toInstant()));
			itemParameters.setPackageId(pkg.getId());
			// packageType is set explicitly to null for every template record.
			itemParameters.setPackageType(null);
			
			records.add(itemParameters);
		}
		ListPackageParameters responseParameters = new ListPackageParameters();
		responseParameters.setRecords(records);
		responseParameters.setHasMoreRecords(hasMore);
		writeResponse(response, responseParameters);
	}

	@Override
	public boolean isGenericAuthentication() {
		return true;
	}

	// Applies the same direction, offset and limit rules as the sent-items list. The sort value is
	// always the code of the parsed TemplateSortColumn, with no column renamed.
	private ListMailParameters parseParameters(Map<String, String> queryParams) {
		ListMailParameters parameters = new ListMailParameters();
		
		String direction = queryParams.get("direction");
		
		if(direction != null) {
			if(!direction.equals("asc") && !direction.equals("desc"))
				throw new IllegalArgumentException(RESTMessages.getString("invalid.sortDirection.value"));
			parameters.setDirection(direction);
		}
		else {
			parameters.setDirection(DEFAULT_SORT_DIRECTION);
		}
		String sort = queryParams.get("sort");
		
		if(sort != null)
			parameters.setSort(TemplateSortColumn.parse(sort).getCode());
		else
			parameters.setSort(DEFAULT_SORT_COLUMN.getCode());
		
		if(queryParams.get("offset") != null) {
			try {
				// A non-integer offset becomes an IllegalArgumentException through the catch
				// below. A negative value is rejected after it is stored, and 0 is allowed.
				int mypos = Integer.valueOf(queryParams.get("offset"));
				parameters.setOffset(mypos);
				if(parameters.getOffset() < 0)
					throw new IllegalArgumentException(RESTMessages.getString("invalid.offset.value"));
			} catch(NumberFormatException exc) {
				throw new IllegalArgumentException(RESTMessages.getString("invalid.offset.value"));
			}
		}
		else {
			parameters.setOffset(DEFAULT_OFFSET);
		}
		
		if(queryParams.get("limit") != null) {
			try {
				int limit = Integer.valueOf(queryParams.get("limit"));
				parameters.setLimit(limit);
				// A limit of zero or less is rejected, so every page asks for at least one record.
				if(parameters.getLimit() <= 0)
					throw new IllegalArgumentException(RESTMessages.getString("invalid.limit.value"));
			} catch(NumberFormatException exc) {
				throw new IllegalArgumentException(RESTMessages.getString("invalid.limit.value"));
			}
		}
		else {
			parameters.setLimit(DEFAULT_LIMIT);
		}
		return parameters;
	}
	
}
