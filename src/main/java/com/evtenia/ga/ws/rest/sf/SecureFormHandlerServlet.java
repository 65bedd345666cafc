/*
 * Dispatches secure-form REST calls to the handlers of a RestApplication named in the servlet's
 * init parameters. init creates the application and reads the root URI once. Every HTTP verb
 * funnels into processRequest, which reduces the request URI to a handler-relative path and asks
 * RestHandlerFactory for a handler. It then merges path and query parameters and calls process
 * with null attributes. Unknown resources get 405 and handler failures a generic 400, and any
 * session is invalidated after each request, so no session state survives between calls.
 */
package com.evtenia.ga.ws.rest.sf;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.dpa.j2ee.services.ServletUtilities;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestApplication;
import com.evtenia.ga.ws.rest.RestHandler;
import com.evtenia.ga.ws.rest.RestHandlerFactory;
import com.evtenia.ga.ws.rest.RestHandlerServlet;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureFormHandlerServlet extends HttpServlet
{
  private static final long serialVersionUID = -5380812709370872086L;

  /**
   * The logger is keyed to RestHandlerServlet, so these messages appear under that category.
   */
  private static final Logger LOGGER= LoggerFactory.getLogger(RestHandlerServlet.class);

  private static final String APPLICATION_PARM= "APPLICATION_CLASS";
  private static final String ROOT_URI_PARM= "ROOT_URI";

  /**
   * Set once in init and then only read by the request threads that share this servlet instance.
   */
  private RestApplication application= null;
  private String rootURI= null;

  public void init()
    throws ServletException
  {
    String applicationClassName= getInitParameter(SecureFormHandlerServlet.APPLICATION_PARM);

    if(StringUtilities.isEmpty(applicationClassName))
      throw new ServletException("Missing application class parameter");

    try
    {
      Class<?> applicationClass= Class.forName(applicationClassName);
      // Needs a public no-argument constructor; a missing class, failed construction or failed
      // cast is wrapped in ServletException, so the servlet fails to start.
      application= (RestApplication)applicationClass.newInstance();
    }
    catch(Exception e)
    {
      throw new ServletException(e);
    }

    rootURI= getInitParameter(SecureFormHandlerServlet.ROOT_URI_PARM);

    if(StringUtilities.isEmpty(rootURI))
      throw new ServletException("Missing root URI parameter");
  }

  protected void doPost(final HttpServletRequest httpRequest, final HttpServletResponse response)
    throws ServletException, IOException
  {
    processRequest(HTTPMethod.POST, httpRequest, response);
  }

  protected void doDelete(final HttpServletRequest httpRequest, final HttpServletResponse response)
    throws ServletException, IOException
  {
    processRequest(HTTPMethod.DELETE, httpRequest, response);
  }

  protected void doGet(final HttpServletRequest httpRequest, final HttpServletResponse response)
    throws ServletException, IOException
  {
    processRequest(HTTPMethod.GET, httpRequest, response);
  }

  protected void doOptions(final HttpServletRequest httpRequest, final HttpServletResponse response)
    throws ServletException, IOException
  {
    processRequest(HTTPMethod.OPTIONS, httpRequest, response);
  }

  protected void doPut(final HttpServletRequest httpRequest, final HttpServletResponse response)
    throws ServletException, IOException
  {
    processRequest(HTTPMethod.PUT, httpRequest, response);
  }

  private void processRequest(final HTTPMethod method,
                              final HttpServletRequest httpRequest,
                              final HttpServletResponse response)
    throws IOException
  {
    String responseString= null;

    ServletUtilities.scrubSessionIDFromCookie(response);

    try
    {
      String uri= getContextRelativeURI(httpRequest);

      RestHandler handler= RestHandlerFactory.getHandler(application, uri, method);

      // A null handler is always answered with 405 and a plain-text message naming the path.
      if(handler == null)
      {
        responseString= "Unknown Rest Secure Form resource for: " + uri;

        response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
        writeOutput(response, responseString);
      }
      else
      {
        try
        {
          String handlerPath= RestHandlerFactory.getHandlerPath(handler);

          Map<String, String> parameters= extractParameters(httpRequest, handlerPath, uri);

          // Attributes are null because this servlet never calls application.authenticate.
          handler.process(method, httpRequest, response,parameters, null);
        }
        catch(Throwable e)
        {
          LOGGER.error("Erroring executing secure form rest",e);
          responseString= "Unexpected Error";

          response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
          writeOutput(response, responseString);
        }
      }
    }
    finally
    {
      // getSession(false) never creates a session, and invalidating after each request, on success
      // or failure, leaves no session behind.
      HttpSession httpSession= httpRequest.getSession(false);

      if(httpSession!=null)
        httpSession.invalidate();
    }
  }

  public static void writeOutput(HttpServletResponse response, String output)
  {
    OutputStream oStream= null;

    try
    {
      oStream= response.getOutputStream();
      // getBytes() uses the platform default charset, and the stream is closed after writing,
      // which ends the response.
      oStream.write(output.getBytes());
    }
    catch(Throwable e)
    {
      LOGGER.error("Error writing output message",e);
    }
    finally
    {
      IOUtils.closeQuietly(oStream);
    }
  }

  private Map<String, String> extractParameters(HttpServletRequest httpRequest,
                                                String requestPattern,
                                                String request)
    throws UnsupportedEncodingException
  {
    // Segments are matched by position. For example, pattern "/forms/:id" and request
    // "/forms/a%20b" split to ["", "forms", ":id"] and ["", "forms", "a%20b"], giving id = "a b".
    // A request with fewer segments than the pattern throws ArrayIndexOutOfBoundsException, which
    // processRequest turns into 400.
    String[] requestPatternParts= requestPattern.split("/");
    String[] requestParts= request.split("/");

    Map<String, String> retVal= new HashMap<String, String>(requestPatternParts.length);

    for(int i= 0; i < requestPatternParts.length; i++)
    {
      String requestPatternPart= requestPatternParts[i];
      String requestPart= requestParts[i];

      if(requestPatternPart.startsWith(":"))
        retVal.put(requestPatternPart.substring(1), URLDecoder.decode(requestPart, "UTF-8"));
    }

    Map<String, String[]> httpParameters= httpRequest.getParameterMap();

    // Request parameters are added after the path values, so a parameter with the same name
    // overrides a path value, and for a multi-valued parameter only the last value is kept.
    for(String name : httpParameters.keySet())
    {
      String[] values= httpParameters.get(name);
      for(String value : values)
        retVal.put(name, value);
    }

    return retVal;
  }

  /**
   * Example: with context "/app" and rootURI "/sf", the URI "/app/sf/forms/1;jsessionid=x" becomes
   * "/sf/forms/1", and split("/sf")[1] gives "/forms/1". rootURI is treated as a regular
   * expression. If it occurs twice, only the text between the first two matches is returned. A URI
   * equal to the root has no element 1, and that exception leaves processRequest after its finally
   * block runs.
   */
  private String getContextRelativeURI(final HttpServletRequest request)
  {
    String uri= request.getRequestURI();
    String context= request.getContextPath();
    if(uri.startsWith(context))
      uri= uri.substring(context.length());

    int sessionIdIndex= uri.indexOf(";");
    if(sessionIdIndex != -1)
      uri= uri.substring(0, sessionIdIndex);

    return uri.split(rootURI)[1];
  }
}
