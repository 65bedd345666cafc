/*
 * Serves GET requests that list the calling user's sent packages one page at a time. process first
 * checks that secure mail is enabled and that the user in the "webUserVO" attribute may send mail.
 * parseParameters then turns the direction, sort, offset and limit query values into a
 * ListMailParameters, using class defaults where values are absent. The handler counts matching
 * packages, fetches one page only when the count is positive, maps each PackageVO to a
 * SentItemsParameters record, and writes the records with a flag that says whether more follow.
 * Bad input is answered with 400 and DAO failures with 500.
 */
package com.evtenia.ga.ws.rest.mail.handler;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.PackageDAO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.forms.securemail.SentItemsSortColumn;
import com.evtenia.dpa.packages.PackageSendStatus;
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
import com.evtenia.ga.ws.rest.mail.parameter.SentItemsParameters;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RestPath(value = "/v1/sent")
@SupportedMethods(methods = {HTTPMethod.GET})
public class SentItemsHandler extends AbstractSecureMailHandler {
	private static final Logger LOGGER = LoggerFactory.getLogger(SentItemsHandler.class);
	
	// Defaults that parseParameters uses when a query value is absent: descending by sent date,
	// starting at record 0, with 100 records per page.
	private final static String DEFAULT_SORT_DIRECTION = "desc";
	private final static SentItemsSortColumn DEFAULT_SORT_COLUMN = SentItemsSortColumn.SENT_ON;
	private final static int DEFAULT_OFFSET = 0;
	private final static int DEFAULT_LIMIT = 100;

	@Override
	public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, Map<String, String> queryParams, Map<String, Object> attributes)
			throws AuthorizationException, Throwable {
		// A false result from either validation ends processing, and this method writes nothing
		// more.
		if(!validateSecureMailEnabled(request, response))
			return;
		
		WebUserVO vo = (WebUserVO)attributes.get("webUserVO");
		
		if(!validateSendMailPermission(response, vo))
			return;
		
		ListMailParameters parameters;
		
		try {
			// parseParameters reports each bad value as an IllegalArgumentException. Its localized
			// message becomes the text of the 400 error.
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
			// A sent item is a package in one of these four statuses whose send state is one of
			// these three. The count query and the page query get the same arrays, so the total
			// and the page describe the same set.
			PackageStatus[] statuses = new PackageStatus[] {PackageStatus.ACTIVE, PackageStatus.INACTIVE, PackageStatus.REVOKED, PackageStatus.DENIED};
			PackageSendStatus[] sendStatuses = new PackageSendStatus[] {PackageSendStatus.ALL_EMAILS_SENT, PackageSendStatus.SOME_EMAILS_SENT, PackageSendStatus.DENIED_SENDING};
			count = packageDAO.getPackagesCount(vo.getName(), statuses, sendStatuses);
			
			// When the count is zero the page query is skipped, and packages stays the empty list
			// made above.
			if(count > 0)
				packages = packageDAO.getPackages(vo.getName(), statuses, sendStatuses, parameters.getOffset(), parameters.getLimit(), parameters.getSort(), parameters.getDirection());
			
			// An offset at or past the total is rejected. For example, with count 50, offset 50 or
			// 120 gives 400 while offset 49 returns one record. Offset 0 always passes, and so
			// does any offset when count is 0, so an empty mailbox yields an empty list rather
			// than an error.
			if(parameters.getOffset() != 0 && count != 0 && count <= parameters.getOffset()) {
				writeErrorResponse(response,
						HttpServletResponse.SC_BAD_REQUEST,
						new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, RESTMessages.getString("invalid.offset.size")));
				return;
			}
		} catch(NoDataFoundException exc) {
			// If either query throws NoDataFoundException, the response is an empty list. count
			// keeps the value it had, which is 0 when the count query itself threw.
			packages = new ArrayList<>();
		} catch(DAOException exc) {
			LOGGER.error(exc.getMessage(), exc);
			writeErrorResponse(response,
					HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					new RestError(RestErrorStatus.INTERNAL_ERROR, RESTMessages.getString("error.unknown")));
			return;
		}
		// hasMore is true when records remain beyond this page. For example, offset 100 and limit
		// 100 give 200, which is less than a count of 250, so hasMore is true; with a count of 200
		// it is false.
		boolean hasMore = parameters.getLimit() + parameters.getOffset() < count;
		
		List records = new ArrayList<>();
		
		for(Iterator iterator = packages.iterator(); iterator.hasNext(); ) { 
			PackageVO pkg = (PackageVO)iterator.next();
			SentItemsParameters itemParameters = new SentItemsParameters();
			
			itemParameters.setSubject(pkg.getSubject());
			itemParameters.setToAddress(pkg.getToAddressAbbr());
			itemParameters.setCcAddress(pkg.getCcAddressAbbr());
			itemParameters.setBccAddress(pkg.getBccAddressAbbr());
			// Dates are written as ISO-8601 UTC instants. sentOn is always formatted, while
			// expiresOn is set only when the package has one.
			itemParameters.setSentOn(DateTimeFormatter.ISO_INSTANT.format(pkg.getSentOn().toInstant()));
			
			if(pkg.getExpiresOn() != null)
				itemParameters.setExpiresOn(DateTimeFormatter.ISO_INSTANT.format(pkg.getExpiresOn().toInstant()));
			
			// The size is sent as its decimal string.
			itemParameters.setPackageSize(String.valueOf(pkg.getPackageSize()));
			itemParameters.setPackageId(pkg.getId());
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
	
	// Builds the paging and sorting parameters and substitutes each default for a missing value.
	// It throws IllegalArgumentException with a localized message for a direction other than "asc"
	// or "desc", a non-integer or negative offset, or a non-integer or non-positive limit.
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
		
		if(sort != null) {
			SentItemsSortColumn column = SentItemsSortColumn.parse(sort);
			// TO_ADDRESS sorts on the literal column "to_address_abbr", the abbreviated to-address
			// that each record returns. Every other column sorts by its own code.
			if(column.equals(SentItemsSortColumn.TO_ADDRESS)) {
				parameters.setSort("to_address_abbr");
			} else {
				parameters.setSort(column.getCode());
			}
		}
		else {
			parameters.setSort(DEFAULT_SORT_COLUMN.getCode());
		}
		if(queryParams.get("offset") != null) {
			try {
				int mypos = Integer.valueOf(queryParams.get("offset"));
				parameters.setOffset(mypos);
				// The value is stored before it is checked, but a rejected value never reaches the
				// caller because the exception escapes. -1 fails here, and 0 is accepted.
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
				// Unlike offset, zero is rejected here, so a page always asks for at least one
				// record.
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
