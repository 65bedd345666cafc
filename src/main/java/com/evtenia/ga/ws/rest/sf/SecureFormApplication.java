/*
 * Registers five secure-form handler classes and no singletons, and performs no authentication:
 * authenticate returns null for every request.
 */
package com.evtenia.ga.ws.rest.sf;

import com.evtenia.dpa.security.LoginException;
import com.evtenia.ga.ws.BasicAuthenticationRequiredException;
import com.evtenia.ga.ws.rest.RestApplication;
import com.evtenia.ga.ws.rest.sf.handler.CreateSecureFormHandler;
import com.evtenia.ga.ws.rest.sf.handler.DownloadAttachmentHandler;
import com.evtenia.ga.ws.rest.sf.handler.SubmitSecureFormHandler;
import com.evtenia.ga.ws.rest.sf.handler.UploadAttachmentHandler;
import com.evtenia.ga.ws.rest.sf.handler.UploadUniqueAttachmentHandler;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class SecureFormApplication implements RestApplication
{
  private Set<Class<?>> classes= null;
  private Set<Object> singletons= null;

  public SecureFormApplication()
  {
    // The capacity of 1 is only a sizing hint; the sets grow to hold the five classes added below.
    classes= new HashSet<Class<?>>(1);
    singletons= new HashSet<Object>(1);

    classes.add(CreateSecureFormHandler.class);
    classes.add(UploadAttachmentHandler.class);
    classes.add(UploadUniqueAttachmentHandler.class);
    classes.add(SubmitSecureFormHandler.class);
    classes.add(DownloadAttachmentHandler.class);
  }

  @Override
  public Set<Class<?>> getClasses()
  {
    return classes;
  }

  @Override
  public Set<Object> getSingletons()
  {
    return singletons;
  }

  @Override
  public Map<String, Object> authenticate(HttpServletRequest request)
    throws LoginException, BasicAuthenticationRequiredException
  {
    // No attribute map is produced here, so handlers must not depend on authentication attributes.
    return null;
  }
}
