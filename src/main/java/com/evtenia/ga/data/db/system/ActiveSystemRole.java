package com.evtenia.ga.data.db.system;

/**
 * Values representing roles for DAS systems.  Clusters are comprised the 
 * participants and a single coordinator.
 * 
 */
public enum ActiveSystemRole {

   /** Role is non-applicable.  ie running in standalone mode */
   NOT_APPLICABLE("X"),
   
   /** The cluster coordinator.  There is only one coordinator in clusters
       with multiple members.  There can be more than one participants. */
   COORDINATOR("C"),
   /** The cluster participant. */
   PARTICIPANT("P");
   
   /**
    * Compact string representing the role.  Letter values are stored in
    * the database.
    */
   private String code = null;
   
   /**
    * Enum constructor. This enum value is short code for the role.
    * @param code the ActiveSystemRole code.
    */
   private ActiveSystemRole(String code) {
      // Codes are single letters stored in system_role; changing one strands existing rows, which
      // parse would then reject.
      this.code = code;
   }
   
   /**
    * Returns the code for the enum.
    * @return the code.
    */
   public String getCode() {
      return this.code;
   }
   
   /**
    * Returns an ActiveSystemRole representing the code value supplied by
    * the invocation argument.
    * @param code the code to parse.
    * @return the ActiveSystemRole value matching the code.
    * @throws <code>IllegalArgumentException</code> thrown if the code does not
    *         match any of the defined roles.
    */
   public static ActiveSystemRole parse(String code) {
      ActiveSystemRole[] values = ActiveSystemRole.values();
      for(ActiveSystemRole role: values) {
         // Matching ignores case. A null code matches nothing and ends in the exception below,
         // because calling equalsIgnoreCase with null returns false.
         if(role.code.equalsIgnoreCase(code)) return role;
      }
      // An unknown stored code surfaces from resultSetToActiveSystemVO as this unchecked
      // exception, not as a DAOException.
      throw new IllegalArgumentException();
   }
}
