/*
 * Decides whether a session may perform an IAM action: a SystemSession is always allowed, and any
 * other session is checked by AuthorizationWorker against a context built from its user id.
 */
package com.evtenia.ga.service.shared.iam;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.iam.security.AuthorizationWorker;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.services.UserSession;

public class AuthorizationServiceImpl implements AuthorizationService {

  private AuthorizationServiceImpl() {
  }

  /**
   * Class initialization creates INSTANCE once, on the first getInstance call.
   */
  private static class AuthorizationServiceImplHolder {
    private static final AuthorizationServiceImpl INSTANCE = new AuthorizationServiceImpl();
  }

  public static final AuthorizationServiceImpl getInstance() {
    return AuthorizationServiceImplHolder.INSTANCE;
  }

  @Override
  public boolean isActionAllowed(UserSession session, IAMAction ACTION) {
    // Tested before the user id is read, so system sessions skip the worker entirely.
    if (session instanceof SystemSession) {
      return true;
    }

    return AuthorizationWorker.isActionAllowed(ACTION, new AuthorizationContext(session.getUserId()));
  }

}
