package com.evtenia.ga.data.db.username;

/**
 * La seguente classe rappresenta la tipologia di utenze.
**/
public enum UserType {
        /**
         * The single-letter code is what is stored in the user_type column of dpa_username.
         */
        WEB_USER("W"),
        ADMIN_USER("A");

        private String code=null;

        UserType(String code) {
        	this.code=code;
        }

		public String getCode() {
			return this.code;
		}
       
}
