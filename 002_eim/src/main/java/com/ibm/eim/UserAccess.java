package com.ibm.eim;

import java.util.Set;

/**
*    This class contains the authorities that a particular user holds for various 
*    groups within the Enterprise Identifier Mapping (EIM) domain.
* 
*    <br>
*/
public class UserAccess
{
   protected static String copyright()
   {
      return " Licensed Materials - Property of IBM, " +
                                    "5722SS1 (C) COPYRIGHT 2003, 2006 All Rights " +
                                    "Reserved. US Government Users restricted Rights -  " +
                                    "Use, Duplication or Disclosure restricted by GSA ADP " +
                                    "Schedule Contract with IBM Corp.";
   }


   /**
    * Every field is set only by a constructor and has no setter; either constructor overwrites
    * these defaults.
    */
   private String _dn = null;                   /* User DN                 */

   private boolean _admin = false;              /* True if group's member
                                                   of EIM administrator   */

   private boolean _regAdmin = false;           /* True if group's member 
                                                   of EIM registry adm    */

   private boolean _eidAdmin = false;           /* True if group's member
                                                   of EIM identifier adm  */

   private boolean _mapping = false;            /* True if group's member
                                                   of EIM mapping lookup  */

   private boolean _credData = false;           /* True if group's member
                                                   of EIM credential data  */

   private Set _regs = null;                    /* Registries that group 
                                                   is administrator for   */


   public UserAccess(String dn,
                      boolean admin,
                      boolean regAdmin,
                      boolean eidAdmin,
                      boolean mapping,
                      Set registries)
   {
      // Fields are assigned by parameter name, so the order of these lines does not matter.
      // Callers must still pass arguments in the order admin, regAdmin, eidAdmin, mapping:
      // swapping two booleans compiles and quietly sets the wrong flags.
      _dn = dn;
      _admin = admin;
      _eidAdmin = eidAdmin;
      _regAdmin = regAdmin;
      _mapping = mapping;
      // This form takes no credential data argument, so the flag is always false here.
      _credData = false;
      // The Set is stored as given, not copied. getRegistries returns this same object, so later
      // changes by the caller show through it, and a null argument stays null.
      _regs = registries;
   }                                                            


  public UserAccess(String dn,
                      boolean admin,
                      boolean regAdmin,
                      boolean eidAdmin,
                      boolean mapping,
                      boolean credData,
                      Set registries)
   {
      // The parameter order is admin, regAdmin, eidAdmin, mapping, credData, and
      // AccessContextJNDI.getUserAccess passes its flags in exactly that order.
      _dn = dn;
      _admin = admin;
      _eidAdmin = eidAdmin;
      _regAdmin = regAdmin;
      _mapping = mapping;
      _credData = credData;
      _regs = registries;
   }                                                            


   /**
    * Indicates whether the group's member of EIM administrators 
    * for the domain.
    *
    * @return Will return a value of true if the user is contained in the EIM administrators group.
    */
   public boolean hasAdmin()
   {
      return _admin;
   }

   /**
    * Indicates whether the group's member of EIM registry administrator
    * for the domain.
    *
    * @return Will return a value of true if the user is contained in the EIM registry administrators group.
    */
   public boolean hasRegistryAdmin()
   {
      return _regAdmin;
   }

   /**
    * Indicates whether the group's member of EIM identifier administrator
    * for the domain.
    *
    * @return Will return a value of true if the user is contained in the EIM identifier administrators group.
    */
   public boolean hasEidAdmin()
   {
      return _eidAdmin;
   }

   /**
    * Indicates whether the group's member of EIM lookup administrator
    * for the domain.
    *
    * @return Will return a value of true if the user is contained in the EIM lookup administrators group.
    */
   public boolean hasMappingLookup()
   {
      return _mapping;
   }  

   /**
    * Indicates whether the user is a member of EIM credential data administrator
    * for the domain.
    *
    * @return Will return a value of true if the user is contained in the EIM
    * credential data administrator group.
    */
   public boolean hasCredentialData()
   {
      return _credData;
   }                                                

   /**
    * Gets the Set of registry names that a group belongs 
    * to that the group is bound as administrator.
    * @return Set of registry names
    */
   public Set getRegistries()
   {
      // When built by AccessContextJNDI.getUserAccess, this holds registry names taken from
      // "_admin_" group names, for example "Reg1" from the group "Reg1_admin_".
      return _regs;
   }
   
   /**
    * The distinguished name of the user whose authorities are 
    * contained in this instance. 
    *
    * @return distinguished name of the user
    */
   public String getDn()
   {
      return _dn;
   }
}
