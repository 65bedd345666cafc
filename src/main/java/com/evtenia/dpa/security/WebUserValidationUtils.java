/*
 * Validates web user input against the policies returned by
 * WebUserSecuritySettings.getCurrentSettings(), and reads the RDBMS DAOs where a check needs
 * stored data. The input covers account creation, password changes, profile fields, disk quota
 * command arguments and values that will be placed in file paths. A password change runs its
 * checks in a fixed order: permission to change, then the new and confirmation values and the
 * password policy, then minimum age since the last change, then reuse of the current password and
 * of the stored history. Most failures raise WebUserValidationException with paired text from the
 * same resource bundle key, one copy in the admin interface locale and one in the caller's locale.
 * The disk quota validators raise CommandValidationException with admin-locale text only.
 */
package com.evtenia.dpa.security;

import java.util.Set;
import com.evtenia.dpa.dao.WebUserPasswordHistoryVO;
import com.evtenia.commons.net.CIDR;
import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.PasswordHash;
import com.evtenia.commons.crypto.PasswordHashFactory;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserTemplateVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationException;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.data.db.DiskQuotaOption;
import com.evtenia.ga.data.db.DiskQuotaUnit;
import com.evtenia.ga.data.db.loginmethod.LoginMethodType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members, so the settings and policies are read again on each call rather than
 * cached in fields.
 */
public class WebUserValidationUtils {
   /**
    * Each constant carries a distinct single-bit value, so several permissions can be OR-ed into
    * one int mask; for example HTTPS | SFTP = 0x1 | 0x8 = 9, and all seven together give 0x13F.
    */
   public enum WebUserServicePermission {
      AS2(0x00000010, "as2"),
      AS4(0x00000100, "as4"),
      FTP(0x00000002, "ftp"),
      FTPS(0x00000004, "ftps"),
      GOFAST(0x00000020, "gofast"),
      HTTPS(0x00000001, "https"),
      SFTP(0x00000008, "sftp");
      
      private int bitValue = -1;
      private String name = null;

      private WebUserServicePermission(final int bitValue, final String name) {
         this.bitValue = bitValue;
         this.name = name;
      }

      public int getBitValue() {
         return this.bitValue;
      }         
      
      public String getName() {
         return this.name;
      }

      public String getBitValueString() {
         return Integer.toString(this.bitValue);
      }
      
      /**
       * Searches the constants linearly and ignores case, so "SFTP" and "sftp" both give SFTP;
       * null or an unknown token finds no match, because equalsIgnoreCase(null) is false, and ends
       * in IllegalArgumentException.
       */
      public static WebUserServicePermission parseName(String pName) {
         WebUserServicePermission threadType = null;
         for (WebUserServicePermission nextType : WebUserServicePermission.values()) {
        	 if (nextType.getName().equalsIgnoreCase(pName)) {
        		 threadType=nextType;
        		 break;
        	 }
         }
         if (threadType==null) throw new IllegalArgumentException("Unknown service permission: "+pName);
         return threadType;
      }         
      
   }   
   
   /**
    * Days map to single bits from Sunday = 1 up to Saturday = 64, so a set of days fits one int;
    * all seven days give 127, and Monday to Friday give 2+4+8+16+32 = 62.
    */
   public enum WebUserLimitedDayOfWeek {
      SUNDAY(0x00000001, "sun"),
      MONDAY(0x00000002, "mon"),
      TUESDAY(0x00000004, "tue"),
      WEDNESDAY(0x00000008, "wed"),
      THURSDAY(0x00000010, "thu"),
      FRIDAY(0x00000020, "fri"),
      SATURDAY(0x00000040, "sat");

      private int bitValue = 0;
      private String name = null;
      
      private WebUserLimitedDayOfWeek(final int bitValue, final String name) {
         this.bitValue = bitValue;
         this.name = name;
      }
      
      public int getBitValue() {
         return this.bitValue;
      }         
      
      public String getName() {
         return this.name;
      }

      public String getBitValueString() {
         return Integer.toString(this.bitValue);
      }
      
      /**
       * Uses the same case-insensitive linear lookup on the three-letter token, so "Fri" gives
       * FRIDAY; null or an unknown token throws IllegalArgumentException.
       */
      public static WebUserLimitedDayOfWeek parseName(String pName) {
         WebUserLimitedDayOfWeek threadType = null;
         for (WebUserLimitedDayOfWeek nextType : WebUserLimitedDayOfWeek.values()) {
        	 if (nextType.getName().equalsIgnoreCase(pName)) {
        		 threadType=nextType;
        		 break;
        	 }
         }
         if (threadType==null) throw new IllegalArgumentException("Unknown limited day of week: "+pName);
         return threadType;
      } 
   }
   
	/**
	 * A pattern to match a SHA-1 fingerprint.
	 */
	public static final Pattern SHA1_FINGERPRINT_PATTERN =
			Pattern.compile("([a-fA-F0-9]{2}:){19}[a-fA-F0-9]{2}");

   /**
    * Checks a change where the user types the current password, which must be hashed the way the
    * stored value was hashed before it can be compared.
    */
   public static final void webUserValidatePassword( final WebUserVO pWebUserVO,
                                                     final String pCurrentPassword,
                                                     final String pNewPassword,
                                                     final String pConfirmNewPassword,
                                                     Locale pLocale )
            throws WebUserValidationException, DAOException {
      // Runs before any policy or database work, so a user without change rights gets only the
      // not-authorised error and never a policy or history message.
      validatePasswordChangeAllowed( pWebUserVO, pLocale );
      WebUserPasswordPolicy webUserPasswordPolicy = WebUserSecuritySettings.getCurrentSettings().getPasswordPolicy();
      validatePassword( pNewPassword, pConfirmNewPassword, true, pLocale );
      validateMinimumAge( pWebUserVO, webUserPasswordPolicy, pLocale );
      // We have to hash the current password so that we can compare it to what is in the DB.
      String hashedPassword = null;
      // The algorithm comes from the user's own record, not from a global setting, so the typed
      // current password is hashed the same way as the stored value.
      PasswordHash passwordHash =
               PasswordHashFactory.getPasswordHash( pWebUserVO.getPasswordHashAlgorithm(),
                                                    SystemInfo.getProviderName() );
      // Salted algorithms take the stored hash, fetched by user name, as their salt source, so
      // equal input gives an equal result; unsalted algorithms hash the text alone.
      if ( passwordHash.requiresSalt() ) {
         hashedPassword = passwordHash.hash( pCurrentPassword,
                                             DAOFactory.getInstance( DAOFactory.FactoryType.RDBMS )
                                             .getWebUserDAO().getPasswordHashByUserName( pWebUserVO.getName() ) );
      } else {
         hashedPassword = passwordHash.hash( pCurrentPassword );
      }
      // The hash of the typed current password goes on as the current value, and it also serves as
      // the salt source when the new password is hashed for the same-as-current check.
      validateAgainstOldPasswords(pWebUserVO, hashedPassword, pNewPassword, webUserPasswordPolicy, pLocale );
   }

   /**
    * Validates a password change, using the password hash stored on the given user as the current password.
    *
    * @throws WebUserValidationException
    * @throws DAOException
    */
   public static final void webUserValidatePassword( final WebUserVO pWebUserVO,
                                                     final String pNewPassword,
                                                     final String pConfirmNewPassword,
                                                     Locale pLocale )
            throws WebUserValidationException, DAOException {

      // Tests only isChangePasswordAllowed, so a forced change alone does not let the user through
      // here, unlike validatePasswordChangeAllowed used by the other overload.
      if( !pWebUserVO.isChangePasswordAllowed() ) {
         WebUserValidationException wuve =
                  new WebUserValidationException( getBundleString( "error.notAuth", SystemInfo.getAdminInterfaceLocale() ) );
         wuve.addLocalizedMessage( getBundleString( "error.notAuth", pLocale ) );
         throw wuve;
      }

      WebUserPasswordPolicy webUserPasswordPolicy = WebUserSecuritySettings.getCurrentSettings().getPasswordPolicy();
      validatePassword( pNewPassword, pConfirmNewPassword, true, pLocale );
      validateMinimumAge( pWebUserVO, webUserPasswordPolicy, pLocale );
      // The password value already on the record is taken as the current hash, so no current
      // password is typed or hashed.
      validateAgainstOldPasswords( pWebUserVO, pWebUserVO.getPassword(), pNewPassword, webUserPasswordPolicy, pLocale );
   }

   /**
    * Tests emptiness first, so a null value never reaches equals; for example "" with "x" gives
    * emptyPasswords, "abc" with "abd" gives passwordMismatch, and only a matching pair reaches the
    * policy check.
    */
   public static final void validatePassword( String pNewPassword, String pConfirmNewPassword, boolean pIsWebUser, Locale pLocale )
            throws WebUserValidationException {
      if( StringUtilities.isEmpty( pNewPassword ) || StringUtilities.isEmpty( pConfirmNewPassword ) ) {
         WebUserValidationException wuve =
                  new WebUserValidationException( getBundleString( "error.emptyPasswords", SystemInfo.getAdminInterfaceLocale() ) );
         wuve.addLocalizedMessage( getBundleString( "error.emptyPasswords", pLocale ) );
         throw wuve;
      }

      if( !pNewPassword.equals( pConfirmNewPassword ) ) {
         WebUserValidationException wuve =
                  new WebUserValidationException( getBundleString( "error.passwordMismatch", SystemInfo.getAdminInterfaceLocale() ) );
         wuve.addLocalizedMessage( getBundleString( "error.passwordMismatch", pLocale ) );
         throw wuve;
      }

      validatePassword( pNewPassword, pIsWebUser, pLocale );
   }

   /**
    * Ignores which rule the PolicyException names and reports the whole rule summary; pIsWebUser
    * picks the web user summary, which adds the minimum-age and history lines to the admin
    * summary.
    */
   public static final void validatePassword( String pPassword, boolean pIsWebUser, Locale pLocale ) throws WebUserValidationException {
      try {
         WebUserSecuritySettings.getCurrentSettings().getPasswordPolicy().validate( pPassword );
      } catch ( PolicyException pe ) {
         ArrayList<Message> defaultAdminMessages =
                  ( pIsWebUser ? createWebUserSummary( SystemInfo.getAdminInterfaceLocale() ) : createAdminSummary( SystemInfo.getAdminInterfaceLocale() ) );
         ArrayList<Message> localizedMessages = ( pIsWebUser ? createWebUserSummary( pLocale ) : createAdminSummary( pLocale ) );
         WebUserValidationException wuve =
                  new WebUserValidationException( defaultAdminMessages, localizedMessages );
         throw wuve;
      }
   }

   /**
    * Validates a username.
    *
    * @param pUsername The username to validate.
    * @param pLocale The users locale.
    * @throws WebUserValidationException If the username is not a valid entry.
    */
   public static final void validateUsername( final String pUsername, Locale pLocale ) throws WebUserValidationException {
      validateUsername( pUsername, pLocale, false );
   }

   /**
    * Validates a username.
    *
    * @param pUsername The username to validate.
    * @param pLocale The users locale.
    * @param pCheckMaxLength passed on to the username policy check.
    * @throws WebUserValidationException If the username is not a valid entry.
    */
   public static final void validateUsername( final String pUsername, Locale pLocale, boolean pCheckMaxLength ) throws WebUserValidationException {
      // On any failure, lists every username rule with its limits (opening line, minimum length,
      // maximum length, prohibited characters), whichever rule actually broke, as four messages
      // for each locale.
      try {
         WebUserSecuritySettings.getCurrentSettings().getUsernamePolicy().validate( pUsername, pCheckMaxLength );
      } catch ( PolicyException pe ) {
         UsernamePolicy usernamePolicy = WebUserSecuritySettings.getCurrentSettings().getUsernamePolicy();

         ArrayList<Message> defaultAdminMessages = new ArrayList<>( 4 );
         ArrayList<Message> localizedMessages = new ArrayList<>( 4 );

         defaultAdminMessages.add( new Message( Message.Severity.ERROR, getBundleString( "error.username.beginning", SystemInfo.getAdminInterfaceLocale() ) ) );
         localizedMessages.add( new Message( Message.Severity.ERROR, getBundleString( "error.username.beginning", pLocale ) ) );

         String defaultString = getBundleString( "error.username.minLength", SystemInfo.getAdminInterfaceLocale() );
         defaultAdminMessages.add( new Message( Message.Severity.ERROR, MessageFormat.format( defaultString, usernamePolicy.getMinimumLength() ) ) );
         String localizedString = getBundleString( "error.username.minLength", pLocale );
         localizedMessages.add( new Message( Message.Severity.ERROR, MessageFormat.format( localizedString, usernamePolicy.getMinimumLength() ) ) );

         defaultString = getBundleString( "error.username.maxLength", SystemInfo.getAdminInterfaceLocale() );
         defaultAdminMessages.add( new Message( Message.Severity.ERROR, MessageFormat.format( defaultString, usernamePolicy.getMaximumLength() ) ) );
         localizedString = getBundleString( "error.username.maxLength", pLocale );
         localizedMessages.add( new Message( Message.Severity.ERROR, MessageFormat.format( localizedString, usernamePolicy.getMaximumLength() ) ) );

         defaultString = getBundleString( "error.username.prohibitedCharacters", SystemInfo.getAdminInterfaceLocale() );
         defaultAdminMessages.add( new Message( Message.Severity.ERROR, MessageFormat.format( defaultString, usernamePolicy.getProhibitedSpecialCharacters() ) ) );
         localizedString = getBundleString( "error.username.prohibitedCharacters", pLocale );
         localizedMessages.add( new Message( Message.Severity.ERROR, MessageFormat.format( localizedString, usernamePolicy.getProhibitedSpecialCharacters() ) ) );

         WebUserValidationException wuve =
                  new WebUserValidationException( defaultAdminMessages, localizedMessages );
         throw wuve;
      }
   }

   /**
    * Fails when the last change is too recent for the policy's minimum password age; a forced
    * change or a zero age skips the check entirely.
    */
   private static final void validateMinimumAge( WebUserVO pWebUserVO, WebUserPasswordPolicy pWebUserPasswordPolicy, Locale pLocale )
            throws WebUserValidationException, DAOException {
      // If the user password must be changed immediately, don't check for minimum password age.
      if ( pWebUserVO.isForcePasswordChange() ) {
         return;
      }

      // A minimum age of zero turns the check off and also avoids the database read below.
      if ( pWebUserPasswordPolicy.getMinimumPasswordAge() == 0 ) {
         return;
      }

      try {
         DAOFactory aFactory = DAOFactory.getInstance( DAOFactory.FactoryType.RDBMS );
         WebUserDAO webUserDAO = aFactory.getWebUserDAO();
         // Reads the last-changed date by user id and hands it to the policy, which throws
         // PolicyException when not enough time has passed.
         pWebUserPasswordPolicy.validateMinimumAge( webUserDAO.getPasswordChangedOn( pWebUserVO.getId() ) );
      } catch ( NoDataFoundException ndfe ) {
         // Rewraps with a message in the caller's locale and keeps the DAO error as cause.
         NoDataFoundException newNDFE = new NoDataFoundException( getBundleString( "error.ndfeMinAge", pLocale ), ndfe );
         throw newNDFE;
      } catch ( DAOException daoe ) {
         DAOException newDAOE = new DAOException( getBundleString( "error.daoe", pLocale ), daoe );
         throw newDAOE;
      } catch ( PolicyException pe ) {
         // For EMPTY, MIN_AGE and NO_REUSE the first createMessages call throws its own exception,
         // so the second call and the construction below only run for other codes, where both
         // lists are the web user summary.
         ArrayList<Message> localizedMessages = createMessages( pe.getErrorCode(), pLocale );
         ArrayList<Message> defaultAdminMessages = createMessages( pe.getErrorCode(), SystemInfo.getAdminInterfaceLocale() );
         WebUserValidationException wuve =
                  new WebUserValidationException( defaultAdminMessages, localizedMessages );
         throw wuve;
      }
   }

   /**
    * Rejects a new password equal to the current one or to one held in the stored history; it does
    * nothing when the policy does not enforce history.
    */
   private static final void validateAgainstOldPasswords( WebUserVO pWebUserVO,
                                                          String pCurrentHashedPassword,
                                                          String pPasswordToValidate,
                                                          WebUserPasswordPolicy pWebUserPasswordPolicy,
                                                          Locale pLocale )
            throws WebUserValidationException, DAOException {
      // When history is not enforced, even the same-as-current comparison below is skipped.
      if ( !pWebUserPasswordPolicy.isHistoryEnforced() ) {
         return;
      }

      // We have to hash the new password so that we can do a comparison with what currently in the DB.
      String hashedPassword = null;
      PasswordHash passwordHash =
               PasswordHashFactory.getPasswordHash( pWebUserVO.getPasswordHashAlgorithm(),
                                                    SystemInfo.getProviderName() );
      // The current hash is the salt source, so a new password equal to the current one hashes to
      // exactly the current hash.
      if ( passwordHash.requiresSalt() ) {
         hashedPassword = passwordHash.hash( pPasswordToValidate, pCurrentHashedPassword );
      } else {
         hashedPassword = passwordHash.hash( pPasswordToValidate );
      }
      // Validate that the new password isn't the same as the current password
      if ( ( hashedPassword != null ) && hashedPassword.equals( pCurrentHashedPassword ) ) {
         ArrayList<Message> localizedMessages = createMessages( PolicyException.PolicyErrorCode.NO_REUSE, pLocale );
         ArrayList<Message> defaultAdminMessages = createMessages( PolicyException.PolicyErrorCode.NO_REUSE, SystemInfo.getAdminInterfaceLocale() );
         WebUserValidationException wuve =
                  new WebUserValidationException( defaultAdminMessages, localizedMessages );
         throw wuve;
      }

      // The threshold limits how many past passwords the DAO returns for this user.
      int passwordHistoryThreshold = pWebUserPasswordPolicy.getPasswordHistoryThreshold();

      try {
         DAOFactory aFactory = DAOFactory.getInstance( DAOFactory.FactoryType.RDBMS );
         List<WebUserPasswordHistoryVO> passwordHistory = null;
         passwordHistory = aFactory.getWebUserPasswordHistoryDAO().getPasswords( pWebUserVO.getId(), passwordHistoryThreshold );

         // No stored history means there is nothing more to compare.
         if ( passwordHistory.isEmpty() ) {
            return;
         }

         // The plain new password is passed, not its hash, and the policy compares it against the
         // history entries.
         pWebUserPasswordPolicy.validateAgainstPasswordHistory( pPasswordToValidate, passwordHistory );
      } catch ( DAOException daoe ) {
         // This wrap uses the admin interface locale, while validateMinimumAge uses the caller's
         // locale.
         DAOException newDAOE = new DAOException( getBundleString( "error.daoe", SystemInfo.getAdminInterfaceLocale() ), daoe );
         throw newDAOE;
      } catch ( PolicyException pe ) {
         ArrayList<Message> localizedMessages = createMessages( pe.getErrorCode(), pLocale );
         ArrayList<Message> defaultAdminMessages = createMessages( pe.getErrorCode(), SystemInfo.getAdminInterfaceLocale() );
         WebUserValidationException wuve =
                  new WebUserValidationException( defaultAdminMessages, localizedMessages );
         throw wuve;
      }
   }

   /**
    * Returns a message list for the given error code.
    *
    * @param pErrorCode the error code from the exception
    * @param pLocale the users locale
    * @return an array of messages specific to the error code
    * @throws WebUserValidationException if we run into any problems
    */
   private static final ArrayList<Message> createMessages( PolicyException.PolicyErrorCode pErrorCode, Locale pLocale ) throws WebUserValidationException {

      try {
         ArrayList<Message> messageArray;
         String localizedMessage;
         String defaultAdminMessage;

         // Three codes never return: each throws a WebUserValidationException with admin-locale
         // and caller-locale text from its own key; any other code returns the web user summary in
         // pLocale.
         switch ( pErrorCode ) {
            case EMPTY:
               defaultAdminMessage = getBundleString( "error.empty", SystemInfo.getAdminInterfaceLocale() );
               localizedMessage = getBundleString( "error.empty", pLocale );
               WebUserValidationException emptyWUVE =
                        new WebUserValidationException( defaultAdminMessage );
               emptyWUVE.addLocalizedMessage( localizedMessage );
               throw emptyWUVE;
            case MIN_AGE:
               defaultAdminMessage = getBundleString( "error.minAge", SystemInfo.getAdminInterfaceLocale() );
               localizedMessage = getBundleString( "error.minAge", pLocale );
               WebUserValidationException minAgeWUVE =
                        new WebUserValidationException( defaultAdminMessage );
               minAgeWUVE.addLocalizedMessage( localizedMessage );
               throw minAgeWUVE;
            case NO_REUSE:
               defaultAdminMessage = getBundleString( "error.noReuse", SystemInfo.getAdminInterfaceLocale() );
               localizedMessage = getBundleString( "error.noReuse", pLocale );
               WebUserValidationException noReuseWUVE =
                        new WebUserValidationException( defaultAdminMessage );
               noReuseWUVE.addLocalizedMessage( localizedMessage );
               throw noReuseWUVE;
            default:
               messageArray = createWebUserSummary( pLocale );
         }

         return messageArray;
      } catch ( NumberFormatException nfe ) {
         String defaultAdminMessage = getBundleString( "error.general", SystemInfo.getAdminInterfaceLocale() );
         String localizedMessage = getBundleString( "error.general", pLocale );
         WebUserValidationException wuve =
                  new WebUserValidationException( defaultAdminMessage, nfe );
         wuve.addLocalizedMessage( localizedMessage );
         throw wuve;
      }
   }

   /**
    * Builds the admin summary, then appends a line for a non-zero minimum age and one for an
    * enforced history; with minimum age 1 and threshold 5, the list gains info.minAge formatted
    * with 1 and info.threshold formatted with 5.
    */
   private static final ArrayList<Message> createWebUserSummary( Locale pLocale ) throws WebUserValidationException {
      WebUserPasswordPolicy webUserPasswordPolicy = WebUserSecuritySettings.getCurrentSettings().getPasswordPolicy();
      ArrayList<Message> webUserSummaryArray = createAdminSummary( pLocale );
      String webUserMessage;

      if ( webUserPasswordPolicy.getMinimumPasswordAge() != 0 ) {
         webUserMessage = getBundleString( "info.minAge", pLocale );
         webUserSummaryArray.add( new Message( Message.Severity.ERROR, MessageFormat.format( webUserMessage, webUserPasswordPolicy.getMinimumPasswordAge() ) ) );
      }

      if ( webUserPasswordPolicy.isHistoryEnforced() ) {
         webUserMessage = getBundleString( "info.threshold", pLocale );
         webUserSummaryArray.add( new Message( Message.Severity.ERROR, MessageFormat.format( webUserMessage, webUserPasswordPolicy.getPasswordHistoryThreshold() ) ) );
      }

      if ( webUserSummaryArray == null || webUserSummaryArray.isEmpty() ) {
         WebUserValidationException wuve =
                  new WebUserValidationException( getBundleString( "error.general",
                                                                   SystemInfo.getAdminInterfaceLocale() ) );
         wuve.addLocalizedMessage( getBundleString( "error.general", pLocale ) );
         throw wuve;
      }

      return webUserSummaryArray;
   }

   /**
    * Lists the password rules in force: the opening line first, then one line for each non-zero
    * rule, with its value set through MessageFormat; a policy with minimum length 8, two digits
    * and the other rules at zero gives three messages.
    */
   private static final ArrayList<Message> createAdminSummary( Locale pLocale ) throws WebUserValidationException {
      WebUserPasswordPolicy webUserPasswordPolicy = WebUserSecuritySettings.getCurrentSettings().getPasswordPolicy();
      // The capacity of 3 is only the starting size; the list grows when more rules are set.
      ArrayList<Message> adminSummaryArray = new ArrayList<Message>( 3 );
      String adminMessage;

      // Added unconditionally, so every summary starts with this line.
      adminSummaryArray.add( new Message( Message.Severity.ERROR, getBundleString( "info.beginning", pLocale ) ) );

      if ( webUserPasswordPolicy.getMinimumLength() != 0 ) {
         adminMessage = getBundleString( "info.minLength", pLocale );
         adminSummaryArray.add( new Message( Message.Severity.ERROR, MessageFormat.format( adminMessage, webUserPasswordPolicy.getMinimumLength() ) ) );
      }

      if ( webUserPasswordPolicy.getMinimumUpperCaseLetters() != 0 ) {
         adminMessage = getBundleString( "info.minUpperCase", pLocale );
         adminSummaryArray.add( new Message( Message.Severity.ERROR, MessageFormat.format( adminMessage, webUserPasswordPolicy.getMinimumUpperCaseLetters() ) ) );
      }

      if ( webUserPasswordPolicy.getMinimumLowerCaseLetters() != 0 ) {
         adminMessage = getBundleString( "info.minLowerCase", pLocale );
         adminSummaryArray.add( new Message( Message.Severity.ERROR, MessageFormat.format( adminMessage, webUserPasswordPolicy.getMinimumLowerCaseLetters() ) ) );
      }

      if ( webUserPasswordPolicy.getMinimumDigits() != 0 ) {
         adminMessage = getBundleString( "info.minDigits", pLocale );
         adminSummaryArray.add( new Message( Message.Severity.ERROR, MessageFormat.format( adminMessage, webUserPasswordPolicy.getMinimumDigits() ) ) );
      }

      if ( webUserPasswordPolicy.getMinimumSpecialCharacters() != 0 ) {
         adminMessage = getBundleString( "info.minSpecialChars", pLocale );
         adminSummaryArray.add( new Message( Message.Severity.ERROR, MessageFormat.format( adminMessage, webUserPasswordPolicy.getMinimumSpecialCharacters() ) ) );
      }

      // Allowable special characters are listed only when the policy defines some.
      if ( !StringUtilities.isEmpty( webUserPasswordPolicy.getAllowableSpecialCharacters() ) ) {
         adminMessage = getBundleString( "info.specialChars", pLocale );
         adminSummaryArray.add( new Message( Message.Severity.ERROR, MessageFormat.format( adminMessage, webUserPasswordPolicy.getAllowableSpecialCharacters() ) ) );
      }

      if ( CollectionsUtilities.isEmpty( adminSummaryArray ) ) {
         WebUserValidationException wuve =
                  new WebUserValidationException( getBundleString( "error.general",
                                                                   SystemInfo.getAdminInterfaceLocale() ) );
         wuve.addLocalizedMessage( getBundleString( "error.general", pLocale ) );
         throw wuve;
      }

      return adminSummaryArray;
   }

   /**
    * Validates that a password value has been specified for an internal login method, and also validates that the
    * login method actually exists.
    */

   public static final void addWebUserValidate( WebUserVO pWebUserVO, WebUserTemplateVO pWebUserTemplateVO, Locale pLocale )
            throws WebUserValidationException {

      // Any username failure is replaced by one message naming the rejected name; the detailed
      // rule list from validateUsername is dropped.
      try {
         validateUsername( pWebUserVO.getName(), pLocale );
      } catch ( WebUserValidationException wuve ) {
         String defaultString = MessageFormat.format( getBundleString( "error.usernamePolicy", SystemInfo.getAdminInterfaceLocale() ), pWebUserVO.getName() );
         WebUserValidationException wuveNew = new WebUserValidationException( defaultString );
         String localizedString = MessageFormat.format( getBundleString( "error.usernamePolicy", pLocale ), pWebUserVO.getName() );
         wuveNew.addLocalizedMessage( localizedString );
         throw wuveNew;
      }

      // Null or empty email is stored back as "", so later code sees a non-null value.
      String email = "";
      if ( !StringUtilities.isEmpty( pWebUserVO.getEmail() ) ) {
         email = pWebUserVO.getEmail();
      }
      
      // Sending the password by email needs an address; the error names the template, not the
      // user.
      if (StringUtilities.isEmpty(email) && pWebUserVO.isEmailPassword()) {
			String defaultString = MessageFormat.format(
					getBundleString("error.emailRequired",
					SystemInfo.getAdminInterfaceLocale()),
					pWebUserTemplateVO.getName());
			WebUserValidationException wuve = new WebUserValidationException(
					defaultString);
			String localizedString = MessageFormat.format(
					getBundleString("error.emailRequired", pLocale),
					pWebUserTemplateVO.getName());
			wuve.addLocalizedMessage(localizedString);
			throw wuve;
   	}
      pWebUserVO.setEmail( email );

      boolean passwordRequired = false;
      boolean passwordChange = false;
      LoginMethodVO theLoginMethodVO = new LoginMethodVO();
      // If no login method is set, use the default web user login method.
      int loginMethodId = pWebUserTemplateVO.getLoginMethod();
      if (loginMethodId==0) loginMethodId=LoginSettings.getInstance().getWebUserDefaultLoginMethodId();

      // On a lookup failure the DAO message becomes the admin text and a generic database message
      // the localized text.
      try {
         theLoginMethodVO = LoginMethodAPI.getDetails( loginMethodId );
      } catch ( DAOException daoe ) {
         WebUserValidationException wuve = new WebUserValidationException( daoe.getMessage() );
         wuve.addLocalizedMessage( getBundleString( "error.daoe", pLocale ) );
         throw wuve;
      }

      // Only an INTERNAL login method keeps password handling; a password must be supplied unless
      // the template generates one.
      if ( theLoginMethodVO.getType() == LoginMethodType.INTERNAL ) {
         passwordChange = true;
         if ( !pWebUserTemplateVO.isGeneratePassword() ) {
            passwordRequired = true;
         }
      }

      // We need to blank out the password stuff if this is an external login method.
      if ( passwordChange ) {
         // Copies the template's password settings onto the user; the generate flag is stored as 1
         // or 0 and read back at the end of this method.
         pWebUserVO.setForcePasswordChange( pWebUserTemplateVO.isForcePasswordChange() );
         pWebUserVO.setPasswordExpirationInterval( pWebUserTemplateVO.getPasswordExpirationInterval() );
         pWebUserVO.setEmailPassword( pWebUserTemplateVO.isEmailPassword() );
         pWebUserVO.setDisplayPassword( pWebUserTemplateVO.isDisplayPassword() );
         if( pWebUserTemplateVO.isGeneratePassword() ){
            pWebUserVO.setGeneratePassword( 1 );
         } else {
            pWebUserVO.setGeneratePassword( 0 );
         }

         // A supplied password is checked against the policy with the admin summary, because
         // pIsWebUser is false here.
         if ( !StringUtilities.isEmpty( pWebUserVO.getPassword() ) ) {
        	 String defaultValue = pWebUserVO.getPassword();
            if ( !StringUtilities.isEmpty( defaultValue ) ) {
            	validatePassword( defaultValue, false, pLocale);
            } else if ( passwordRequired ) {
               String defaultString = MessageFormat.format( getBundleString( "error.passwordValueRequired", SystemInfo.getAdminInterfaceLocale() ), pWebUserTemplateVO.getName() );
               WebUserValidationException wuve = new WebUserValidationException( defaultString );
               String localizedString = MessageFormat.format( getBundleString( "error.passwordValueRequired", pLocale ), pWebUserTemplateVO.getName() );
               wuve.addLocalizedMessage( localizedString );
               throw wuve;
            }
         } else if ( passwordRequired ) {
            // No password was given and none will be generated, so creation is rejected, naming
            // the template.
            String defaultString = MessageFormat.format( getBundleString( "error.passwordValueRequired", SystemInfo.getAdminInterfaceLocale() ), pWebUserTemplateVO.getName() );
            WebUserValidationException wuve = new WebUserValidationException( defaultString );
            String localizedString = MessageFormat.format( getBundleString( "error.passwordValueRequired", pLocale ), pWebUserTemplateVO.getName() );
            wuve.addLocalizedMessage( localizedString );
            throw wuve;
         }
      } else {
         if ( !StringUtilities.isEmpty( pWebUserVO.getPassword() ) && !StringUtilities.isEmpty( pWebUserVO.getPassword() ) ) {
         }

         // For an external login method the password delivery and forced-change settings are
         // cleared and the expiration interval set to -1, which also makes the generation step
         // below a no-op.
         pWebUserVO.setEmailPassword( false );
         pWebUserVO.setDisplayPassword( false );
         pWebUserVO.setPasswordExpirationInterval( -1 );
         pWebUserVO.setForcePasswordChange( false );
         pWebUserVO.setGeneratePassword( 0 );
      }

      try {
         // Converts the IP filter entries into a CIDR set on the record; a
         // WebUserCreationException from the conversion becomes the error.cidr message.
         Set<CIDR> cidrs = WebUserCreationUtilities.calculateCidrs( pWebUserVO.getIpFilterEntries() );
         pWebUserVO.setCidrs( cidrs );
      } catch ( WebUserCreationException wuce ) {
         String defaultString = getBundleString( "error.cidr", SystemInfo.getAdminInterfaceLocale() );
         WebUserValidationException wuve = new WebUserValidationException( defaultString );
         String localizedString = getBundleString( "error.cidr", pLocale );
         wuve.addLocalizedMessage( localizedString );
         throw wuve;
      }

      // Runs last, after the flag was set above, so a generated password is never passed through
      // the policy check in this method; only the internal branch can set the flag to 1.
      if ( pWebUserVO.getGeneratePassword() == 1 ) {
         String theGeneratedPassword = WebUserCreationUtilities.generatePassword();
         pWebUserVO.setPassword( theGeneratedPassword );
      }
   }

   /**
    * Passes null as the DAO's second argument; a DAOException leaves the result false, so a failed
    * lookup reads as not unique.
    */
   public static final boolean isEmailUnique( final String pEmail ) {
      DAOFactory aFactory = DAOFactory.getInstance( DAOFactory.FactoryType.RDBMS );
      WebUserDAO webUserDAO = aFactory.getWebUserDAO();

      boolean isUnique = false;
      try {
         isUnique = webUserDAO.isEmailUnique( pEmail, null );
      } catch ( DAOException daoe ) {
      }

      return isUnique;
   }
   
   /**
    * Null or empty input gives false; find() accepts a fingerprint anywhere in the text, so twenty
    * hex pairs joined by nineteen colons inside a longer string also pass.
    */
   public static final boolean validateSha1FingerprintPattern(String pSha1Value) {
      boolean isValid = false;
      if (!StringUtilities.isEmpty(pSha1Value)) {
         Matcher matcher = SHA1_FINGERPRINT_PATTERN.matcher(pSha1Value);
         if (matcher.find()) {
            isValid = true;
         }
      }
      return isValid;
   }
   
   /**
    * Both flags false means required and unique email checks run.
    */
   public static final void validateProfile( WebUserVO pWebUserVO, Locale pLocale ) throws WebUserValidationException {
      validateProfile( pWebUserVO, false, false, pLocale );
   }

   /**
    * Email checks are skipped only when pCheckEmail is false and pAllowEmailUpdate is true; (true,
    * any) and (false, false) both check the email.
    */
   public static final void validateProfile( WebUserVO pWebUserVO, boolean pCheckEmail, boolean pAllowEmailUpdate, Locale pLocale ) throws WebUserValidationException {
      WebUserSecuritySettings webUserSecuritySettings = WebUserSecuritySettings.getCurrentSettings();

      if ( pCheckEmail ) {
         validateProfileForRequiredFields( pWebUserVO, webUserSecuritySettings, true, pLocale );
         validateProfileForUniqueFields( pWebUserVO, webUserSecuritySettings, true, pLocale );
      } else if ( pAllowEmailUpdate ) {         
         validateProfileForRequiredFields( pWebUserVO, webUserSecuritySettings, false, pLocale );
         validateProfileForUniqueFields( pWebUserVO, webUserSecuritySettings, false, pLocale );
      } else {
         validateProfileForRequiredFields( pWebUserVO, webUserSecuritySettings, true, pLocale );
         validateProfileForUniqueFields( pWebUserVO, webUserSecuritySettings, true, pLocale );
      }
   }

   /**
    * Checks fields in a fixed order (first name, last name, organization, phone, email), and the
    * first missing one throws; email is checked only when pCheckEmail is true and the settings
    * require it.
    */
   private static final void validateProfileForRequiredFields( WebUserVO pWebUserVO, WebUserSecuritySettings pWebUserSecuritySettings, boolean pCheckEmail, Locale pLocale )
            throws WebUserValidationException {
      if ( pWebUserSecuritySettings.isFirstAndLastNameRequired() && StringUtilities.isEmpty( pWebUserVO.getFirstName() ) ) {
         WebUserValidationException wuve =
                  new WebUserValidationException( getBundleString( "error.firstName.required", SystemInfo.getAdminInterfaceLocale() ) );
         wuve.addLocalizedMessage( getBundleString( "error.firstName.required", pLocale ) );
         throw wuve;
      }

      if ( pWebUserSecuritySettings.isFirstAndLastNameRequired() && StringUtilities.isEmpty( pWebUserVO.getLastName() ) ) {
         WebUserValidationException wuve =
                  new WebUserValidationException( getBundleString( "error.lastName.required", SystemInfo.getAdminInterfaceLocale() ) );
         wuve.addLocalizedMessage( getBundleString( "error.lastName.required", pLocale ) );
         throw wuve;
      }

      if ( pWebUserSecuritySettings.isOrganizationRequired() && StringUtilities.isEmpty( pWebUserVO.getOrganization() ) ) {
         WebUserValidationException wuve =
                  new WebUserValidationException( getBundleString( "error.organization.required", SystemInfo.getAdminInterfaceLocale() ) );
         wuve.addLocalizedMessage( getBundleString( "error.organization.required", pLocale ) );
         throw wuve;
      }

      if ( pWebUserSecuritySettings.isPhoneRequired() && StringUtilities.isEmpty( pWebUserVO.getPhone() ) ) {
         WebUserValidationException wuve =
                  new WebUserValidationException( getBundleString( "error.phone.required", SystemInfo.getAdminInterfaceLocale() ) );
         wuve.addLocalizedMessage( getBundleString( "error.phone.required", pLocale ) );
         throw wuve;
      }

      if ( pCheckEmail && pWebUserSecuritySettings.isEmailRequired() && StringUtilities.isEmpty( pWebUserVO.getEmail() ) ) {
         WebUserValidationException wuve =
                  new WebUserValidationException( getBundleString( "error.email.required", SystemInfo.getAdminInterfaceLocale() ) );
         wuve.addLocalizedMessage( getBundleString( "error.email.required", pLocale ) );
         throw wuve;
      }
   }

   /**
    * Queries the database only when email is to be checked, uniqueness is required and an email is
    * present; a DAOException is reported with the same not-unique message.
    */
   private static final void validateProfileForUniqueFields( WebUserVO pWebUserVO, WebUserSecuritySettings pWebUserSecuritySettings, boolean pCheckEmail, Locale pLocale )
            throws WebUserValidationException {
      if ( ( pCheckEmail && pWebUserSecuritySettings.isEmailUnique() ) && !StringUtilities.isEmpty( pWebUserVO.getEmail() ) ) {
         DAOFactory aFactory = DAOFactory.getInstance( DAOFactory.FactoryType.RDBMS );
         WebUserDAO aDAO = aFactory.getWebUserDAO();

         boolean isUnique = false;
         try {
            // The user's name is passed with the email to the DAO uniqueness query.
            isUnique = aDAO.isEmailUnique( pWebUserVO.getEmail(), pWebUserVO.getName() );
         } catch ( DAOException e ) {
            WebUserValidationException wuve =
                     new WebUserValidationException( getBundleString( "error.email.unique", SystemInfo.getAdminInterfaceLocale() ) );
            wuve.addLocalizedMessage( getBundleString( "error.email.unique", pLocale ) );
            throw wuve;
         }

         if ( !isUnique ) {
            WebUserValidationException wuve =
                     new WebUserValidationException( getBundleString( "error.email.unique", SystemInfo.getAdminInterfaceLocale() ) );
            wuve.addLocalizedMessage( getBundleString( "error.email.unique", pLocale ) );
            throw wuve;
         }
      }
   }

   /**
    * Called first by the overload that checks a typed current password; the overload without one
    * tests isChangePasswordAllowed alone.
    */
   public static final void validatePasswordChangeAllowed( final WebUserVO pWebUserVO, Locale pLocale )
            throws WebUserValidationException {
      // If we are not allowed to change the password, and the user does not have to change it, throw an exception.
      if ( !pWebUserVO.isChangePasswordAllowed() && ( !pWebUserVO.isForcePasswordChange() ) ) {
         WebUserValidationException wuve =
                  new WebUserValidationException( getBundleString( "error.notAuth", SystemInfo.getAdminInterfaceLocale() ) );
         wuve.addLocalizedMessage( getBundleString( "error.notAuth", pLocale ) );
         throw wuve;
      }
   }

   /**
    * Looks up the message bundle by base name and locale on each call; ResourceBundle falls back
    * to less specific locales, and a missing key throws MissingResourceException.
    */
   private static final String getBundleString( final String pKey, final Locale pLocale ) {
      ResourceBundle aBundle = ResourceBundle.getBundle( "com.evtenia.ga.security.WebUserValidationMessages", pLocale );
      return aBundle.getString( pKey );
   }
   
   /**
    * Maps a command-line quota option: "inherited" gives NOT_SPECIFIED and "unlimited" gives NO,
    * both ignoring case.
    */
   public static final DiskQuotaOption validateDiskQuotaOption(final String pDiskQuotaOption) 
             throws CommandValidationException {
       DiskQuotaOption validatedDiskQuotaOption = null;
       String defaultString = null;
       if("inherited".equalsIgnoreCase(pDiskQuotaOption)) {
          validatedDiskQuotaOption = DiskQuotaOption.NOT_SPECIFIED;
       } else if("unlimited".equalsIgnoreCase(pDiskQuotaOption)) {
          validatedDiskQuotaOption = DiskQuotaOption.NO;
       } else if(!StringUtilities.isEmpty(pDiskQuotaOption) && !Character.isDigit(pDiskQuotaOption.charAt(pDiskQuotaOption.length() - 1)) 
          && Character.isDigit(pDiskQuotaOption.charAt(0))) {
           // Any other value must start with a digit and end with a non-digit, as in "10GB", which
           // gives YES; "10", "GB" or an empty value go to the error, and the isEmpty test keeps
           // charAt from running on an empty string.
           validatedDiskQuotaOption = DiskQuotaOption.YES;
       } else {
          // Command errors use only the admin interface locale.
          defaultString = MessageFormat.format( getBundleStringDefaultLocale( "error.diskquota.invalid" ), pDiskQuotaOption);
          throw new CommandValidationException( defaultString );
       }
       return validatedDiskQuotaOption;
   }
   
   /**
    * Parses the size and enforces an inclusive range; with minimum 1 and maximum 1024, "1024"
    * returns 1024, "0" gives the size.length error and "1k" gives size.invalid.
    */
   public static final int validateDiskQuotaSize(final String pDiskQuotaSize, int pMinimumLengh, int pMaximumLength) throws Exception {
      int validatedDiskQuotaSize = -1;
      String defaultString = null;
      
      try {
         validatedDiskQuotaSize = Integer.parseInt(pDiskQuotaSize);
         if (validatedDiskQuotaSize < pMinimumLengh || validatedDiskQuotaSize > pMaximumLength) {
            // The minimum is passed as a number, so MessageFormat applies locale number formatting
            // to it, while the maximum is passed as a string and appears as plain digits.
            defaultString = MessageFormat.format( getBundleStringDefaultLocale( "error.diskquota.size.length" ), 
                               pDiskQuotaSize, pMinimumLengh, String.valueOf(pMaximumLength));   
            throw new CommandValidationException( defaultString );          
         } 
      } catch(NumberFormatException nbfe) {
         defaultString = MessageFormat.format( getBundleStringDefaultLocale( "error.diskquota.size.invalid" ), 
                                                 pDiskQuotaSize );   
         throw new CommandValidationException( defaultString );
      } catch (CommandValidationException cve) {
         throw cve;
      } 
      return validatedDiskQuotaSize;
   }
   
   /**
    * Delegates parsing to DiskQuotaUnit.parseName and turns its IllegalArgumentException into a
    * CommandValidationException naming the rejected value.
    */
   public static final DiskQuotaUnit validateDiskQuotaUnit(final String pDiskQuotaUnit) throws CommandValidationException {
      DiskQuotaUnit validatedDiskQuotaSizeUnit = null;
      String defaultString = null;
      
      try {
         validatedDiskQuotaSizeUnit = DiskQuotaUnit.parseName(pDiskQuotaUnit);
      } catch(IllegalArgumentException iae) {
         defaultString = MessageFormat.format( getBundleStringDefaultLocale( "error.diskquota.unit.invalid" ), 
                                               pDiskQuotaUnit );   
         throw new CommandValidationException( defaultString );
      }
      return validatedDiskQuotaSizeUnit;
   }

   /**
    * Used by the command validators, whose messages have no caller locale.
    */
   private static final String getBundleStringDefaultLocale(final String pKey) {
      return getBundleString(pKey, SystemInfo.getAdminInterfaceLocale());
   }   
   
   /**
    * Determines if a value passed to the API is allowed to be put into a path string or not.
    * <P/>
    * This method will return false if a value starts with the '.' or '/' or '\\' characters or if it ends with a
    * '.' or '/' or '\\' character.  It will also return false if the value contains a '\\.' or '/.' or './' or '.\\' string.
    *
    * @param pProposedValue The proposed value for a path element.
    *
    * @return A boolean, true if the value is allowed, false if the value is not allowed.
    */
   public static final boolean isValueAllowedInPath( String pProposedValue ) {
      return isValueAllowedInPath( pProposedValue, false );
   }

   /**
    * Determines if a value passed to the API is allowed to be put into a path string or not.
    * <P/>
    * This method will return false if a value starts with the '.' or '/' or '\\' characters or if it ends with a
    * '.' or '/' or '\\' character.  It will also return false if the value contains a '\\.' or '/.' or './' or '.\\' string or,
    * optionally, if the value contains a '/' or '\\' character. 
    *
    * @param pProposedValue The proposed value for a path element.
    * @param pCheckForSeparators a boolean, true to check for '/' and '\\' characters in the value, false to ignore a value
    *                            containing these characters.
    *
    * @return A boolean, true if the value is allowed, false if the value is not allowed.
    */
   public static final boolean isValueAllowedInPath( String pProposedValue, boolean pCheckForSeparators ) {
      // Null or empty input counts as allowed.
      if ( StringUtilities.isEmpty( pProposedValue ) ) {
         return true;
      }
      // Remove spaces from the string
      String tempString = pProposedValue.replaceAll( "\\s", "" );
      // Tests run on the text after whitespace is removed, so " .x" starts with "." and is
      // rejected; the first rule that matches returns false.
      if ( tempString.startsWith( "." ) || tempString.endsWith( "." ) ) {
         return false;
      } else if ( tempString.startsWith( "/" ) || tempString.endsWith( "/" ) ) {
         return false;
      } else if ( tempString.startsWith( "\\" ) || tempString.endsWith( "\\" ) ) {
         return false;
      } else if ( tempString.contains( "./" ) || tempString.contains( ".\\" ) || tempString.contains( "/." ) || tempString.contains( "\\." ) ) {
         return false;
      } else if ( pCheckForSeparators && ( tempString.contains( "/" ) || tempString.contains( "\\" ) ) ) {
         return false;   
      } else if ( tempString.contains( ".." ) ) {
         return false;
      }
      // A value such as "report_2" passes every rule.
      return true;
   }
}
