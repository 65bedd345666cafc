/*
 * Backs a page that shows a secure form to a signed-in web client user or to a public visitor,
 * keeps repeatable fields and file uploads in step, and saves drafts or submits payloads.
 * doPreRenderView walks the component tree once to fill fileUploadMap and compMap and to record
 * the deepest group nesting; addComponent and deleteComponent then grow or shrink each component's
 * duplicates. Both saveForm and submit first flatten duplicates into repeat values with
 * setRepeatValues, then insert a payload when draftId is null or update the one it names.
 * handleFileUpload and removeAttachedFile keep the attached-file lists in fileUploadMap in line
 * with the database and disk, which submit later copies into payload variables. draftId is
 * mirrored in the session attribute "sfPayloadId" so a fresh instance or an upload can recover it.
 */
package com.evtenia.ga.ui.wc.secureform;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceLocalFile;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.secureform.SFComponentFactory;
import com.evtenia.ga.core.secureform.SFComponentType;
import com.evtenia.ga.core.secureform.SFFileType;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.secureform.SecureFormContext;
import com.evtenia.ga.core.secureform.SecureFormResponseWrapper;
import com.evtenia.ga.core.secureform.SecureFormsSettings;
import com.evtenia.ga.core.secureform.component.OptionSourceType;
import com.evtenia.ga.core.secureform.component.SFAbstractComponent;
import com.evtenia.ga.core.secureform.component.SFComponentGroup;
import com.evtenia.ga.core.secureform.component.SFConfigComponent;
import com.evtenia.ga.core.secureform.component.SFDropdown;
import com.evtenia.ga.core.secureform.component.SFFileUpload;
import com.evtenia.ga.core.secureform.component.SFInputComponent;
import com.evtenia.ga.core.secureform.component.SFMultiCheckbox;
import com.evtenia.ga.core.secureform.component.SFPropertyKey;
import com.evtenia.ga.core.secureform.component.ValidatePayloadResponse;
import com.evtenia.ga.core.secureform.property.SFDropdownProperty;
import com.evtenia.ga.core.secureform.property.SFQueryProperty;
import com.evtenia.ga.core.upload.WebClientFileItem;
import com.evtenia.ga.core.upload.exception.FileExtensionException;
import com.evtenia.ga.core.upload.exception.FileLimitException;
import com.evtenia.ga.core.upload.exception.FileNameLengthException;
import com.evtenia.ga.data.db.secureform.ComponentVO;
import com.evtenia.ga.data.db.secureform.PayloadFileVO;
import com.evtenia.ga.data.db.secureform.PayloadVO;
import com.evtenia.ga.data.db.secureform.PayloadVariableVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.tasks.secureform.SecureFormStatusEnum;
import com.evtenia.ga.ui.admin.secureform.ValueOption;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.fileupload.FileUploadMessages;
import com.evtenia.gfaces.component.embedupload.EmbeddedFileUploadEvent;
import com.evtenia.gfaces.component.fileupload.DefaultUploadedFile;

import java.io.IOException;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The SaveHandler overrides near the end expose changesMade and a save-then-navigate action to
 * whatever drives that interface.
 */
public class SecureFormRendererForm implements Serializable, SaveHandler {
	private static final long serialVersionUID = 1105276553421971469L;

	private static final Logger LOGGER = LoggerFactory.getLogger(SecureFormRendererForm.class);
	
	/**
	 * Null means no form is known; doPreRenderView then marks access as invalid.
	 */
	private SecureFormVO secureForm = null;
	private WebUserVO webUserVO = null;
	
	/**
	 * Payload id of the saved draft; it decides whether saving and submitting insert a new payload
	 * or update this one.
	 */
	private String draftId = null;
	/**
	 * Set through setNavigateTo and returned by save only after a successful save.
	 */
	private String navigateTo = null;
	
	/**
	 * Set by adding or deleting duplicates, by uploads and by changesMade(); only save() clears
	 * it.
	 */
	private boolean changesMade = false;
	/**
	 * Chooses the page template and where submit sends the user once the form is posted.
	 */
	private boolean publicForm = false;
	/**
	 * Row picked by attachedFileClicked; removeAttachedFile reads it, so the click must come
	 * first.
	 */
	private PayloadFileVO selectedAttachedFile = null;
	/**
	 * Granted by the constructors that take a form; the no-argument constructor leaves it false.
	 */
	private boolean validAccess = false;
	
	/**
	 * Keyed by component id; each value's attached-file list is what submit sends for that upload.
	 */
	private Map<String, SFFileUpload> fileUploadMap = null;
	/**
	 * Keyed by component id of repeatable input components that are not file uploads.
	 */
	private Map<String, SFInputComponent> compMap = null;
	
	/**
	 * Highest group nesting level found by buildMaps; getMaxDepth adds one to it.
	 */
	private int maxDepth = 0;
	
	/**
	 * Lets doPreRenderView do its work only once per instance, even though the view may call it
	 * often.
	 */
	private boolean initialized = false;
	
	/**
	 * Used when the page creates the bean itself; a request carrying SECURE_FORM_REQUEST is
	 * treated as a public form, and the form is taken from the session. validAccess is not set
	 * here.
	 */
	public SecureFormRendererForm() {
		init();
		// The cast means the attribute must be a String or null; any other type throws
		// ClassCastException.
		if((String)UIUtilities.getRequest().getAttribute("SECURE_FORM_REQUEST")!=null) {
			this.publicForm = true;
			this.secureForm = (SecureFormVO)UIUtilities.getSession().getAttribute(SessionAttributes.SECURE_FORM.getAttributeKey());
		}
	}
	
	/**
	 * Public form with access granted at once; unlike the authenticated path, no session
	 * attributes are written.
	 */
	public SecureFormRendererForm(SecureFormVO secureForm) {
		this.secureForm = secureForm;
		this.publicForm = true;
		validAccess = true;
		init();
	}
	
	/**
	 * Fills in the current user and session and then defers to the full constructor.
	 */
	public SecureFormRendererForm(SecureFormVO vo, String draftId) {
		this(WebClientUIUtilities.getCurrentUser(), UIUtilities.getSession(), vo, draftId);
	}
	
	/**
	 * Requires a non-null secureForm, since it is read right after init.
	 */
	public SecureFormRendererForm(WebUserVO webUserVO, HttpSession session, SecureFormVO secureForm, String draftId) {
		this.secureForm = secureForm;
		this.draftId = draftId;
		this.webUserVO = webUserVO;
		init();
		
		// When the form is off for the web client, access is denied and any old draft id is
		// dropped, so handleFileUpload cannot pick up a stale draft from the session.
		if (!secureForm.isWebClientEnabled()) {
			validAccess = false;
			session.removeAttribute("sfPayloadId");
			return;
		}
		
		// Keeps the session draft id equal to this bean's draftId. The form itself is stored so
		// the no-argument constructor can find it later.
		if (draftId != null) session.setAttribute("sfPayloadId", draftId);
		else session.removeAttribute("sfPayloadId");
		session.setAttribute(SessionAttributes.SECURE_FORM.getAttributeKey(), secureForm);
		
		validAccess = true;
	}
	
	/**
	 * Every constructor runs this, so the maps are never null.
	 */
	private void init() {
		compMap = new HashMap<String, SFInputComponent>();
		fileUploadMap = new HashMap<String, SFFileUpload>();
	}
	
	/**
	 * With no groups this returns 1; a form whose deepest group sits inside one other group has
	 * maxDepth 2 and returns 3.
	 */
	public int getMaxDepth() {
		return maxDepth + 1;
	}
	
	/**
	 * Starts at 1 for the component and adds one for each SFComponentGroup ancestor; other kinds
	 * of ancestor are climbed past without counting. For example, a group inside a non-group that
	 * sits inside a group returns 2.
	 */
	private int countDepth(SFAbstractComponent component) {
		int level = 1;
		while (component.getParent() != null) {
			component = component.getParent();
			if (component instanceof SFComponentGroup) {
				level+=1;
			}
		}
		return level;
	}
	
	/**
	 * Walks the list and recurses into groups. File uploads are only registered. Repeatable
	 * components are padded to their minimum number of copies and registered. A non-repeatable
	 * group becomes its own single duplicate, so getCompList returns one entry for it.
	 */
	private void buildMaps(List<SFInputComponent> list) {
		for (SFInputComponent childComp : list) {
			// The file-upload check comes first, so a repeatable file upload is never padded with
			// duplicates.
			if (childComp instanceof SFFileUpload) {
				fileUploadMap.put(childComp.getId(), (SFFileUpload) childComp);
			} else if(childComp.getRepeatable()) {
				String[] initialValues = SFComponentFactory.getDefaultValues(childComp);
				// Example: with minAllowed 3 and one duplicate, two clones are added; when the
				// size already meets the minimum, none are added.
				while (childComp.getDuplicates().size() < childComp.getMinAllowed()) {
					SFInputComponent newDuplicate = (SFInputComponent) childComp.clone(null, WebClientUIUtilities.getBrowserLocale());
					// A clone takes the default values only when there are some; otherwise it
					// keeps whatever the clone carries.
					if (initialValues != null && initialValues.length != 0) {
						newDuplicate.setValuesAsString(initialValues);
					}
					childComp.addDuplicate(newDuplicate);
				}
				compMap.put(childComp.getId(), childComp);
			} else if (childComp instanceof SFComponentGroup) {
				childComp.addDuplicate(childComp);
			}
			
			// Runs after the chain above, so repeatable and plain groups both reach it. A
			// repeatable group is walked once per copy, because each copy owns its own children.
			if (childComp instanceof SFComponentGroup) {
				int levels = countDepth(childComp);
				if (levels > maxDepth) {
					maxDepth = levels;
				}
				
				if (childComp.getRepeatable()) {
					for (SFInputComponent duplicate : childComp.getDuplicates()) {
						buildMaps(SFComponentFactory.getInputComponents(((SFComponentGroup) duplicate).getComponents()));
					}
				} else {
					buildMaps(SFComponentFactory.getInputComponents(((SFComponentGroup) childComp).getComponents()));
				}
			}
		}
	}
	
	/**
	 * Returns the FORM_BUTTONS config component, or null when no form is set.
	 */
	public SFAbstractComponent getFormButtons() {
		if (secureForm != null) {
			return secureForm.getConfigComponent(SFComponentType.FORM_BUTTONS);
		}
		return null;
	}
	
	/**
	 * Requires a non-null secureForm. Config components are left out of the list, so only
	 * renderable components are returned.
	 */
	public List<SFAbstractComponent> getComponents() {
		List<SFAbstractComponent> comps = new ArrayList<SFAbstractComponent>();
		for (SFAbstractComponent comp : secureForm.getComponents()) {
			if (!(comp instanceof SFConfigComponent)) {
				comps.add(comp);
			}
		}
		return comps;
	}
	
	/**
	 * initialized is set before the null check, so a missing form marks access invalid on the
	 * first call, and later calls do nothing. An empty or null component list leaves both maps
	 * empty.
	 */
	public void doPreRenderView() {
		if (!this.initialized) {
			this.initialized = true;
			if (secureForm != null) {
				if (secureForm.getComponents() != null && secureForm.getComponents().size() > 0) {
					buildMaps(SFComponentFactory.getInputComponents(secureForm.getComponents()));
				}
			} else {
				validAccess = false;
				return;
			}
		}
	}
	
	/**
	 * Builds the maps first, so every file's component id must already be a key in fileUploadMap.
	 */
	public void attachFilesToForm(List<PayloadFileVO> files) {
		doPreRenderView();
		for(PayloadFileVO file : files) {
			fileUploadMap.get(file.getComponentId()).addAttachedFile(file);
		}
	}
	
	/**
	 * Signed-in users get the authenticated template. Public forms get the non-authenticated one,
	 * or the no-branding one when the form turns branding off.
	 */
	public String getTemplate() {
		String templatePath = "/WEB-INF/templates/AuthenticatedTemplate.xhtml";
		if (this.publicForm) {
			templatePath = "/WEB-INF/templates/NonAuthenticatedTemplate.xhtml";
			
			if (this.secureForm != null) {
				if (!this.secureForm.isIncludeBranding()) {
					templatePath = "/WEB-INF/templates/NoBrandingTemplate.xhtml";
				}
			}
		}
		
		return templatePath;
	}
	
	public SecureFormVO getSecureForm() {
		return this.secureForm;
	}
	
	public void setSecureForm(SecureFormVO secureForm) {
		this.secureForm = secureForm;
	}
	
	/**
	 * Puts every component of the current form back to its default values.
	 */
	public String resetForm() {
		SFComponentFactory.resetDefaults(this.secureForm);
		return "";
	}
	
	public List<?> getCompList(SFInputComponent component) {
		return component.getDuplicates();
	}
	
	/**
	 * A maxAllowed of zero or less means no upper limit. For example, maxAllowed 3 with three
	 * copies hides the repeat control.
	 */
	public boolean renderRepeat(SFInputComponent component) {
		if (!component.getRepeatable()) return false;
		if (component.getMaxAllowed() <= 0) return true;
		return getCompList(component).size() < component.getMaxAllowed();
	}
	
	/**
	 * For example, minAllowed 1 with two copies shows delete; with one copy it does not.
	 */
	public boolean renderDelete(SFInputComponent component) {
		if (!component.getRepeatable()) return false;
		return getCompList(component).size() > component.getMinAllowed();
	}
	
	/**
	 * idx indexes into the component's duplicates; no bounds check is done here.
	 */
	public void deleteComponent(SFInputComponent component, int idx) {
		component.removeDuplicate(idx);
		changesMade = true;
	}

	/**
	 * The new copy takes the defaults. For a group, buildMaps runs on the copy's children before
	 * the copy is added, so nested uploads and repeats inside it are registered and padded.
	 */
	public void addComponent(SFInputComponent component) {
		String[] defaults = SFComponentFactory.getDefaultValues(component);
		
		SFInputComponent newDuplicate = (SFInputComponent) component.clone(null, WebClientUIUtilities.getBrowserLocale());
		if (defaults != null && defaults.length != 0) {
			newDuplicate.setValuesAsString(defaults);
		}
		
		if (component instanceof SFComponentGroup) {
			buildMaps(SFComponentFactory.getInputComponents(((SFComponentGroup) newDuplicate).getComponents()));
		}
		
		component.addDuplicate(newDuplicate);
		changesMade = true;
	}
	
	/**
	 * Returns null to stay on the page, a navigation outcome, or null after sending an external
	 * redirect. Component validation runs before the project check, and both run before any
	 * payload is written.
	 */
	public String submit() {
		try {
			if(secureForm == null) return null;
			
			if(!validate()) return null;
			
			// Users see the localized error added inside validateSecureForm, while the event
			// carries the English message.
			if(!validateSecureForm()) {
				//The project is not valid.
				String errorMessage = MessageFormat.format(getEnglishString("error.missingProject"), secureForm.getName());
				GHTTPSEventUtilities.fireGhttpsSubmitFormFailed(GHTTPSService.getInstance(), WebClientUIUtilities.getWebUserSession(), secureForm.getDomain().getId(), System.currentTimeMillis(), errorMessage , "");
				return null;
			}
			
			// Duplicates must be flattened into repeat values before the payload is built from the
			// form.
			setRepeatValues(SFComponentFactory.getInputComponents(secureForm.getComponents()));
			
			PayloadVO payload = null;
			// A first-time submit inserts a payload and stores its id in the session; otherwise
			// the existing draft is updated.
			if(draftId == null) {
				payload = SecureFormAPI.insertPayload(WebClientUIUtilities.getWebUserSession(), secureForm, webUserVO);
				UIUtilities.getSession().setAttribute("sfPayloadId", payload.getPayloadId());
			} else {
				payload = SecureFormAPI.updatePayload(secureForm, draftId);
			}
			
			// Each file-upload component becomes one payload variable holding the files attached
			// to it in fileUploadMap.
			if(secureForm.getFileUploadComponents()!=null &&
					secureForm.getFileUploadComponents().size() > 0) {
				for (ComponentVO compVO : secureForm.getFileUploadComponents().values()) {
					PayloadVariableVO pvv = new PayloadVariableVO();
					pvv.setComponentId(compVO.getComponentId());
					pvv.setComponentLabel(compVO.getSettings().get(SFPropertyKey.LABEL.getKey()));
					pvv.setFiles(fileUploadMap.get(compVO.getComponentId()).getAttachedFiles());
					pvv.setPayloadId(payload.getPayloadId());
					pvv.setType(SFComponentType.FILE_UPLOAD);
					pvv.setVariableName(compVO.getSettings().get(SFPropertyKey.VARIABLE_NAME.getKey()));
					payload.getVariables().add(pvv);
				}
			}
			
			SecureFormResponseWrapper response = SecureFormAPI.submitPayload(payload,
					secureForm, WebClientUIUtilities.getWebUserSession(), this.publicForm);
			
			// A null status means the payload was not posted. Its entry is then taken out of the
			// session's temporary draft map.
			if(response.getSecureFormStatus() == null) {
				UIUtilities.addError(getBundleString("error.projectFailed"));
				//The payload was not able to be posted
				Map<String, PayloadVO> draftMap = (Map<String, PayloadVO>)UIUtilities.getSession().getAttribute("tempDraftMap");
				if(draftMap != null) {
					draftMap.remove(payload.getPayloadId());
				}
				return null;
			}
			
			String strMessage = null;
			// A message from the response takes priority over the bundle text, for both success
			// and failure.
			if(response.getSecureFormStatus() == SecureFormStatusEnum.SUCCESSFUL) {
				if (!StringUtilities.isEmpty(response.getSecureFormMessage())) {
					strMessage = response.getSecureFormMessage();
				} else {
					strMessage = getBundleString("info.submitSuccess");
				}
				UIUtilities.addInfo(strMessage);
				
				// Taking the submitted payload out of tempDraftMap keeps cleanUpTempForms from
				// passing it to deleteTempDrafts later.
				Map<String, PayloadVO> draftMap = (Map<String, PayloadVO>)UIUtilities.getSession().getAttribute("tempDraftMap");
				if(draftMap != null) {
					draftMap.remove(payload.getPayloadId());
				}
			} else {
				if (!StringUtilities.isEmpty(response.getSecureFormMessage())) {
					strMessage = response.getSecureFormMessage();
				} else {
					strMessage = getBundleString("error.submitFailed");
				}
				UIUtilities.addError(strMessage);
			}
			
			//If something failed to submit. Stay on the page.
			if (response.getSecureFormStatus() != SecureFormStatusEnum.SUCCESSFUL) {
				return null;
			}
			
			// When output files exist, the switch is skipped and the user always goes to the
			// response page.
			boolean hasAttachedFiles = !CollectionsUtilities.isEmpty(response.getOutputFiles());
			
			//If there was no failure, but the next step was to go to a new URL or Form, does it have output?
			if (!hasAttachedFiles) {
				// A public form with no success redirect, under DEFAULT or NONE, leaves the switch
				// and so still reaches the response page below, even without output files.
				switch (response.getRedirect()) {
				case DEFAULT:
					//There was no more output and we are on the secure form pages.
					//With no additional output, we can now go back to the secure form list or redirect to a URL.
					if (this.publicForm) {
						if (secureForm.isRedirectOnSuccess()) {
							// The response has been redirected, so null keeps JSF from navigating
							// as well.
							FacesContext.getCurrentInstance().getExternalContext().redirect(this.secureForm.getRedirectOnSuccessURL());
							return null;
						}
						//Else stay on the page.
					} else {
						return "secureFormList";
					}
					break;
				// Loads the next form and either redirects a public visitor or hands a new
				// renderer to the page.
				case SECURE_FORM:
					//There was no more output and we are going to another secure form.
					return makeFormRedirect(response);
				case URL:
					//There was no more output and we are going to a URL.
					FacesContext.getCurrentInstance().getExternalContext().redirect(response.getRedirectUrl());
					return null;
				case NONE:
					//No more redirect and there was no output.
					if (this.publicForm) {
						//NOP - Stay on the page.
					} else {
						return "secureFormList";
					}
				}
			}
			
			//Otherwise take the user to the Response page.
			SecureFormResponseForm newResponse = new SecureFormResponseForm(this.secureForm, this.publicForm, response.getOutputFiles(), payload);
			UIUtilities.getSession().setAttribute("secureFormResponseForm", newResponse);
			return "secureFormResponse";
			
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(getBundleString("error.projectFailed"));
		}
		return null;
	}
	
	/**
	 * Walks only into non-repeatable groups; for a repeatable group, nested values are collected
	 * by buildComponentGroupValues for each copy. For example, a repeatable text field whose
	 * copies hold "a" and "b" gets the repeat values ["a", "b"].
	 */
	private void setRepeatValues(List<SFInputComponent> components) {
		for (SFInputComponent component : components) {
			if (!component.getRepeatable()) {
				if (component instanceof SFComponentGroup) {
					setRepeatValues(SFComponentFactory.getInputComponents(((SFComponentGroup) component).getComponents()));
				}
			} else {
				if (component instanceof SFComponentGroup) {
					List<Map<String, Object>> values = new ArrayList<Map<String, Object>>();
					for (SFInputComponent duplicate : component.getDuplicates()) {
						values.add(buildComponentGroupValues((SFComponentGroup)duplicate));
					}
					((SFComponentGroup) component).setChildrenValues(values);
				} else {
					List<String> values = new ArrayList<String>();
					for (SFInputComponent duplicate : component.getDuplicates()) {
						// Only the first value of each copy is kept.
						values.add(duplicate.getValuesAsString()[0]);
					}
					component.setRepeatValues(values.toArray(new String[0]));
				}
			}
		}
	}
	
	/**
	 * Maps each child's variable name to its value. A repeat gives a list, a nested group gives a
	 * map, a multi-checkbox gives the list of all its values, and anything else gives its first
	 * value. A child with no values maps to null. For example, text "name"="Bo" with checkboxes
	 * "tags"=["x","y"] gives {name=Bo, tags=[x, y]}. A repeated variable name keeps the last
	 * child's value.
	 */
	private Map<String, Object> buildComponentGroupValues(SFComponentGroup group) {
		Map<String, Object> retMap = new HashMap<String, Object>();
		
		for (SFInputComponent childComponent : SFComponentFactory.getInputComponents(group.getComponents())) {
			Object finalValue = null;
			if (childComponent.getRepeatable()) {
				finalValue = getRepeatValue(childComponent);
			} else if (childComponent instanceof SFComponentGroup) {
				finalValue = buildComponentGroupValues((SFComponentGroup)childComponent);
			} else if (childComponent instanceof SFMultiCheckbox) {
				String[] values = childComponent.getValuesAsString();
				if (values != null && values.length != 0) {
					finalValue = Arrays.asList(values);
				}
			} else {
				String[] values = childComponent.getValuesAsString();
				if (values != null && values.length != 0) {
					finalValue = values[0];
				}
			}
			
			retMap.put(childComponent.getVariableName(), finalValue);
		}
		
		return retMap;
	}
	
	/**
	 * Same collection as setRepeatValues but returns the list. For groups it also stores the list
	 * on the component, so nested repeatable groups carry their children's values too.
	 */
	private Object getRepeatValue(SFInputComponent repeat) {
		if (repeat instanceof SFComponentGroup) {
			List<Map<String, Object>> values = new ArrayList<Map<String, Object>>();
			for (SFInputComponent duplicate : repeat.getDuplicates()) {
				values.add(buildComponentGroupValues((SFComponentGroup)duplicate));
			}
			((SFComponentGroup) repeat).setChildrenValues(values);
			return values;
		}
		
		List<String> values = new ArrayList<String>();
		for (SFInputComponent duplicate : repeat.getDuplicates()) {
			values.add(duplicate.getValuesAsString()[0]);
		}
		return values;
	}
	
	/**
	 * Load errors are gathered in the exceptions list, not thrown; they are logged and a generic
	 * error is shown, but the redirect still goes ahead.
	 */
	private String makeFormRedirect(SecureFormResponseWrapper response) throws DAOException, IOException {
		SecureFormVO nextForm = SecureFormAPI.getFormByName(response.getNextForm());
		List<Exception> exceptions = new ArrayList<Exception>();
		SecureFormVO secureFormFields = SecureFormAPI.getDetails(new SecureFormContext(nextForm.getId(), true,
				true, true, exceptions, WebClientUIUtilities.getCurrentUser(), null,
				WebClientUIUtilities.getBrowserLocale()));
 
		if (exceptions.size() > 0) {
			for (Exception ex : exceptions) {
				LOGGER.error(secureFormFields.getName() + ":", ex);
			}
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
		}
 
		if (this.publicForm) {
			FacesContext.getCurrentInstance().getExternalContext()
					.redirect(secureFormFields.getPublicURL());
			return null;
		} else {
			// This constructor uses the current user and session, so it clears "sfPayloadId" and
			// stores the next form in the session.
			SecureFormRendererForm srf = new SecureFormRendererForm(secureFormFields, null);
			UIUtilities.getRequest().setAttribute("secureFormRendererForm", srf);
			return "secureFormRenderer";
		}
	}
	
	/**
	 * changesMade is cleared only when the save succeeds; without a navigateTo target the user
	 * stays on the page.
	 */
	public String save() {
		if (saveForm()) {
			changesMade = false;
			if (!StringUtilities.isEmpty(this.navigateTo)) {
				return this.navigateTo;
			}
		}
		return null;
	}

	/**
	 * A first save inserts a draft and keeps its id both here and in the session, so later saves
	 * and uploads update that same draft. Failures show the exception's own message and return
	 * false.
	 */
	public boolean saveForm() {
		try {
			setRepeatValues(SFComponentFactory.getInputComponents(secureForm.getComponents()));
			
			PayloadVO payload = null;
			if(draftId == null) {
				payload = SecureFormAPI.insertPayloadDraft(WebClientUIUtilities.getWebUserSession(), secureForm, webUserVO);
				this.draftId = payload.getPayloadId();
				UIUtilities.getSession().setAttribute("sfPayloadId", payload.getPayloadId());
			} else {
				SecureFormAPI.updatePayloadDraft(secureForm, draftId);
			}
			
			String saveMsg = getBundleString("info.saveSuccess");
			UIUtilities.addInfo(MessageFormat.format(saveMsg, secureForm.getTitle()));
			return true;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e.getMessage(), true);
			return false;
		}
	}
	
	/**
	 * Drops temporary drafts before going back to the form list.
	 */
	public String cancel() {
		cleanUpTempForms();
		return "secureFormList";
	}
	
	/**
	 * Prefers the session's temporary draft map; without it, temporary drafts are deleted by the
	 * signed-in user's lower-cased name. Errors are only logged, so the caller always continues.
	 */
	public void cleanUpTempForms() {
		try {
			Map<String, PayloadVO> draftIds = (Map<String, PayloadVO>)UIUtilities.getSession().getAttribute("tempDraftMap");
			if (draftIds != null) {
				SecureFormAPI.deleteTempDrafts(draftIds);
			} else {
				WebUserVO retrieved = (WebUserVO)UIUtilities.getSession().getAttribute("webUserVO");
				if(retrieved != null) {
					SecureFormAPI.deleteTempDrafts(retrieved.getName().toLowerCase());
				}
			}
		} catch (DAOException | FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Every component is validated, even after one fails, so all messages are shown at once; the
	 * result is false once any component fails.
	 */
	private boolean validate() {
		boolean valid = true;
		List<SFInputComponent> components = SFComponentFactory.getInputComponents(secureForm.getComponents());
		
		List<com.evtenia.dpa.Message> messages = new ArrayList<>();
		ValidatePayloadResponse response = null;
		
		for(SFInputComponent comp : components) {
			if(valid) {
				response = comp.validatePayload();
				valid = response.isValid();
				messages.addAll(response.getMessages());
			} else {
				response = comp.validatePayload();
				messages.addAll(response.getMessages());
			}
		}
		
		UIUtilities.addMessages(messages);
		
		return valid;
	}
	
	/**
	 * The form fails when its project location is empty, cannot be parsed
	 * (IllegalArgumentException), or points to a file that does not exist.
	 */
	private boolean validateSecureForm() {
		boolean isValid = true;
		
		if (StringUtilities.isEmpty(this.secureForm.getProjectLocation())) {
			isValid = false;
		} else {
			try {
				ProjectLocation loc = new ProjectLocation(this.secureForm.getProjectLocation(),
						this.secureForm.getDomain());
				java.io.File f = loc.getFile();
				if (!f.exists()) {
					isValid = false;
				}
			} catch (IllegalArgumentException e) {
				isValid = false;
			}
		}
		
		// The user gets the localized message; the log gets the English one naming the form.
		if(!isValid) {
			UIUtilities.addError(getBundleString("error.projectFailed"));
			String formatMessage = MessageFormat.format(getEnglishString("error.missingProject"), secureForm.getName());
			LOGGER.error(formatMessage);
		}
		
		return isValid;
	}
	
	/**
	 * Uses draftId to tie the uploaded file to a payload, falling back to the session copy when
	 * none is set yet. On success it records the file against its upload component. On failure it
	 * maps the exception to a per-upload message and fires a failure event.
	 */
	public void handleFileUpload(EmbeddedFileUploadEvent event) {
		DefaultUploadedFile file = event.getUploadedFile();
		WebClientFileItem item = (WebClientFileItem) file.getFileItem();
		String fileUploadId = file.getUniqueFileUploadId();
		
		ComponentVO compVO = this.secureForm.getFileUploadComponent(event.getUploaderName());
		
		if(this.draftId == null) {
			//No draft has been saved yet; use any draft ID stored in the session.
			this.draftId = (String)UIUtilities.getSession().getAttribute("sfPayloadId");
		}
		
		if(event.isSuccessful()) {
			try {
				WebClientFileItem.WFEStatus status = item.getWfeStatus();
				// Only RENAMED and NONE add a per-upload message; any other status adds none.
				switch(status) {
				case RENAMED:
					UIUtilities.addFileUploadWarn(fileUploadId, FileUploadMessages.getLocalizedFacesString("warn.renamed"));
					break;
				case NONE:
					UIUtilities.addFileUploadInfo(fileUploadId, FileUploadMessages.getLocalizedFacesString("info.success"));
					break;
				}
				
				//Update the draft in the DB with the new size.
				SecureFormAPI.updatePayloadFileSize(file.getSize(), this.draftId, file.getFileName());
				
				//Attach the file to its upload component
				PayloadFileVO newOutputFile = new PayloadFileVO();
				newOutputFile.setComponentId(compVO.getComponentId());
				newOutputFile.setFileName(file.getFileName());
				newOutputFile.setFileSize(file.getSize());
				newOutputFile.setFileType(SFFileType.INPUT);
				newOutputFile.setPayloadId(this.draftId);
				newOutputFile.setVariableName(compVO.getSettings().get(SFPropertyKey.VARIABLE_NAME.getKey()));
				// This list is what submit later copies into the payload variable for this
				// component.
				fileUploadMap.get(compVO.getComponentId()).addAttachedFile(newOutputFile);
				
				// The cast supplies the file and its size to the success event.
				ServiceFile serviceFile = (ServiceFile) item.getFile();
				String formatMsg = MessageFormat.format(getEnglishString("info.uploadFormFile"), event.getUploadedFile().getFileName());
				GHTTPSEventUtilities.fireGhttpsUploadFormFileSuccessfulEvent(GHTTPSService.getInstance(),
						WebClientUIUtilities.getWebUserSession(), secureForm.getDomain().getId(), event.getStartTime(), formatMsg, draftId,
						serviceFile, serviceFile.getSize());
				
				// Marks unsaved changes so the save handler can prompt before leaving.
				this.changesMade = true;
			} catch (DAOException e) {
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(e.getMessage());
			} catch (FileSystemException e) {
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(e.getMessage());
			}
		} else {
			Exception e = event.getException();
			BaseFile fi = null;
			String errorMsg = null;
			// Checked before the general FileUploadException branch, since it is a subclass of
			// that class in commons-fileupload.
			if (e instanceof FileUploadBase.FileSizeLimitExceededException) {
				UIUtilities.addFileUploadError(fileUploadId, FileUploadMessages.getLocalizedFacesString("error.filesize"));
				errorMsg = e.getMessage();
			} else if (e instanceof FileLimitException) {
				int maxNumberFiles = ((FileLimitException) e).getFileLimit();
				UIUtilities.addFileUploadError(fileUploadId, MessageFormat.format(FileUploadMessages.getLocalizedFacesString("error.file.maxCount"), maxNumberFiles));
				errorMsg = MessageFormat.format(FileUploadMessages.getEnglishString("error.file.maxCount"), maxNumberFiles);
			} else if (e instanceof FileNameLengthException) {
				UIUtilities.addFileUploadError(fileUploadId, FileUploadMessages.getLocalizedFacesString("error.filenamelengthexceeded128"));
				errorMsg = e.getMessage();
			} else if (e instanceof FileExtensionException) {
				UIUtilities.addFileUploadError(fileUploadId, FileUploadMessages.getLocalizedFacesString("error.fileextension"));
				errorMsg = e.getMessage();
			} else if (e instanceof FileUploadException) {
				// Only this branch removes the partly written file and sets fi; it leaves errorMsg
				// null, so the event gets no message here and no file in the other branches.
				try {
					UIUtilities.addFileUploadError(fileUploadId, FileUploadMessages.getLocalizedFacesString("error.uploadfailed"));
					fi = item.getFile();
					if (fi.exists()) {
						fi.delete();
					}
				} catch (Exception ie) {
					LOGGER.error(ie.getMessage(), ie);
				}
			} else {
				UIUtilities.addFileUploadError(fileUploadId, e.getMessage());
				errorMsg = e.getMessage();
			}
			
			GHTTPSEventUtilities.fireGhttpsUploadFormFileFailedEvent(GHTTPSService.getInstance(),
					WebClientUIUtilities.getWebUserSession(), secureForm.getDomain().getId(), event.getStartTime(), errorMsg, this.draftId,
					fi, 0L);
		}
	}
	
	/**
	 * Rebuilds the stored path as formsDirectory/draftId/componentId/fileName from the selected
	 * row. The size is read before deleting so both the success and failure events can report it.
	 */
	public String removeAttachedFile() {
		String fileDirectory = SecureFormsSettings.getInstance().getFormsDirectorySetting();
		ServiceLocalFile file = new ServiceLocalFile(fileDirectory + "/" + this.draftId + "/" + selectedAttachedFile.getComponentId() + "/" + selectedAttachedFile.getFileName());
		long startTime = System.currentTimeMillis();
		long fileSize = 0;
		try {
			fileSize = file.getSize();
			file.delete();
			String successMessage = MessageFormat.format(getEnglishString("info.deleteFormFile"), selectedAttachedFile.getFileName());
			GHTTPSEventUtilities.fireGhttpsDeleteFormFileSuccessfulEvent(GHTTPSService.getInstance(),
					WebClientUIUtilities.getWebUserSession(), secureForm.getDomain().getId(), startTime, successMessage, this.draftId, file,
					fileSize);
			// The database record is removed only after the file is deleted and the success event
			// has fired.
			SecureFormAPI.deletePayloadFile(this.draftId, selectedAttachedFile.getFileName());
		} catch (FileSystemException | DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e.getMessage());
			String errorMessage = MessageFormat.format(getEnglishString("error.deleteFormFile"), selectedAttachedFile.getFileName());
			GHTTPSEventUtilities.fireGhttpsDeleteFormFileFailedEvent(GHTTPSService.getInstance(),
					WebClientUIUtilities.getWebUserSession(), secureForm.getDomain().getId(), startTime, errorMessage, this.draftId,
					file, fileSize);
		}
		
		// The in-memory entry is removed even when deletion failed, so the page no longer lists
		// the file.
		fileUploadMap.get(selectedAttachedFile.getComponentId()).getAttachedFiles().remove(selectedAttachedFile);
		return null;
	}
	
	public void attachedFileClicked(ActionEvent e) {
		this.selectedAttachedFile = (PayloadFileVO)TableUtilities.getSelectedRowObject(e);
	}

	public String getDraftId() {
		return this.draftId;
	}
	
	public void setDraftId(String draftId) {
		this.draftId = draftId;
	}
	
	/**
	 * A denied form is reported as public whatever publicForm holds.
	 */
	public boolean isPublicForm() {
		if (!validAccess) {
			return true;
		} else {
			return this.publicForm;
		}
	}
	
	public void setPublicForm(boolean publicForm) {
		this.publicForm = publicForm;
	}
	
	public boolean isValidAccess() {
		return this.validAccess;
	}
	
	public void setValidAccess(boolean validAccess) {
		this.validAccess = validAccess;
	}
	
	public Map<String, SFFileUpload> getFileUploadMap() {
		return this.fileUploadMap;
	}
	
	public void setFileUploadMap(Map<String, SFFileUpload> fileUploadMap) {
		this.fileUploadMap = fileUploadMap;
	}
	
	/**
	 * Looks at dropdowns whose id matches. For a database-backed dropdown it is true when the
	 * query text contains the DESCRIPTION column code; otherwise it is true when any static option
	 * has a non-empty description.
	 */
	public boolean hasOptionDescription(String id) {
		for(SFAbstractComponent comp : SFComponentFactory.getInputComponents(secureForm.getComponents())) {
			if(comp.getType().equals(SFComponentType.DROPDOWN) && comp.getId().equals(id)) {
				SFDropdown dropdown = (SFDropdown)comp;
				SFDropdownProperty prop = (SFDropdownProperty)comp.getSetting(SFPropertyKey.OPTIONS_SOURCE.getKey());
				if (prop.getStringValue().equals(OptionSourceType.DATABASE.getCode())) {
					SFQueryProperty query = (SFQueryProperty)dropdown.getSetting(SFPropertyKey.SQL_AREA.getKey());
					if(query.getValue().contains(ResultSetColumnName.DESCRIPTION.getCode())) {
						return true;
					}
				} else {
					for(ValueOption option : dropdown.getOptions()) {
						if(!StringUtilities.isEmpty(option.getDescription())) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * A required dropdown with a default is returned as is. Otherwise a blank option is put first
	 * unless the first option already has an empty value. For example, [A, B] becomes ["", A, B];
	 * an empty list stays empty.
	 */
	public List<ValueOption> getDisplayOptions(SFAbstractComponent comp) {
		SFDropdown sfDropDown = (SFDropdown) comp;
		List<ValueOption> options = sfDropDown.getFormattedOptions();
		if (sfDropDown.isRequired() && !StringUtilities.isEmpty(sfDropDown.getFormattedDefaultValue())) {
			return options;
		}
		
		if (options.size() > 0) {
			//Check to see if the first tag is empty. If it is then we can use it instead of our fake.
			String optionValue = options.get(0).getValue();
			if (StringUtilities.isNotEmpty(optionValue)) {
				//We have no default value set for this dropdown. So add in a blank value.
				ValueOption blankOption = new ValueOption();
				blankOption.setLabel("");
				options.add(0, blankOption);
			}
		}
		return options;
	}
	
	/**
	 * The added blank option has no value, so it is skipped. An empty payload value or no match
	 * gives "", while a matching option may still return a null description.
	 */
	public String getEditableDescription(SFAbstractComponent sfComp, String payloadValue) {
		if (!StringUtilities.isEmpty(payloadValue)) {
			for (ValueOption option : getDisplayOptions(sfComp)) {
				if (option.getValue() != null && option.getValue().equals(payloadValue)) {
					return option.getDescription();
				}
			}
		}
		
		return "";
	}
	
	@Override
	public boolean isChangesMade() {
		return changesMade;
	}

	@Override
	public void changesMade() {
		this.changesMade = true;
	}
	
	@Override
	public void setNavigateTo(final String nextPage) {
		this.navigateTo = nextPage;
	}
	
	@Override
	public String getNavigateTo() {
		return null;
	}
	
	/**
	 * Always returns to the renderer. On success the messages are moved into the session; on
	 * failure the form is re-rendered so errors show. continueNav tells the client whether to go
	 * on.
	 */
	@Override
	public String saveRedirect() {
		boolean saved = saveForm();
		if (saved) {
			SaveHandlerUtilities.addMessagesToSession();
		} else {
			UIUtilities.update("SecureFormRendererForm");
		}
		UIUtilities.addCallbackParam("continueNav", saved);
		return "secureFormRenderer";
	}

	/**
	 * Exactly one of this and renderComponentLabelFieldset is true for a labelled input component:
	 * groups use the fieldset, everything else the normal label.
	 */
	public boolean renderComponentLabelNormal(SFAbstractComponent component) {
		if (!(component instanceof SFInputComponent)) {
			return false;
		} else {
			return (StringUtilities.isNotEmpty(((SFInputComponent) component).getLabel()) && !renderComponentLabelFieldset(component));
		}
	}
	
	public boolean renderComponentLabelFieldset(SFAbstractComponent component) {
		if (!(component instanceof SFInputComponent)) {
			return false;
		} else {
			return (StringUtilities.isNotEmpty(((SFInputComponent) component).getLabel()) && component.getType() == SFComponentType.COMPONENT_GROUP);
		}
	}
	
	/**
	 * Uses the browser locale; a missing key throws MissingResourceException.
	 */
	public static String getBundleString(String key) {
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.webclient.SecureFormRenderer", WebClientUIUtilities.getBrowserLocale());
		return bundle.getString(key);
	}
	
	/**
	 * Loaded in the admin interface locale; every caller uses it for log and event text, not for
	 * messages shown to the user.
	 */
	private static String getEnglishString(String key) {
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.webclient.PayloadMessages", SystemInfo.getAdminInterfaceLocale());
		return bundle.getString(key);
	}
}
