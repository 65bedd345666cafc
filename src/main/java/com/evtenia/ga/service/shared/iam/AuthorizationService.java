package com.evtenia.ga.service.shared.iam;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.services.UserSession;

/**
 * Specific IAM AuthorizationService for global account shared components.
 */
public interface AuthorizationService {

  /**
   * Returns true if the provided {@link IAMAction} is allowed based on session settings.
   */
  boolean isActionAllowed(UserSession session, IAMAction ACTION);
}
