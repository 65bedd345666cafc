/*
 * Converts Resource beans to and from XML under a "resource" root element, and loads stored
 * resources of one type with their beans attached. Decoding hands the decoder a map from old
 * dpa.resources class names to the current resource classes. getResources uses a connection the
 * caller supplies and does not close it. For each row it fetches the XML, decodes it, attaches a
 * domain context and stores the bean on the ResourceVO. Decoding failures there are rethrown as
 * DAOException.
 */
package com.evtenia.ga.core.resource;

import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.beans.XMLDecoder;
import com.evtenia.dpa.beans.XMLEncoder;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.data.db.resource.ResourceDAO;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.projects.resources.AS2Resource;
import com.evtenia.ga.projects.resources.AS400Resource;
import com.evtenia.ga.projects.resources.DatabaseResource;
import com.evtenia.ga.projects.resources.FTPResource;
import com.evtenia.ga.projects.resources.FTPSResource;
import com.evtenia.ga.projects.resources.GADirectorResource;
import com.evtenia.ga.projects.resources.GHTTPSResource;
import com.evtenia.ga.projects.resources.HTTPResource;
import com.evtenia.ga.projects.resources.HTTPSResource;
import com.evtenia.ga.projects.resources.MQResource;
import com.evtenia.ga.projects.resources.MailBoxResource;
import com.evtenia.ga.projects.resources.PGPKeyRingResource;
import com.evtenia.ga.projects.resources.Resource;
import com.evtenia.ga.projects.resources.SCPResource;
import com.evtenia.ga.projects.resources.SFTPResource;
import com.evtenia.ga.projects.resources.SMBResource;
import com.evtenia.ga.projects.resources.SMTPResource;
import com.evtenia.ga.projects.resources.SSHResource;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ResourceWorker {

	public static List<ResourceVO> getResources(Connection cnn, int resourceType, Locale clientLocale) throws DAOException{
		
		final List<ResourceVO> rList = new ArrayList<ResourceVO>(50);
		
		try{
			// The DAO's list is itself returned, with each ResourceVO filled in place.
			List<ResourceVO> list = ResourceDAO.getResources(cnn,resourceType);
			for (ResourceVO rsrcVO : list){
				// One more query per row fetches that resource's XML; decode also stamps
				// clientLocale on the bean.
				Resource  r= decode(ResourceDAO.getResourceXML(cnn,rsrcVO),clientLocale);
				r.setDomainContext(DomainAPI.createContext(rsrcVO.getDomain()));
				rsrcVO.setResourceObject(r);
			}
			
			return list;
		}
		catch (DecodingException e){
			// Wrapping keeps the signature to DAOException; the first row that fails to decode
			// ends the whole call.
			throw new DAOException(e);
		}
	}
	
	
	public static String encode(Resource rsrc, Locale clientLocale) throws EncodingException{
		XMLEncoder encoder = new XMLEncoder();
		// decode below sets the same "resource" root, so text written here and text read there use
		// one root name.
		encoder.setRootElement("resource");
		return encoder.encode(rsrc,clientLocale);
	}
	
	public static Resource decode(String str, Locale clientLocale) throws DecodingException{
		// A new decoder and a new mapping map are made on every call, so calls share no state.
		XMLDecoder decoder = new XMLDecoder(getOldResourceBeanImplMappings(),clientLocale);
		decoder.setRootElement("resource");
		// A root that decodes to something other than a Resource fails this cast with
		// ClassCastException.
		Resource ret = (Resource) decoder.decode(str);
		ret.setLocale(clientLocale);
		return ret;
	}
	
	public static Map<String, Class<?>> getOldResourceBeanImplMappings(){
		
		// Holds 17 entries; a fresh map is built on each call, so callers may change it without
		// affecting others.
		Map<String, Class<?>> map = new HashMap<String, Class<?>>(18);
		//Maps old resource class names to the current resource classes.
		map.put("com.evtenia.dpa.resources.GADirectorResource", GADirectorResource.class); 
		map.put("com.evtenia.dpa.resources.SMBResource", SMBResource.class); 
		map.put("com.evtenia.dpa.resources.AS2Resource", AS2Resource.class); 
		map.put("com.evtenia.dpa.resources.AS400Resource", AS400Resource.class); 
		map.put("com.evtenia.dpa.resources.DatabaseResource", DatabaseResource.class); 
		map.put("com.evtenia.dpa.resources.FTPResource", FTPResource.class); 
		map.put("com.evtenia.dpa.resources.FTPSResource", FTPSResource.class); 
		map.put("com.evtenia.dpa.resources.GHTTPSResource", GHTTPSResource.class); 
		map.put("com.evtenia.dpa.resources.HTTPResource", HTTPResource.class); 
		map.put("com.evtenia.dpa.resources.HTTPSResource", HTTPSResource.class); 
		map.put("com.evtenia.dpa.resources.MailBoxResource", MailBoxResource.class); 
		map.put("com.evtenia.dpa.resources.MQResource", MQResource.class); 
		map.put("com.evtenia.dpa.resources.PGPKeyRingResource", PGPKeyRingResource.class); 
		map.put("com.evtenia.dpa.resources.SMTPResource", SMTPResource.class); 
		map.put("com.evtenia.dpa.resources.SSHResource", SSHResource.class); 
		map.put("com.evtenia.dpa.resources.SCPResource", SCPResource.class); 
		map.put("com.evtenia.dpa.resources.SFTPResource", SFTPResource.class); 
		
		return map;
		
	}
}
