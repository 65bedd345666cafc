package com.evtenia.ga.core.agent;

import com.ibm.icu.text.MessageFormat;
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.AbstractRequest;
import com.evtenia.ga.data.agent.AgentFeatureSet;

import java.util.Locale;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Stream;

/**
 * Add agent request class.
 */
public class AddAgentRequest extends AbstractRequest {

 private final String name;
 private final String templateName;
 private final String description;
 private final String registrationCode;
 private final AgentFeatureSet featureSet;

 /**
  * Private so a request only comes from Builder.build(), after validation has passed.
  */
 private AddAgentRequest(final UserSession session, final Builder builder) {

  super(session, builder);
  this.name = builder.name;
  this.templateName = builder.templateName;
  this.description = builder.description;
  this.registrationCode = builder.registrationCode;
  this.featureSet = builder.featureSet;
 }

 /**
  * @return int domain id
  */
 public int getDomainId() {

  // Safe only on built instances: validate() rejects a missing domain, so a request from build()
  // always has one here.
  return this.domain.get().getId();
 }

 /**
  * @return {@link String} agent name
  */
 public String getName() {

  return this.name;
 }

 /**
  * @return {@link Optional} template name
  */
 public Optional<String> getTemplateName() {

  return Optional.ofNullable(this.templateName);
 }

 /**
  * @return {@link Optional} description
  */
 public Optional<String> getDescription() {

  return Optional.ofNullable(this.description);
 }

 /**
  * Gets registration code.
  *
  * @return {@link String} registration code
  */
 public String getRegistrationCode() {

  // Never null or empty on a built request, because validate() rejects both.
  return this.registrationCode;
 }

 /**
  * @return {@link Optional} of {@link AgentFeatureSet}
  */
 public Optional<AgentFeatureSet> getFeatureSet() {

  return Optional.ofNullable(this.featureSet);
 }

 // Inner class - Builder
 //------------------------------------------------------------------------------------------------
 public static class Builder extends AbstractRequest.AbstractBuilder<AddAgentRequest> {

  private String name = null;
  private String templateName = null;
  private String description = null;
  private String registrationCode = null;
  private String featureSetName = null;
  private AgentFeatureSet featureSet = null;
  private Locale locale = null;

  /**
   * Create new instance.
   * @return {@link Builder}
   */
  public static Builder newInstance() {

   return new Builder();

  }

  /**
   * Create a new instance using data from a provided request.
   * @param request {@link AddAgentRequest}
   * @return {@link Builder}
   */
  public static Builder newInstance(AddAgentRequest request) {

   return new Builder(request);
  }

  // Empty constructor
  private Builder() {
  }

  // Copy constructor
  private Builder(AddAgentRequest request) {

   super(request);
   this.name = request.getName();
   this.description = request.getDescription().orElse(null);
   this.templateName = request.getTemplateName().orElse(null);
   // Keeps the enum's name, not the enum, so the next build() checks and converts it again. The
   // registration code is not copied, so it must be set again before building the copy.
   this.featureSetName = request.getFeatureSet().map(set -> set.name()).orElse(null);
  }

  /**
   * Get name.
   * @return {@link String}
   */
  public String getName() {

   return this.name;
  }

  /**
   * Set name.
   * @param name {@link String}
   * @return {@link Builder}
   */
  public Builder setName(String name) {

   this.name = name;
   return this;
  }

  /**
   * Get template name.
   * @return {@link String}
   */
  public String getTemplateName() {

   return templateName;
  }

  /**
   * Set template name.
   * @param templateName {@link String}
   * @return {@link Builder}
   */
  public Builder setTemplateName(String templateName) {

   this.templateName = templateName;
   return this;
  }

  /**
   * Get description.
   * @return {@link String}
   */
  public String getDescription() {

   return this.description;
  }

  /**
   * Set description.
   * @param description {@link String}
   * @return {@link Builder}
   */
  public Builder setDescription(String description) {

   this.description = description;
   return this;
  }

  /**
   * Get registration code.
   * @return {@link String}
   */
  public String getRegistrationCode() {

   return this.registrationCode;
  }

  /**
   * Set registration code.
   * @param registrationCode {@link String}
   * @return {@link Builder}
   */
  public Builder setRegistrationCode(String registrationCode) {

   this.registrationCode = registrationCode;
   return this;
  }

  /**
   * Get feature set name.
   * @return {@link String}
   */
  public String getFeatureSetName() {

   return this.featureSetName;
  }

  /**
   * Set feature set using string name.
   * @param featureSetName {@link String}
   * @return {@link Builder}
   */
  public Builder setFeatureSetName(String featureSetName) {

   this.featureSetName = featureSetName;
   return this;
  }

  @Override
  public AddAgentRequest build(final UserSession session) throws BasicValidationException {

   // Must run before validate(), because the exception factories below read this.locale for their
   // messages.
   this.locale = session.getLocale();
   this.validate(session);

   return new AddAgentRequest(session, this);
  }

  // Validation method
  private void validate(final UserSession session) throws BasicValidationException {

   // A missing domain raises IllegalArgumentException, not BasicValidationException, so callers
   // that catch only the validation type will not see it.
   this.getDomain().orElseThrow(() -> new IllegalArgumentException(AddAgentRequest.getBundleString("error.domain.required", session.getLocale())));
   Optional.ofNullable(this.name).filter(StringUtilities::isNotEmpty).orElseThrow(() -> this.getNameRequiredException());
   Optional.ofNullable(this.registrationCode).filter(StringUtilities::isNotEmpty).orElseThrow(() -> this.getRegistrationCodeRequiredException());

   // Null and empty count the same here. For example, templateName "T" with featureSetName null
   // passes, and null with "" fails as required.
   if (Stream.of(this.templateName, this.featureSetName).allMatch(value -> StringUtilities.isEmpty(value))) {
    // Throw a validation exception if and only if both featureSetName and templateName are empty
    throw this.getFeatureSetRequiredException();
   } else if (Optional.ofNullable(this.featureSetName).isPresent()) {
    // Any non-null feature set name is checked, even when a template is given. An empty name next
    // to a template fails as invalid, not as required.
    Optional.of(this.featureSetName)
            .filter(StringUtilities::isNotEmpty)
            .filter(this::isFeatureSetNameValid)
            .orElseThrow(() -> this.getFeatureSetInvalidException());}
   // Runs only after the checks above, so valueOf here cannot fail. A null or empty name leaves
   // featureSet null.
   this.featureSet = this.convertToFeatureSet();
  }

  // Name required exception
  protected BasicValidationException getNameRequiredException() {

   return new BasicValidationException(AddAgentRequest.getBundleString("error.name.required", this.locale));
  }

  // Registration code required exception
  protected BasicValidationException getRegistrationCodeRequiredException() {

   return new BasicValidationException(AddAgentRequest.getBundleString("error.registrationCodeRequired", this.locale));
  }
  // Feature set required exception
  protected BasicValidationException getFeatureSetRequiredException() {

   return new BasicValidationException(AddAgentRequest.getBundleString("error.featureSetRequired", this.locale));
  }

  // Feature set invalid exception
  protected BasicValidationException getFeatureSetInvalidException() {

   // The raw name as the caller gave it fills the first placeholder of the message.
   return new BasicValidationException(MessageFormat.format(AddAgentRequest.getBundleString("error.featureSetInvalid", this.locale), this.featureSetName));
  }

  // Validates feature set name
  protected boolean isFeatureSetNameValid(String featureSetName) {

   boolean valid = false;

   try {
    // The name is upper-cased first, so "basic" and "BASIC" both match a constant named BASIC.
    AgentFeatureSet.valueOf(featureSetName.toUpperCase());
    valid = true;
   } catch (IllegalArgumentException iaex) {
   }
   return valid;
  }

  // Convert to enum
  protected AgentFeatureSet convertToFeatureSet() {

   // Must use the same upper-casing as isFeatureSetNameValid, or a name that passed the check
   // could fail here.
   return Optional.ofNullable(this.featureSetName)
                  .filter(value -> StringUtilities.isNotEmpty(value))
                  .map(value -> AgentFeatureSet.valueOf(value.toUpperCase()))
                  .orElse(null);
  }

 }

 private static String getBundleString(String key, Locale locale) {

  // The bundle is looked up on each call. A missing key throws MissingResourceException instead of
  // returning a message.
  return ResourceBundle.getBundle("com.evtenia.ga.core.agent.AgentRequestMessages", locale).getString(key);
 }
}
