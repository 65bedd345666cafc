/*
 * Picks the handler for a request by reflection. It scans the application's handler classes, then
 * its singleton objects, and returns the first whose RestPath pattern and SupportedMethods list
 * match the path and HTTP method. A class yields a fresh instance per call and a singleton yields
 * the shared object; null means nothing matched. getHandlerPath reads the pattern back from a
 * handler, or returns null if its class has none.
 */
package com.evtenia.ga.ws.rest;

import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestHandlerFactory
{
	private static final Logger LOGGER = LoggerFactory.getLogger(RestHandlerFactory.class);

	public static RestHandler getHandler(final RestApplication app, 
										 final String path, 
										 final HTTPMethod httpMethod)
	{
		Class<?> clz = null;
		Set<Class<?>> classes = app.getClasses();
		for(final Iterator<Class<?>> it=classes.iterator();it.hasNext();)
		{
			clz = it.next();
			if(!clz.isAnnotationPresent(RestPath.class))
				continue;
			RestPath restPath = clz.getAnnotation(RestPath.class);
			String uriPath = restPath.value();
			if(!clz.isAnnotationPresent(SupportedMethods.class))
				continue;
			SupportedMethods supportedMethods = clz.getAnnotation(SupportedMethods.class);
			HTTPMethod[] httpMethods = supportedMethods.methods();
			for(HTTPMethod aMethod : httpMethods)
			{
				if(aMethod == httpMethod)
				{					
					if(doesURIMatch(uriPath, path))
					{
						try
						{
							clz = Class.forName(clz.getName());
							// Creates a new instance on each call; if this fails, the error is
							// logged and scanning continues with later methods and classes.
							return (RestHandler) clz.newInstance();
						}
						catch(Exception ex)
						{
							LOGGER.error("Unable to instanciate handler class: " + clz.getName());
						}
					}
				}
			}
		}
		Object obj = null;
		// Reached only when no class matched; the first matching singleton in the set's iteration
		// order wins.
		Set<Object> objList = app.getSingletons();
		for(final Iterator<Object> it=objList.iterator();it.hasNext();)
		{
			obj = it.next();
			clz = obj.getClass();
			if(!clz.isAnnotationPresent(RestPath.class))
				continue;
			RestPath restPath = clz.getAnnotation(RestPath.class);
			String uriPath = restPath.value();
			if(!clz.isAnnotationPresent(SupportedMethods.class))
				continue;
			SupportedMethods supportedMethods = clz.getAnnotation(SupportedMethods.class);
			HTTPMethod[] httpMethods = supportedMethods.methods();
			for(HTTPMethod aMethod : httpMethods)
			{
				if(aMethod == httpMethod)
				{					
					if(doesURIMatch(uriPath, path))
					{
						return (RestHandler) obj;
					}
				}
			}
		}
		return null;
	}

	public static String getHandlerPath(final RestHandler handler)
	{
		String uriPath = null;
		Class<? extends RestHandler> clz = handler.getClass();
		if(clz.isAnnotationPresent(RestPath.class))
		{
			RestPath restPath = clz.getAnnotation(RestPath.class);
			uriPath = restPath.value();			
		}
		return uriPath;
	}

	//--------------------------------------------------------------------------
	// Internals
	//--------------------------------------------------------------------------

	private static boolean doesURIMatch(String uriPath, String uri)
	{
		String uriParts[] = null;
		String pathParts[] = null;
		// String.split drops trailing empty parts, so "/devices/" and "/devices" both split to
		// ["", "devices"].
		pathParts = uriPath.split("/");
		uriParts = uri.split("/");
		// Without a wildcard, the pattern and the URI must have the same number of segments.
		if(!uriPath.contains("*"))
		{
			if(pathParts.length != uriParts.length)
			{
				return false;
			}
		}
		int cntr = 0;
		for(int i=0;i < pathParts.length;i++)
		{
			// A segment starting with ':' matches any value, and '*' matches the rest and stops
			// the scan, so a match needs it to be the last pattern segment; other segments compare
			// ignoring case.
			if(pathParts[i].startsWith(":"))
			{
				cntr++;
			}
			else if(pathParts[i].startsWith("*"))
			{
				cntr++;
				break;
			}
			else if(i < uriParts.length && pathParts[i].equalsIgnoreCase(uriParts[i]))
			{
				cntr++;
			}
		}
		if(cntr == pathParts.length)
		{
			return true;
		}
		return false;
	}
}
