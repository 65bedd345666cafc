/*
 * Base for request objects built from a builder. Each request keeps the user session passed at
 * build time and an optional domain taken from the builder.
 */
package com.evtenia.ga.core;

import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.Optional;

public abstract class AbstractRequest {

	private UserSession userSession=null;
	protected Optional<DomainVO> domain=null;

	protected AbstractRequest(UserSession userSession, AbstractBuilder<?> builder) {
		
		this.userSession=userSession;
		this.domain=Optional.ofNullable(builder.domain);
	}

	public UserSession getUserSession() {
		return userSession;
	}

	public static abstract class AbstractBuilder<T> {

		protected UserSession userSession;
		protected DomainVO domain=null;

		protected AbstractBuilder() {
			
		}
		
		/**
		 * Copying from an existing request carries over only its domain, and the user session is
		 * supplied again when build is called.
		 */
		protected AbstractBuilder(AbstractRequest request) {

			this();
			this.domain=request.domain.orElse(null);
		}
		
		/**
		 * Returns the builder for chaining. Passing null clears the domain, which then reads back
		 * as an empty Optional.
		 */
		public AbstractBuilder<T> setDomain(DomainVO domain) {
			
			this.domain=domain;
			return this;
		}
		
		public Optional<DomainVO> getDomain() {
			return Optional.ofNullable(domain);
		}
		
		public abstract T build(UserSession userSession) throws BasicValidationException;
	}
}
