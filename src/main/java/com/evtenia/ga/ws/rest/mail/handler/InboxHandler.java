/*
 * Returns one page of the caller's inbox. process checks secure mail and the user, then turns the
 * direction, sort, offset and limit entries of pathParams into a ListMailParameters, using
 * defaults for missing ones. It counts the inbox, fetches one page from the PackageDAO and pairs
 * each package with the caller's recipient entry. Each package becomes an InboxParameters record
 * with timestamps formatted as ISO-8601 instants in UTC. The response holds the page and a flag
 * telling whether more records lie past it.
 */
package com.evtenia.ga.ws.rest.mail.handler;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.PackageDAO;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.forms.securemail.InboxSortColumn;
import com.evtenia.dpa.packages.InboxPackage;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestError;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.mail.parameter.InboxParameters;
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

@RestPath("/v1/inbox")
@SupportedMethods(methods=HTTPMethod.GET)
public class InboxHandler extends AbstractSecureMailHandler {
	private static final Logger LOGGER = LoggerFactory.getLogger(InboxHandler.class);
	/**
	 * The defaults give the newest sent packages first, at most 100 per page, starting from the
	 * first.
	 */
	private static final String DEFAULT_SORT_DIRECTION = "desc";
	private static final InboxSortColumn DEFAULT_SORT_COLUMN = InboxSortColumn.SENT_ON;
	private static final int DEFAULT_OFFSET=0;
	private static final int DEFAULT_LIMIT=100;
	
	@Override
	public void process(HTTPMethod requestType,HttpServletRequest request,HttpServletResponse response,Map<String, String> pathParams,Map<String, Object> data) throws AuthorizationException,Throwable {
		if(!this.validateSecureMailEnabled(request, response)) {
			return;
		}
		
		WebUserVO user=(WebUserVO)data.get("webUserVO");
		if(user==null) {
			this.writeErrorResponse(response, HttpServletResponse.SC_FORBIDDEN, new RestError(RestErrorStatus.PERMISSION_DENIED, RESTMessages.getString("error.permissionDenied")));
			return;
		}
		
		ListMailParameters params=null;
		try {
			// parseParameters reports every bad value as an IllegalArgumentException whose
			// localized message becomes the 400 error text.
			params=this.parseParameters(pathParams);
			
		} catch(IllegalArgumentException e) {
			this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, e.getLocalizedMessage()));
			return;
		}

		List<InboxPackage> packages = new ArrayList<>();
        PackageDAO pkgDAO=DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getPackageDAO();
        int totalRecords=0;
        
        try {
            totalRecords = pkgDAO.getInboxPackageCount(user);
            // An offset at or past the end is rejected only when it is nonzero and the inbox is
            // not empty. For example, with 10 records, offset 10 is rejected and offset 9 returns
            // the last record, while an empty inbox accepts any offset.
            if(params.getOffset()!=0 && totalRecords!=0 && totalRecords<=params.getOffset()) {
            	this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, RESTMessages.getString("invalid.offset.size")));
            	return;
            }
            
            // An empty inbox skips the page query and returns no records.
            if(totalRecords>0) {
            	List<PackageVO> l=pkgDAO.getInboxPackages(user, params.getOffset(), params.getLimit(),params.getSort(), params.getDirection());
	            for (PackageVO pkg : l) {
	            	// Only packages that list the caller as a recipient are kept, so a page can
	            	// hold fewer records than the limit.
	            	for(PackageRecipientVO r : pkg.getRecipients()) {
	            		if(r.getUserId()==user.getId()) {
	            			packages.add(new InboxPackage(pkg, r));
	            			break;
	            		}
	            	}
	            }
            }
            
        } catch (NoDataFoundException e){
            // No data is treated as an empty page with a normal response, not as an error.
            packages = new ArrayList<>();
            
        } catch (DAOException e) {
            packages = new ArrayList<>();
            LOGGER.error(e.getMessage(),e);
            this.writeErrorResponse(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,new RestError(RestErrorStatus.INTERNAL_ERROR, RESTMessages.getString("error.unknown")));
            return;
        }
        
        // For example, with limit 100 and 250 records, offset 0 gives 100 < 250, so the flag is
        // true, and offset 200 gives 300 < 250, so it is false.
        boolean hasMore= (params.getLimit() + params.getOffset()) < totalRecords;
        List<InboxParameters> l=new ArrayList<>();
        
        for(InboxPackage p : packages) {
        	PackageVO pkg=p.getPkg();
        	InboxParameters iParam=new InboxParameters();
        	iParam.setSubject(pkg.getSubject());
        	iParam.setFromAddress(pkg.getFromAddress());
        	// expiresOn is optional and left unset when the package has none.
        	if(pkg.getExpiresOn()!=null) {
        		iParam.setExpiresOn(DateTimeFormatter.ISO_INSTANT.format(pkg.getExpiresOn().toInstant()));
        	}
        	iParam.setSentOn(DateTimeFormatter.ISO_INSTANT.format(pkg.getSentOn().toInstant()));
        	// The size is sent as a decimal string.
        	iParam.setPackageSize(String.valueOf(pkg.getPackageSize()));
        	iParam.setPackageId(pkg.getId());
        	
        	l.add(iParam);
        }
        
        ListPackageParameters pList=new ListPackageParameters();
        pList.setRecords(l);
        pList.setHasMoreRecords(hasMore);
        
        this.writeResponse(response, pList);
	}

	@Override
	public boolean isGenericAuthentication() {
		return true;
	}
	
	/**
	 * direction must be exactly "asc" or "desc", with case significant. sort is parsed into a
	 * column and stored as its code. offset must be 0 or more and limit must be 1 or more. A
	 * non-numeric value and an out-of-range value give the same message; for example, limit "0"
	 * and limit "abc" both give invalid.limit.value.
	 */
	private ListMailParameters parseParameters(Map<String, String> pathParams) {
		ListMailParameters param = new ListMailParameters();

		String direction = pathParams.get("direction");
		if(direction!=null) {
			if(!direction.equals("asc") && !direction.equals("desc")) {
				throw new IllegalArgumentException(RESTMessages.getString("invalid.sortDirection.value"));
			}
			param.setDirection(direction);

		} else {
			param.setDirection(DEFAULT_SORT_DIRECTION);
		}
		
		String sort = pathParams.get("sort");
		if(sort!=null) {
			param.setSort(InboxSortColumn.parse(sort).getCode());
			
		} else {
			param.setSort(DEFAULT_SORT_COLUMN.getCode());
		}
		
		if(pathParams.get("offset")!=null) {
			try {
				param.setOffset(Integer.valueOf(pathParams.get("offset")));
				if(param.getOffset()<0) {
					// This IllegalArgumentException is not a NumberFormatException, so it passes
					// the catch below unchanged.
					throw new IllegalArgumentException(RESTMessages.getString("invalid.offset.value"));
				}
				
			} catch(NumberFormatException e) {
				throw new IllegalArgumentException(RESTMessages.getString("invalid.offset.value"));
			}

		} else {
			param.setOffset(DEFAULT_OFFSET);
		}
		
		if(pathParams.get("limit")!=null) {
			try {
				param.setLimit(Integer.valueOf(pathParams.get("limit")));
				if(param.getLimit()<=0) {
					throw new IllegalArgumentException(RESTMessages.getString("invalid.limit.value"));
				}
				
			} catch(NumberFormatException e) {
				throw new IllegalArgumentException(RESTMessages.getString("invalid.limit.value"));
			}
			
		} else {
			param.setLimit(DEFAULT_LIMIT);
		}

		return param;
	}	
}
