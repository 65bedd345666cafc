/*
 * Static facade for resource operations: each method forwards its arguments in a single call to
 * ResourceController, or to ResourceTypeController for the two resource-type lookups, and returns
 * that result unchanged. The class holds no state, so calls need no order and every exception
 * comes straight from the controller. Several overloads exist only to fill in defaults, such as
 * zero paging bounds, a null name filter, zero agent ids or a one-element domain array, so that
 * each family ends in one controller method.
 */
package com.evtenia.ga.core.resource;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.ResourceTabPanel;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.resource.ResourceTypeVO;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.data.db.role.ResourcePermission;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.projects.resources.Resource;

import java.beans.IntrospectionException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Locale;

/**
 * API to manage all Resources related operations.
 */
public class ResourceAPI {

	public static List<ResourceVO> getResources(UserSession userSession, String rsrcTyp, List<DomainVO> domains) throws DAOException{
		// Passes 0 for start and count and a null nameFilter, so this overload and the paged ones
		// below all reach the same six-argument controller method.
		return ResourceController.getResources(userSession,rsrcTyp,domains,0,0,null);
	}
	
	public static List<ResourceVO> getResources(UserSession userSession, String rsrcTyp, List<DomainVO> domains, int start, int count) throws DAOException{
		// Same as the full form with a null nameFilter; the paging values are forwarded untouched.
		return ResourceController.getResources(userSession,rsrcTyp,domains,start,count,null);
	}
	
	public static List<ResourceVO> getResources(UserSession userSession, String rsrcTyp, List<DomainVO> domains, int start, int count, String nameFilter) throws DAOException{
		// Full form: rsrcTyp, domains, paging bounds and nameFilter all go to the controller as
		// given.
		return ResourceController.getResources(userSession,rsrcTyp,domains,start,count,nameFilter);
	}

    public static int getMFTResourceCount(String domainName) throws DAOException {
        // Unlike most methods here it takes only a domain name, with no UserSession, so nothing
        // about the caller is passed along.
        return ResourceController.getMFTResourceCount(domainName);
    }

	public static ResourceVO getDetails(UserSession userSession, ResourceVO rsrc) throws DAOException{
		// Looks up details from an existing ResourceVO rather than from type, name and domain ids
		// as the overloads below do.
		return ResourceController.getDetails(userSession, rsrc);
	}
	
	/**
	 * A single domain id is wrapped in a one-element array, so this and the array overload reach the
	 * same controller method.
	 */
	public static ResourceVO getDetails(UserSession userSession, String resourceType, String resourceName, int domainId, int agentId, int agentGroupId) throws DAOException{
		return ResourceController.getDetails(userSession,resourceType,resourceName,new int[]{domainId},agentId,agentGroupId);
	}
	
	/**
	 * Passes 0 for both agentId and agentGroupId.
	 */
	public static ResourceVO getDetails(UserSession userSession, String resourceType, String resourceName, int domainId) throws DAOException{
		return ResourceController.getDetails(userSession,resourceType,resourceName,new int[]{domainId},0,0);
	}
	
	public static ResourceVO getDetails(UserSession userSession, String resourceType, String resourceName, int[] domainIds, int agentId, int agentGroupId) throws DAOException{
		// General form that the int overloads above funnel into; a caller with several domains
		// passes them all in domainIds.
		return ResourceController.getDetails(userSession,resourceType,resourceName,domainIds,agentId,agentGroupId);
	}
	
	/**
	 * Array form of the domain ids, with agentId and agentGroupId both passed as 0.
	 */
	public static ResourceVO getDetails(UserSession userSession, String resourceType, String resourceName, int[] domainIds) throws DAOException{
		return ResourceController.getDetails(userSession,resourceType,resourceName,domainIds,0,0);
	}
	
	public static String getResourceXML(UserSession userSession, ResourceVO rsrc) throws DAOException{
		return ResourceController.getResourceXML(userSession,rsrc);
	}
	
	public static String getResourceXML(UserSession userSession, String resourceUri, String resourceType, int agentId) throws DAOException{
		// Reaches a different controller method, getResourceXml, keyed by resource URI, type and
		// agent id instead of a ResourceVO.
		return ResourceController.getResourceXml(userSession,resourceUri,resourceType,agentId);
	}
	
	public static void insert(UserSession userSession, ResourceVO rsrc) throws DAOException, BasicValidationException{
		// Insert may also report a BasicValidationException, while update below declares only
		// DAOException.
		ResourceController.insert(userSession,rsrc);
	}
	
	public static void update(UserSession userSession, ResourceVO rsrc) throws DAOException{
		ResourceController.update(userSession,rsrc);
	}
	
	public static void validateResourceNotWebocs(ResourceVO rsrc) throws DAOException{
		// Returns nothing, so the outcome reaches the caller only as a thrown DAOException or a
		// normal return.
		ResourceController.validateResourceNotWebocs(rsrc);
	}

	public static void validateForImport(Resource rsrc, Locale clientLocale) throws ValidationException{
		// Works on a Resource bean with the client's locale, not on a stored ResourceVO; problems
		// come back as ValidationException.
		ResourceController.validateForImport(rsrc,clientLocale);
	}
	
	public static ResourceBeanInfoResponse loadBeanInfo(Resource rsrc, Locale clientLocale) throws NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, IntrospectionException, NoDataFoundException {
		// The result bundles a bean descriptor, tab panels and warnings; the reflection exceptions
		// in the throws list pass through to the caller.
		return ResourceController.loadBeanInfo(rsrc,clientLocale);
	}
	
	public static void validateProperties(Resource rsrc, List<ResourceTabPanel> pnls, boolean isInit) throws ValidationException{		
		// Always passes true as the controller's fourth argument, which this facade does not let
		// callers change.
		ResourceController.validateProperties(rsrc,pnls,isInit,true);
	}
	
	public static int delete(UserSession userSession, ResourceVO rsrc) throws DAOException{
		// Returns the controller's int result as is.
		return ResourceController.delete(userSession, rsrc);
	}
	
	public static ResourceSearchResults search(UserSession userSession, ResourceSearchRequest request) throws DAOException{
		return ResourceController.search(userSession,request);
	}
	
	public static Resource getResourceObject(UserSession userSession, ResourceVO rsrc) throws DAOException{
		return ResourceController.getResourceObject(userSession,rsrc);
	}
	
	public static byte[] encode(UserSession userSession, Resource rsrc) throws EncodingException, UnsupportedEncodingException{
		// encode yields a byte array and encodeResource a String for the same bean; decode below
		// takes an XML string back to a Resource.
		return ResourceController.encode(userSession,rsrc);
	}
	
	public static String encodeResource(UserSession userSession, Resource rsrc) throws EncodingException, UnsupportedEncodingException{
		return ResourceController.encodeResource(userSession,rsrc);
	}
	
	public static Resource decode(UserSession userSession, String xml) throws EncodingException, UnsupportedEncodingException, DecodingException{
		return ResourceController.decode(userSession,xml);
	}
	
	public static List<ResourceTypeVO> getResourceTypes(boolean activeOnly) throws DAOException{
		// ResourceTypeController opens and closes its own database connection for each such call.
		return ResourceTypeController.getResourceTypes(activeOnly);
	}
	
	public static ResourceTypeVO getTypeDetails(UserSession userSession, ResourceTypeVO val) throws DAOException{
		return ResourceTypeController.getDetails(userSession, val);
	}
	
	public static List<ResourcePermission> getUserPermissions(ResourceVO rsrc) throws DAOException{
		// User and group permissions are fetched by separate calls, but saved or cleared together
		// in one call below.
		return ResourceController.getUserPermissions(rsrc);
	}
	
	public static List<ResourcePermission> getGroupPermissions(ResourceVO rsrc) throws DAOException {
		return ResourceController.getGroupPermissions(rsrc);
	}
	
	public static void savePermissions(UserSession userSession, ResourceVO rsrc, List<ResourcePermission> grantedUserPermissions, List<ResourcePermission> grantedGroupPermissions) throws DAOException {
		// Takes both granted lists at once; clearPermissions below has the same argument shape.
		ResourceController.savePermissions(userSession,rsrc,grantedUserPermissions,grantedGroupPermissions);
	}
	
	public static List<UserVO> getAvailableUsers(ResourceVO rsrc) throws DAOException {
		return ResourceController.getAvailableUsers(rsrc);
	}
	
	public static List<GroupVO> getAvailableGroups(ResourceVO rsrc) throws DAOException {
		return ResourceController.getAvailableGroups(rsrc);
	}
	
	public static void clearPermissions(UserSession userSession, ResourceVO rsrc, List<ResourcePermission> grantedUserPermissions, List<ResourcePermission> grantedGroupPermissions) throws DAOException {
		ResourceController.clearPermissions(userSession,rsrc,grantedUserPermissions,grantedGroupPermissions);
	}
	
	public static void hasDomainAccess(String resourceType, String resourceName, int domainId, int agentId, int agentGroupId) throws DAOException{
		// Returns nothing, so a failed access check can reach the caller only as the thrown
		// DAOException.
		ResourceController.hasDomainAccess(resourceType,resourceName,domainId,agentId,agentGroupId);
	}
}
