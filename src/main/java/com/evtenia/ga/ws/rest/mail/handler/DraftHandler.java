/*
 * Handles a GET to /v1/draft and returns one page of the caller's draft packages. parseParameters
 * reads direction, sort, offset and limit from the pathParameters map, fills in defaults, and
 * throws IllegalArgumentException for bad values, which process turns into a 400. The DAO then
 * returns one page of DRAFT packages and their total count. Each row is mapped to a
 * DraftParameters with abbreviated addresses and an ISO-8601 instant, and the list is wrapped with
 * a flag telling whether more records follow.
 */
package com.evtenia.ga.ws.rest.mail.handler;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.PackageDAO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.forms.securemail.DraftSortColumn;
import com.evtenia.dpa.packages.PackageStatus;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestError;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.mail.parameter.DraftParameters;
import com.evtenia.ga.ws.rest.mail.parameter.ListMailParameters;
import com.evtenia.ga.ws.rest.mail.parameter.ListPackageParameters;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RestPath("/v1/draft")
@SupportedMethods(methods = { HTTPMethod.GET })
public class DraftHandler extends AbstractSecureMailHandler
{
	private static final Logger	LOGGER						= LoggerFactory.getLogger(DraftHandler.class);
	// Without query options, the first 100 drafts are returned, sorted by subject in ascending
	// order.
	private static final String	DEFAULT_SORT_DIRECTION		= "asc";
	private static final DraftSortColumn	DEFAULT_SORT_COLUMN	= DraftSortColumn.SUBJECT;
	private static final int	DEFAULT_OFFSET				= 0;
	private static final int	DEFAULT_LIMIT				= 100;

	@Override
	public void process(HTTPMethod httpMethod, HttpServletRequest httpRequest, HttpServletResponse httpResponse, Map<String, String> pathParameters, Map<String, Object> servletAttributes)
					throws AuthorizationException, Throwable
	{
		if (!validateSecureMailEnabled(httpRequest, httpResponse))
			return;

		WebUserVO webUserVO = (WebUserVO) servletAttributes.get("webUserVO");

		if (!validateSendMailPermission(httpResponse, webUserVO))
			return;

		ListMailParameters listMailParameters = null;

		try
		{
			listMailParameters = parseParameters(pathParameters);
		}
		catch (IllegalArgumentException iae)
		{
			writeErrorResponse(httpResponse, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, iae.getLocalizedMessage()));
			return;
		}

		List<PackageVO> packageVOs = new ArrayList<PackageVO>();
		PackageDAO packageDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getPackageDAO();
		int totalCount = 0;

		try
		{
			// The page query and the count query use the same user, status filter and null third
			// argument, so the total describes the same set that is being paged.
			PackageStatus[] packageStatus = new PackageStatus[] { PackageStatus.DRAFT };
			packageVOs = packageDAO.getPackages(webUserVO.getName(), packageStatus, null, listMailParameters.getOffset(), listMailParameters.getLimit(), listMailParameters.getSort(),
							listMailParameters.getDirection());
			totalCount = packageDAO.getPackagesCount(webUserVO.getName(), packageStatus, null);

			// An offset past the end is rejected only when it is nonzero and drafts exist. For
			// example, 5 drafts with offset 5 give a 400, while offset 10 with no drafts gives an
			// empty list.
			if (listMailParameters.getOffset() != 0 && totalCount != 0 && totalCount <= listMailParameters.getOffset())
			{
				writeErrorResponse(httpResponse, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, RESTMessages.getString("invalid.offset.size")));
				return;
			}
		}
		catch (NoDataFoundException nodfe)
		{
			// No data means an empty list rather than an error. totalCount stays 0 if getPackages
			// threw, so hasMoreRecords comes out false.
			packageVOs = new ArrayList<PackageVO>();
		}
		catch (DAOException daoe)
		{
			packageVOs = new ArrayList<PackageVO>();
			LOGGER.error(daoe.getMessage(), daoe);
			writeErrorResponse(httpResponse, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, new RestError(RestErrorStatus.INTERNAL_ERROR, RESTMessages.getString("error.unknown")));
			return;
		}

		// More records exist when the end of this page falls short of the total. With limit 100
		// and 150 drafts, offset 0 gives 100 < 150, which is true, and offset 100 gives 200 < 150,
		// which is false.
		boolean hasMoreRecords = listMailParameters.getLimit() + listMailParameters.getOffset() < totalCount;
		List<DraftParameters> records = new ArrayList<DraftParameters>();

		for (PackageVO packageVO : packageVOs)
		{
			DraftParameters draftParameters = new DraftParameters();
			draftParameters.setSubject(packageVO.getSubject());
			draftParameters.setToAddress(packageVO.getToAddressAbbr());
			draftParameters.setCcAddress(packageVO.getCcAddressAbbr());
			draftParameters.setBccAddress(packageVO.getBccAddressAbbr());
			// modifiedOn is formatted as an ISO-8601 instant in UTC with a trailing Z, whatever
			// the server's time zone.
			draftParameters.setModifiedOn(DateTimeFormatter.ISO_INSTANT.format(packageVO.getModifiedOn().toInstant()));
			draftParameters.setPackageSize(String.valueOf(packageVO.getPackageSize()));
			draftParameters.setPackageId(packageVO.getId());
			records.add(draftParameters);
		}

		ListPackageParameters listPackageParameters = new ListPackageParameters();
		listPackageParameters.setRecords(records);
		listPackageParameters.setHasMoreRecords(hasMoreRecords);
		writeResponse(httpResponse, listPackageParameters);
	}

	@Override
	public boolean isGenericAuthentication()
	{
		return true;
	}

	// Checks direction, sort, offset and limit in that order. The first invalid one throws
	// IllegalArgumentException with a localized message, and any option that is absent gets its
	// default.
	private ListMailParameters parseParameters(Map<String, String> args)
	{
		ListMailParameters result = new ListMailParameters();

		String sortDirection = args.get("direction");

		if (sortDirection != null)
		{
			// The match is case-sensitive, so "ASC" or "Desc" is rejected.
			if (!sortDirection.equals("asc") && !sortDirection.equals("desc"))
				throw new IllegalArgumentException(RESTMessages.getString("invalid.sortDirection.value"));

			result.setDirection(sortDirection);
		}
		else
			result.setDirection(DEFAULT_SORT_DIRECTION);

		String sort = args.get("sort");

		if (sort != null)
		{
			DraftSortColumn draftSortColumn = DraftSortColumn.parse(sort);

			// For TO_ADDRESS the sort uses "to_address_abbr", the abbreviated value that each row
			// shows, instead of the column's own code.
			if (draftSortColumn.equals(DraftSortColumn.TO_ADDRESS))
				result.setSort("to_address_abbr");
			else
				result.setSort(draftSortColumn.getCode());
		}
		else
			result.setSort(DEFAULT_SORT_COLUMN.getCode());

		if (args.get("offset") != null)
		{
			try
			{
				// Integer.valueOf throws NumberFormatException for text such as "abc" or for
				// numbers outside the int range, and both map to the same message. The
				// IllegalArgumentException for a negative value is not caught by the
				// NumberFormatException handler, so it propagates unchanged. Zero is accepted.
				result.setOffset(Integer.valueOf(args.get("offset")));

				if (result.getOffset() < 0)
					throw new IllegalArgumentException(RESTMessages.getString("invalid.offset.value"));
			}
			catch (NumberFormatException nfe)
			{
				throw new IllegalArgumentException(RESTMessages.getString("invalid.offset.value"));
			}
		}
		else
			result.setOffset(DEFAULT_OFFSET);

		if (args.get("limit") != null)
		{
			try
			{
				result.setLimit(Integer.valueOf(args.get("limit")));

				// The limit must be at least 1, so 0 or a negative value gives the limit error.
				if (result.getLimit() <= 0)
					throw new IllegalArgumentException(RESTMessages.getString("invalid.limit.value"));
			}
			catch (NumberFormatException nfe)
			{
				throw new IllegalArgumentException(RESTMessages.getString("invalid.limit.value"));
			}
		}
		else
			result.setLimit(DEFAULT_LIMIT);

		return result;
	}
}
