/*
 * Static helpers shared by services. They map a service type bit to a label and enforce each
 * service's upload rules from its current settings. They also pack event-type selections into an
 * integer bitmask and unpack them, and they build localized event-type choices for UI lists. The
 * encode and decode pair relies on each selected value being a distinct power of two, with decode
 * reading only the lowest MAX_BITS bits.
 */
package com.evtenia.dpa.services;

import com.evtenia.commons.Filter;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.EventTypeDAO;
import com.evtenia.dpa.dao.EventTypeVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.gsftp.GSFTPService;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.dpa.services.triggers.SelectItemComparator;
import com.evtenia.dpa.services.triggers.TriggerSelectItemLabels;
import com.evtenia.ga.core.services.gftp.GFTPSettings;
import com.evtenia.ga.core.services.gftps.GFTPSSettings;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.core.services.gofast.GoFastService;
import com.evtenia.ga.core.services.gofast.GoFastServiceSettings;
import com.evtenia.ga.core.services.gsftp.GSFTPSettings;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.faces.model.SelectItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** ServiceUtilities.
 * Collection of helper methods relating to services
 */
public class ServiceUtilities {
	private static final Logger LOGGER = LoggerFactory.getLogger(ServiceUtilities.class);
    /**
     * decode tests bits 0 to 9, that is, values 1 to 512.
     */
    public static final int MAX_BITS = 10;

    /**
     * Service types are single-bit values. Any other value, including 0 or a combination, returns
     * "ADMIN", while 128 returns "Admin".
     */
    public static String getServiceLabel(int serviceType) {
        if(serviceType == 1)
            return "HTTPS";
        if(serviceType == 2)
            return "FTP";
        if(serviceType == 4)
            return "FTPS";
        if(serviceType == 8)
            return "SFTP";
        if(serviceType == 16)
            return "AS2";
        if(serviceType == 256)
            return "AS4";
        if(serviceType == 32)
            return "GoFast";
        if(serviceType == 64)
            return "Agents";
        if(serviceType == 128)
            return "Admin";
        if(serviceType == 512)
        	return "PeSIT";
        return "ADMIN";
    }

    /**
     * The filter comes from the settings of the service's concrete type. Any service not listed,
     * such as AdminService, fails with "Invalid service." before the file name is checked.
     */
    public static void validateFileName(Service service, String fileName) throws ServiceException {
        Filter fileExtensionFilter = null;

        if(service instanceof GFTPService)
            fileExtensionFilter = GFTPSettings.getCurrentSettings().getFileExtensionFilter();
        else if(service instanceof GFTPSService)
            fileExtensionFilter = GFTPSSettings.getCurrentSettings().getFileExtensionFilter();
        else if(service instanceof GHTTPSService)
            fileExtensionFilter = GHTTPSSettings.getCurrentSettings().getGhttpsFileExtensionFilter();
        else if(service instanceof GSFTPService)
            fileExtensionFilter = GSFTPSettings.getCurrentSettings().getFileExtensionFilter();
        else if (service instanceof GoFastService)
        	fileExtensionFilter = GoFastServiceSettings.getCurrentSettings().getFileExtensionFilter();
        else
            throw new ServiceException("Invalid service.");

        // A rejected name is reported with the name in the message.
        if(!fileExtensionFilter.accept(fileName))
            throw new ServiceException("File '" + fileName + "' is rejected due to File Extension policy.");
    }

    /**
     * GoFastService is not listed here, so unlike validateFileName it fails with "Invalid
     * service.".
     */
    public static void validateInboundDirectoryRestriction(WebUserVO user, Service service, String uploadPath) throws ServiceException, FileSystemException {
        boolean restrictToInbound = false;

        if(service instanceof GFTPService)
            restrictToInbound = GFTPSettings.getCurrentSettings().isRestrictUploadsToInbound();
        else if(service instanceof GFTPSService)
            restrictToInbound = GFTPSSettings.getCurrentSettings().isRestrictUploadsToInbound();
        else if(service instanceof GHTTPSService)
            restrictToInbound = GHTTPSSettings.getCurrentSettings().isRestrictUploadsToInbound();
        else if(service instanceof GSFTPService)
            restrictToInbound = GSFTPSettings.getCurrentSettings().isRestrictUploadsToInbound();
        else
            throw new ServiceException("Invalid service.");

        if(restrictToInbound) {
            ServiceFileSystem ufs = user.getFileSystem();

            // Both paths are resolved through the user's own file system, so "/inbound" is
            // relative to that user's root. The upload is allowed only when isChildOf reports it
            // under that folder.
            if(!ServiceFileSystemUtilities.isChildOf(ufs.getFile("/inbound"), ufs.getFile(uploadPath))) {
               throw new ServiceException("Uploads are restricted to the /inbound folder.");
            }
        }
    }

    public static String getEventTypeLabel(int eventTypeId, Locale locale) {
        EventType eventType = EventType.parse(eventTypeId);
        String labelId = "lab.eventType." + eventType.getName();
        return TriggerSelectItemLabels.getString(labelId, locale);
    }
    
    /**
     * Encode the supplied selected values into an integer value for a byte field in the database. The
     * integer should be encoded so that bits 0-(MAX_BITS-1) indicate whether an event type is present.
     *
     * @param values The selected values.
     * @return The encoded value.
     */
    public static int encode(List<String> values) {
    	// Sums the parsed values. This equals a bitwise OR only when the values are distinct
    	// powers of two. Example: ["1","4","16"] gives 21. A non-numeric entry throws
    	// NumberFormatException.
    	if(values == null || values.isEmpty()) return 0;
    	
    	int sum = 0;
    	for(String value: values) {
    		sum += Integer.parseInt(value);
    	}
    	return sum;
    }

    /**
     * Decode the byte value retrieved from the database into the list of selected values
     *
     * @param value The byte value retrieved from the database.
     * @return The list of selected values.
     */
    public static List<String> decode(int value) {
    	List<String> ret = new ArrayList<>(MAX_BITS);
    	// i takes the values 1, 2, 4 and so on up to 512, then stops at 1024. Higher bits of value
    	// are ignored. Example: 21 gives ["1","4","16"], the reverse of the encode example.
    	for (int i = 1; i < Math.pow(2, MAX_BITS); i*=2) {
			if((value & i) >= 1) {
				ret.add(String.valueOf(i));
			}
		}
    	return ret;
    }
    
    /**
     * Convenience method that returns the event types as select items.
     * @param includeSystemStopEvent Indicates whether the system stop event should be included
     * @param locale The locale used for the labels
     * @return The event types as select items.
     */
	public static List<SelectItem> getEventTypes(boolean includeSystemStopEvent, Locale locale) {
    	// On a DAO failure the error is logged, shown to the UI and an empty list returned, so
    	// callers never get null.
    	EventTypeDAO dao = RDBMSDAOFactory.getInstance().getEventTypeDAO();
    	List<EventTypeVO> eventTypes = null;
    	List<SelectItem> ret = null;

		try {
			eventTypes = dao.getEventTypes(includeSystemStopEvent);
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
			return new ArrayList<SelectItem>();
		}
		ret = new ArrayList<>(eventTypes.size());
    	for(EventTypeVO v: eventTypes) {
    		// The item value is the event type id, and the label comes from the "lab.eventType."
    		// key for the type's name in the given locale.
    		SelectItem si = new SelectItem(v.getId(), TriggerSelectItemLabels.getString("lab.eventType." + v.getName(), locale));
    		ret.add(si);
    	}
    	
		// Sorted after labeling, so the order follows SelectItemComparator rather than DAO order.
		Collections.sort(ret, new SelectItemComparator());
		
    	return ret;
    }
}
