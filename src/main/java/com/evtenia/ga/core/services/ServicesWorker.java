/*
 * Reads service state and listener definitions, and registers state callbacks on the service of
 * every server. Listener definitions come from a service's XML configuration. That XML is read
 * either from the local service file or through SystemWorkerDispatcher, which can fetch it from
 * another system. The XML is parsed, and each element with both a port and a name attribute
 * becomes a ListenerInfo. Element and attribute names depend on the service code. Every listener
 * method here ends in getServiceListeners(Service, String).
 */
package com.evtenia.ga.core.services;

import com.evtenia.commons.XMLUtilities;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.function.TriConsumer;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.services.Server;
import com.evtenia.dpa.services.Service;
import com.evtenia.dpa.system.SystemUtilities;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.workers.WorkerResponse;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.domain.DomainWorker;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.jgroups.Address;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServicesWorker
{
	private static Logger LOGGER = LoggerFactory.getLogger(ServicesWorker.class);

	public static boolean isServiceStarted(String serverId, String serviceName, Integer port)
	{
		boolean result = false;

		try
		{
			// Any exception returns false, e.g. a serverId of "abc" failing Integer.valueOf.
			final int serviceCodeInt = Integer.valueOf(serverId);

			Service service = Server.parse(serviceCodeInt).getService();
			result = service.isListenerStarted(serviceName, port);
		}
		catch (Exception ex)
		{
			LOGGER.error("Error checking if service is started", ex);
		}

		return result;
	}

	public static void addGatewayConsumer(String clientId, TriConsumer<String, String, Integer> startupConsumer, TriConsumer<String, String, Integer> shutdownConsumer)
	{
		// One consumer object is shared by every service; removeGatewayConsumer later removes it
		// from each of them by clientId.
		ServiceStateConsumer offlineServiceConsumer = new ServiceStateConsumer(clientId, startupConsumer, shutdownConsumer);
		Server.stream().forEach(server -> server.getService().addServiceStateConsumer(offlineServiceConsumer));
	}

	public static void removeGatewayConsumer(String clientId)
	{
		Server.stream().forEach(server -> server.getService().removeStateConsumer(clientId));
	}

	public static boolean isSystemRemote(String systemName)
	{
		// Any name other than this system's counts as remote, compared ignoring case, so "node1"
		// and a local name "NODE1" count as local.
		return !systemName.equalsIgnoreCase(SystemInfo.getName());
	}

	public static Optional<Integer> findLocalListenerPort(Service service, String listenerName) throws Exception
	{
		// Reads the local service file in the configured character encoding instead of asking the
		// dispatcher.
		List<ListenerInfo> list = getServiceListeners(service,
				FileUtilities.readAll(SystemUtilities.getServiceFile(service.getServiceCode()), DPASettings.getCurrentSettings().getCharacterEncoding()));

		// If several listeners share the name (ignoring case), any one of their ports may be
		// returned; no match gives an empty Optional.
		return list.stream().filter(x -> x.getName().equalsIgnoreCase(listenerName)).map(x -> x.getPort()).findAny();

	}
	
	public static Optional<Integer> findListenerPort(Service service,String systemName,Address address,String listenerName) throws Exception
	{	
		List<ListenerInfo> list = getServiceListeners(service,systemName,address);
		return list.stream().filter(x -> x.getName().equalsIgnoreCase(listenerName)).map(x -> x.getPort()).findAny();
	}

	public static List<ListenerInfo> getServiceListeners(Service service, String systemName,  Address address) throws Exception
	{
		WorkerResponse response = SystemWorkerDispatcher.getServiceXml(address, service.getLabel(), service.getServiceCode(), isSystemRemote(systemName));

		// An ERROR response rethrows its exception, or returns null when it carries none, so
		// callers must handle a null list.
		if (response.getStatus().equals(WorkerResponse.WorkerStatus.ERROR))
		{
			if (response.getException() != null)
				throw response.getException();
			else
				return null;
		}
		else
			return getServiceListeners(service, (String) response.getValue());
	}

	public static List<ListenerInfo> getServiceListeners(Service service, String xml) throws Exception
	{
		List<ListenerInfo> result = null;
		// The XML is turned into bytes with the configured charset before parsing, and
		// try-with-resources closes the stream.
		try (ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes(DPASettings.getCurrentSettings().getCharacterEncodingCharset())))
		{
			Document xmlDoc = null;

			xmlDoc = XMLUtilities.parse(bais);

			String listenerPropertyName = "listener";
			String portPropertyName = "port";
			String namePropertyName = "name";
			String localAddressPropertyName = "localAddress";
			String nameDomainPropertyName = "domain";

			// some service codes use a different element or attribute layout in their configuration
			switch (service.getServiceCode())
			{
				case 1:
				case 128:
					listenerPropertyName = "Connector";
					localAddressPropertyName = "address";
					break;
				case 32:
					portPropertyName = "controlPort";
					break;	
			}

			result = getListeners(xmlDoc, listenerPropertyName, portPropertyName, namePropertyName, localAddressPropertyName, nameDomainPropertyName);
		}
		return result;
	}

	private static List<ListenerInfo> getListeners(Document xmlDoc,String listenerPropertyName,String portPropertyName,String namePropertyName,String localAddressPropertyName, String domainNamePropertyName)
	{
		List<ListenerInfo> listenerInfos = new ArrayList<>();
		
		// getElementsByTagName searches the whole document, so matching elements at any depth are
		// included.
		NodeList listeners = xmlDoc.getElementsByTagName(listenerPropertyName);
		for (int i = 0; i < listeners.getLength(); i++)
		{
			try
			{
				Node listener = listeners.item(i);
				NamedNodeMap map = listener.getAttributes();
				Node portNode = map.getNamedItem(portPropertyName);
				Node nameNode = map.getNamedItem(namePropertyName);
				Node localAddressNode = map.getNamedItem(localAddressPropertyName);
				Node domainName = map.getNamedItem(domainNamePropertyName);
				// Elements missing a port or a name attribute are skipped without a warning.
				if (portNode != null && nameNode != null)
				{
					ListenerInfo li = new ListenerInfo();
					// A non-numeric port throws NumberFormatException. It is caught below, so only
					// that element is skipped, with a warning.
					li.setPort(Integer.parseInt(portNode.getNodeValue()));
					li.setName(nameNode.getNodeValue());
					if (localAddressNode != null && localAddressNode.getNodeValue() != null)
					{
						li.setAddress(localAddressNode.getNodeValue());
					}
					if (domainName != null && domainName.getNodeValue() != null)
					{
						// An unknown domain name leaves the domain id unset instead of failing the
						// element.
						DomainWorker.find(domainName.getNodeValue()).ifPresent(domainVO -> {
							li.setDomainId(domainVO.getId());
						});
					}
					listenerInfos.add(li);
				}
			}
			catch (Exception e1)
			{
				LOGGER.warn("Skipping listener mapping", e1);
			}
		}
		
		return listenerInfos;
	}
}
