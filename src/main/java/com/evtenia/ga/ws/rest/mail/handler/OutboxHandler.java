/*
 * Lists the sender's outbox: active packages whose send status is FAILED, NOT_SENT, PENDING or
 * SENDING, paged and sorted. process checks that secure mail is enabled and that the user may send
 * mail, then turns the direction, sort, offset and limit values into ListMailParameters through
 * parseParameters. An IllegalArgumentException from that step becomes a 400. It then counts
 * matching packages, fetches one page only if the count is positive, and rejects an offset at or
 * beyond the count. Each PackageVO is mapped to an OutboxParameters record, and the records are
 * written with a flag saying whether more lie past this page.
 */
package com.evtenia.ga.ws.rest.mail.handler;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.PackageDAO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.forms.securemail.OutboxSortColumn;
import com.evtenia.dpa.packages.PackageSendStatus;
import com.evtenia.dpa.packages.PackageStatus;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.ui.wc.securemail.SecureMailMessages;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestError;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.mail.parameter.ListMailParameters;
import com.evtenia.ga.ws.rest.mail.parameter.ListPackageParameters;
import com.evtenia.ga.ws.rest.mail.parameter.OutboxParameters;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents the /v1/outbox REST handler.  A
 * GET gives access to list the outbox packages as well as sort and retrieve details
 * Other request types are not supported.
 */
@RestPath(value="/v1/outbox")
@SupportedMethods(methods={
    HTTPMethod.GET
    }
)
public class OutboxHandler extends AbstractSecureMailHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(OutboxHandler.class);

    // Defaults used when a value is absent: ascending order, offset 0 and a page of 100. The
    // default sort column is assigned in the static block at the end of the class.
    private static final String DEFAULT_SORT_DIRECTION = "asc";
    private static final OutboxSortColumn DEFAULT_SORT_COLUMN;
    private static final int DEFAULT_OFFSET = 0;
    private static final int DEFAULT_LIMIT = 100;

    @Override
    public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, Map<String, String> pathVars, Map<String, Object> metaData) throws AuthorizationException, Throwable {


        if (!validateSecureMailEnabled(request, response)) {
            return;
        }

        WebUserVO user = (WebUserVO)metaData.get("webUserVO");

        if (!validateSendMailPermission(response, user)) {
           return;
        }

        ListMailParameters parms = null;
       // Extract out the request parameters from the request
        try {
            // The paging and sort values are read from the pathVars map, not directly from the
            // request.
            parms = parseParameters(pathVars);
        }
        catch(IllegalArgumentException e) {
            this.writeErrorResponse(
               response,
               HttpServletResponse.SC_BAD_REQUEST,
               new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, e.getLocalizedMessage())
            );
            return;
        }

        List pvos = new ArrayList();
        PackageDAO pdao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getPackageDAO();
        int packagesCount = 0;
        try {
            // Packages with any other package status or send status are not listed.
            PackageStatus [] status = {PackageStatus.ACTIVE};
            PackageSendStatus[] sendStatus = {PackageSendStatus.FAILED, PackageSendStatus.NOT_SENT, PackageSendStatus.PENDING, PackageSendStatus.SENDING};
            // The count comes first; when it is zero the page query is skipped and pvos stays
            // empty.
            packagesCount = pdao.getPackagesCount(user.getName(), status, sendStatus);
            if (packagesCount > 0) {
                pvos = pdao.getPackages(
                    user.getName(),
                    status,
                    sendStatus,
                    parms.getOffset().intValue(),
                    parms.getLimit().intValue(),
                    parms.getSort(),
                    parms.getDirection()
                );
            }
            // If we only have 0 messages then we're ok, otherwise check is the offset value is greater than the number of messages
            if (parms.getOffset() != 0 && packagesCount != 0 && packagesCount <= parms.getOffset()) {
                this.writeErrorResponse(
                   response,
                   HttpServletResponse.SC_BAD_REQUEST,
                   new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, RESTMessages.getString("invalid.offset.size"))
                );
                return;
            }
        }
        catch(NoDataFoundException e) {
            pvos = new ArrayList();
        }
        catch(DAOException e) {
            LOGGER.error(e.getMessage(), e);
            writeErrorResponse(
                response,
                HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                new RestError(RestErrorStatus.INTERNAL_ERROR, RESTMessages.getString("error.unknown"))
            );
            return;
        }

        // Check to see if any records were left out
        boolean moreRecords = parms.getLimit().intValue() + parms.getOffset().intValue() < packagesCount;
        List records = new ArrayList();

        OutboxParameters dom = null;
        for (Iterator it = pvos.iterator(); it.hasNext(); ) {
            PackageVO pvo = (PackageVO)it.next();
            dom = new OutboxParameters();
            dom.setSubject(pvo.getSubject());
            // The address fields use the abbreviated forms of the to, cc and bcc lists.
            dom.setToAddress(pvo.getToAddressAbbr());
            dom.setCcAddress(pvo.getCcAddressAbbr());
            dom.setBccAddress(pvo.getBccAddressAbbr());
            // The status label is treated as a message key and resolved to English; a null send
            // status leaves the field unset.
            if (pvo.getSendStatus() != null) {
                dom.setSendStatus(SecureMailMessages.getEnglishString(pvo.getSendStatus().getLabel()));
            }
            dom.setModifiedOn(DateTimeFormatter.ISO_INSTANT.format(pvo.getModifiedOn().toInstant()));
            dom.setPackageSize(String.valueOf(pvo.getPackageSize()));
            dom.setPackageId(pvo.getId());
            records.add(dom);
        }

        ListPackageParameters result = new ListPackageParameters();
        result.setRecords(records);
        result.setHasMoreRecords(moreRecords);
        this.writeResponse(response, result);
    }

    @Override
    public boolean isGenericAuthentication() {
        return true;
    }

    /**
     * This method returns a ListMailParameters populated from the supplied
     * map of parameters.
     *
     * @param pathVars the request parameters
     * @return the parsed list parameters
     */
    private ListMailParameters parseParameters(Map<String, String> pathVars) {
        // Direction must be exactly "asc" or "desc", which is case-sensitive. Offset must parse as
        // an int and be at least 0; limit must parse and be at least 1, with no upper bound.
        // Inside each try, the range check throws a plain IllegalArgumentException, which the
        // NumberFormatException handler does not catch, so it propagates unchanged. Example: "-5"
        // parses but fails the range check, while "abc" fails parsing. Both end in the same
        // message.
        ListMailParameters parms = new ListMailParameters();

        // Get the direction
        String dir = pathVars.get("direction");
        if (dir != null) {
            if (!dir.equals("asc") && !dir.equals("desc")) {
                throw new IllegalArgumentException(RESTMessages.getString("invalid.sortDirection.value"));
            }
            parms.setDirection(dir);
        }
        else {
            parms.setDirection(DEFAULT_SORT_DIRECTION);
        }

        // Get the sort column
        String sort = pathVars.get("sort");
        if (sort != null) {
            OutboxSortColumn col = OutboxSortColumn.parse(sort);

            // TO_ADDRESS sorts by the literal column name "to_address_abbr"; every other column
            // sorts by its own code.
            if (col.equals(OutboxSortColumn.TO_ADDRESS)) {
                parms.setSort("to_address_abbr");
            }
            else {
                parms.setSort(col.getCode());
            }
        }
        else {
            parms.setSort(DEFAULT_SORT_COLUMN.getCode());
        }

        // Get the start offset
        if (pathVars.get("offset") != null) {
            try {
                parms.setOffset(Integer.valueOf(pathVars.get("offset")));
                if (parms.getOffset() < 0) {
                    throw new IllegalArgumentException(RESTMessages.getString("invalid.offset.value"));
                }
            }
            catch(NumberFormatException e) {
                throw new IllegalArgumentException(RESTMessages.getString("invalid.offset.value"));
            }
        }
        else {
            parms.setOffset(DEFAULT_OFFSET);
        }

        // Get the limit
        if (pathVars.get("limit") != null) {
            try {
                parms.setLimit(Integer.valueOf(pathVars.get("limit")));
                if (parms.getLimit() <= 0) {
                    throw new IllegalArgumentException(RESTMessages.getString("invalid.limit.value"));
                }
            }
            catch(NumberFormatException e) {
                throw new IllegalArgumentException(RESTMessages.getString("invalid.limit.value"));
            }
        }
        else {
            parms.setLimit(DEFAULT_LIMIT);
        }

        return parms;
    }

    static {
        // Runs at class initialization, so DEFAULT_SORT_COLUMN is SUBJECT before any request can
        // call parseParameters.
        DEFAULT_SORT_COLUMN = OutboxSortColumn.SUBJECT;
    }
}
