/*
 * Checked exception that an action's validate may throw; CommandCenterServlet catches it and
 * answers with a not-authorized message naming the user and command.
 */
package com.evtenia.dpa.commandcenter;

public class CommandAuthorizationException extends Exception {

   private static final long serialVersionUID = 7103226439552056346L;

   /**
    * The no-argument form sets an empty message rather than a null one.
    */
   public CommandAuthorizationException() {
      super( "" );
   }

   public CommandAuthorizationException( String message ) {
      super( message );
   }

   public CommandAuthorizationException( Throwable cause ) {
      super( cause );
   }

   public CommandAuthorizationException( String message, Throwable cause ) {
      super( message, cause );
   }

}
