package com.evtenia.ga.ui.admin.util;

import com.evtenia.ga.ui.core.UIUtilities;

import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.component.visit.VisitCallback;
import javax.faces.component.visit.VisitContext;
import javax.faces.component.visit.VisitResult;
import javax.faces.context.FacesContext;

import org.apache.myfaces.component.visit.FullVisitContext;

/**
 * Checks a path's resource prefix against per-location permission flags.
 */
public class ResourcePathUtilities
{
  public static final String SMB_RESOURCE_PREFIX = "resource:smb://";
  public static final String SHARE_RESOURCE_PREFIX = "resource:share://";
  public static final String S3_RESOURCE_PREFIX = "resource:s3://";
  public static final String WEBDAV_RESOURCE_PREFIX = "resource:webdav://";
  public static final String SFTP_RESOURCE_PREFIX = "resource:sftp://";
  public static final String FTP_RESOURCE_PREFIX = "resource:ftp://";
  public static final String FTPS_RESOURCE_PREFIX = "resource:ftps://";
  public static final String AZURE_RESOURCE_PREFIX = "resource:azureblob://";

  /**
   * Checks file path against given attributes
   * 
   * @param filePath
   *          Path to check
   * @param networkAllowed
   *          Whether network locations are allowed
   * @param amazonS3Allowed
   *          Whether amazon s3 locations are allowed
   * @param webDAVAllowed
   *          Whether webdav locations are allowed
   * @param ftpAllowed
   *          Whether ftp locations are allowed
   * @param agentAllowed
   *          Whether agent locations are allowed
   * @param azureAllowed
   *          Whether azure locations are allowed
   * @return true if path is valid, false if not
   */
  public static boolean validateFilePath(String filePath, boolean networkAllowed, boolean amazonS3Allowed,
      boolean webDAVAllowed, boolean ftpAllowed, boolean agentAllowed, boolean azureAllowed)
  {
    return validatePrefixPermissions(filePath, networkAllowed, amazonS3Allowed, webDAVAllowed, ftpAllowed, agentAllowed,
        azureAllowed);

  }

  /**
   * This method will retrieve the ui component attributes and validate the passed in file path from base settings.
   * 
   * @param componentId
   *          Id of component in jsf page. If this is a upload or download tool then pass the id of the included
   *          fileUpload or fileDownload component in the respective tool page.
   * @param filePath
   *          Path to validate
   * @return
   *          true if path is valid, false if not
   */
  public static boolean validateFilePath(String componentId, String filePath)
  {
    // Uses the first component in the current view whose id matches.
    UIComponent component = findComponent(componentId);
    if (component == null)
    {
      UIUtilities.addError("Failed to find component : " + componentId);
      return false;
    }
    Map<String, Object> componentAttributes = component.getAttributes();

    // Each flag is unboxed, so a component missing any of these attributes throws
    // NullPointerException.
    return validatePrefixPermissions(filePath, (Boolean)componentAttributes.get("networkAllowed"),
        (Boolean)componentAttributes.get("amazonS3Allowed"), (Boolean)componentAttributes.get("webDAVAllowed"),
        (Boolean)componentAttributes.get("ftpAllowed"), (Boolean)componentAttributes.get("agentAllowed"),
        (Boolean)componentAttributes.get("azureAllowed"));

  }

  /**
   * <p>
   * Finds a {@link UIComponent} within the given {@link UIViewRoot} that has the given id. Uses a
   * {@link FullVisitContext} within a {@link VisitCallback}.
   * </p>
   * 
   * <p>
   * Returns the first component found that has the given id.
   * </p>
   * 
   * @param id
   *          id of a component. Must not be <code>null</code>
   * @return {@link UIComponent} or <code>null</code> if a component is not found.
   */

  private static UIComponent findComponent(String id)
  {
    FacesContext context = FacesContext.getCurrentInstance();
    UIViewRoot root = context.getViewRoot();
    final UIComponent[] found = new UIComponent[1];

    // A full visit reaches every component; COMPLETE stops at the first match, so a later
    // duplicate id is ignored.
    root.visitTree(new FullVisitContext(context), new VisitCallback()
    {
      @Override
      public VisitResult visit(VisitContext context, UIComponent component)
      {
        if (component != null && component.getId().equals(id))
        {
          found[0] = component;
          return VisitResult.COMPLETE;
        }

        return VisitResult.ACCEPT;
      }
    });
    return found[0];
  }

  /**
   * A path is rejected only if it starts with a known prefix whose flag is off; unknown prefixes
   * and plain paths always pass.
   */
  private static boolean validatePrefixPermissions(String filePath, boolean networkAllowed, boolean amazonS3Allowed,
      boolean webDAVAllowed, boolean ftpAllowed, boolean agentAllowed, boolean azureAllowed)
  {
    // Resource path
    if ((validateResourcePrefix(SMB_RESOURCE_PREFIX, filePath) || validateResourcePrefix(SHARE_RESOURCE_PREFIX, filePath)) && !networkAllowed)
    {
      return false;
    }
    if (validateResourcePrefix(S3_RESOURCE_PREFIX, filePath) && !amazonS3Allowed)
    {
      return false;
    }
    if (validateResourcePrefix(WEBDAV_RESOURCE_PREFIX, filePath) && !webDAVAllowed)
    {
      return false;
    }
    // SFTP, FTP and FTPS share the one ftpAllowed flag.
    if (validateResourcePrefix(SFTP_RESOURCE_PREFIX, filePath) && !ftpAllowed)
    {
      return false;
    }
    // The ftp prefix does not match an ftps path, since the scheme is followed by the separator,
    // so each check covers only its own scheme.
    if (validateResourcePrefix(FTP_RESOURCE_PREFIX, filePath) && !ftpAllowed)
    {
      return false;
    }
    if (validateResourcePrefix(FTPS_RESOURCE_PREFIX, filePath) && !ftpAllowed)
    {
      return false;
    }
    if (validateResourcePrefix(AZURE_RESOURCE_PREFIX, filePath) && !azureAllowed)
    {
      return false;
    }
    // Agent paths carry no "resource:" prefix, unlike the others.
    if (validateResourcePrefix("agent://", filePath) && !agentAllowed)
    {
      return false;
    }

    return true;
  }

  private static boolean validateResourcePrefix(String prefix, String filePath)
  {
    // The path is lower-cased and the prefixes are all lower case, so a match ignores case; a null
    // path throws NullPointerException.
    if (filePath.toLowerCase().startsWith(prefix))
    {
      return true;
    }
    return false;
  }

}
