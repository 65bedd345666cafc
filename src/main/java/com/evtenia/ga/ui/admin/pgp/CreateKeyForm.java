/*
 * Backs the new-key page. The constructor seeds a CreateKeyRequest with the ring paths and default
 * master key, subkey and digest choices. The page's selectors take their options from the four
 * list getters, and create hands the request to AdminClientPGPActions. The size getters read the
 * request's current algorithm names, so the sizes offered follow whichever algorithm is selected,
 * and each list source is given the FIPS mode flag. Both a successful create and cancel put a
 * KeyRingManagerForm for the same rings in the request; saveRedirect runs create for the
 * save-handler flow.
 */
package com.evtenia.ga.ui.admin.pgp;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.crypto.pgp.PGPAsymmetricAlgorithms;
import com.evtenia.dpa.crypto.pgp.PGPAsymmetricKeySize;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.ui.admin.action.pgp.AdminClientPGPActions;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.faces.model.SelectItem;

/**
 * The FORM backing object for new PGP key.
 */
public class CreateKeyForm implements Serializable,SaveHandler
{
  private static final long serialVersionUID = -1355918138518428690L;
  private CreateKeyRequest request = null;
  private String navigateTo = null;
  private boolean changesMade = false;

  /**
   * Creates the form for the given key rings.
   */
  public CreateKeyForm(String pubring,String secring)
  {
    request = new CreateKeyRequest();
    request.setPubring(pubring);
    request.setSecring(secring);
    // The defaults are an RSA_GENERAL master key of 2048 and an ECDH subkey of 256; these names
    // also choose the size lists, so with the defaults getMasterKeySizes gives the general sizes
    // and getSubKeySizes the EC sizes.
    request.setMasterKeyAlgorithmName(PGPAsymmetricAlgorithms.RSA_GENERAL.getCode());
    request.setMasterKeySize(2048);
    request.setSubKeyAlgorithmName(PGPAsymmetricAlgorithms.ECDH.getCode());
    request.setSubKeySize(256);
    // The digest is kept as a number, while the algorithms are kept by their code strings.
    request.setDigestAlgorithm(10);
  }

  /**
   * @return the request
   */
  public CreateKeyRequest getRequest()
  {
    return request;
  }

  /**
   * @param request the request to set
   */
  public void setRequest(CreateKeyRequest request)
  {
    this.request = request;
  }

  /**
   * @return List of master key algorithms.
   */
  public List<SelectItem> getMasterKeyAlgorithms()
  {
    // Each option carries the algorithm code as its value and the algorithm name as its label;
    // master choices come only from the signing algorithms, and the capacity is only a starting
    // size.
    List<SelectItem> algorithms = new ArrayList<>(2);
    List<PGPAsymmetricAlgorithms> algorithms2 = PGPAsymmetricAlgorithms.getSigningAlgorithms();
    for (PGPAsymmetricAlgorithms algorithm : algorithms2)
      algorithms.add(new SelectItem(algorithm.getCode(),algorithm.getAlgorithmName()));

    return algorithms;
  }

  /**
   * @return List of master key sizes.
   */
  public List<SelectItem> getMasterKeySizes()
  {
    List<PGPAsymmetricKeySize> sizes2;
    // The comparison ignores case, so the stored code need not match the constant's case; only
    // ECDSA selects the EC sizes, and every other master algorithm gets the general sizes. The
    // name must be non-null, which the constructor ensures.
    if (request.getMasterKeyAlgorithmName()
               .equalsIgnoreCase(PGPAsymmetricAlgorithms.ECDSA.getCode()))
      sizes2 = PGPAsymmetricKeySize.getECSizes(SystemInfo.isFipsMode());
    else
      sizes2 = PGPAsymmetricKeySize.getGeneralSizes(SystemInfo.isFipsMode());

    List<SelectItem> sizes = new ArrayList<>(5);
    for (PGPAsymmetricKeySize size : sizes2)
      sizes.add(new SelectItem(size.getKeySize()));

    return sizes;
  }

  /**
   * @return List of sub key algorithms.
   */
  public List<SelectItem> getSubKeyAlgorithms()
  {
    List<SelectItem> algorithms = new ArrayList<>(3);
    // Unlike the master list, the subkey choices are taken with the FIPS mode flag.
    List<PGPAsymmetricAlgorithms> algorithms2 = PGPAsymmetricAlgorithms
    		                                          .getEncryptionAlgorithms(SystemInfo.isFipsMode());
    for (PGPAsymmetricAlgorithms algorithm : algorithms2)
      algorithms.add(new SelectItem(algorithm.getCode(),algorithm.getAlgorithmName()));

    return algorithms;
  }

  /**
   * @return List of subkey sizes.
   */
  public List<SelectItem> getSubKeySizes()
  {
    List<PGPAsymmetricKeySize> sizes2;
    // Only ECDH selects the EC sizes here; any other subkey algorithm gets the general sizes on
    // the next render.
    if (request.getSubKeyAlgorithmName()
               .equalsIgnoreCase(PGPAsymmetricAlgorithms.ECDH.getCode()))
      sizes2 = PGPAsymmetricKeySize.getECSizes(SystemInfo.isFipsMode());
    else
      sizes2 = PGPAsymmetricKeySize.getGeneralSizes(SystemInfo.isFipsMode());

    List<SelectItem> sizes = new ArrayList<>(4);
    for (PGPAsymmetricKeySize size : sizes2)
      sizes.add(new SelectItem(size.getKeySize()));

    return sizes;
  }

  /**
   * Creates PGP key
   *
   * @return Navigation view.
   */
  public String create()
  {
    // On failure null keeps this page open so the action's messages show.
    if (AdminClientPGPActions.createPGPKey(request).isSuccessful())
    {
      KeyRingManagerForm form = new KeyRingManagerForm(request.getPubring(),
                                                       request.getSecring());
      UIUtilities.getRequest().setAttribute("keyRingManagerForm",form);
      return "managePGPKeyRing"; 
    }
    
    return null;
  }

  /**
   * Cancels new PGP key.
   *
   * @return Navigation view.
   */
  public String cancel()
  {
    KeyRingManagerForm form = new KeyRingManagerForm(request.getPubring(),
                                                     request.getSecring());
    UIUtilities.getRequest().setAttribute("keyRingManagerForm",form);
    // Here cancel, not create, honours a navigateTo set by the save handler.
    if (!StringUtilities.isEmpty(navigateTo))
      return SaveHandlerUtilities.getReturnPath(navigateTo);
    
    return "managePGPKeyRing";
  }
  
  @Override
  public boolean isChangesMade()
  {
    return changesMade;
  }

  @Override
  public void changesMade()
  {
    changesMade = true;
  }

  @Override
  public void setNavigateTo(String navigateTo)
  {
    this.navigateTo = navigateTo;
  }

  @Override
  public String getNavigateTo()
  {
    return this.navigateTo;
  }

  @Override
  public String saveRedirect()
  {
    String nav = this.create();
    boolean continueNav = nav != null;
    // nav is non-null only after a successful create; the messages move to the session and
    // continueNav goes to the client as a callback parameter.
    if (continueNav)
    {
      SaveHandlerUtilities.addMessagesToSession();
      UIUtilities.addCallbackParam("continueNav",continueNav);
      return "createPGPKey";
    }
    
    // On failure the createPGPKeyForm component is re-rendered, and null keeps the current view.
    UIUtilities.update("createPGPKeyForm");
    return null;
  }
}
