package com.ibm.eim.jndi;

import com.ibm.eim.AccessContext;
import com.ibm.eim.EimException;
import com.ibm.eim.UserAccess;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * This class manages access to EIM, specifically administrative
 * access and registry administrative access.  The caller uses this class
 * to ensure that access to modify EIM data is acceptable for the current user.
 *
 */
public class AccessContextJNDI
                             implements AccessContext
{
   protected static String copyright()
   {
      return " Licensed Materials - Property of IBM, " +
                                    "5722SS1 (C) COPYRIGHT 2003, 2006 All Rights " +
                                    "Reserved. US Government Users restricted Rights -  " +
                                    "Use, Duplication or Disclosure restricted by GSA ADP " +
                                    "Schedule Contract with IBM Corp.";
   }

   /* This constant defines each of the possible access group names that 
    * can be held by a user.   */
   private static final String[] defaultGroups = {
    "EIM Mapping Operations",
    "EIM Identifiers Administrator",
    "EIM Registries Administrator",
    "EIM Administrator",
    "EIM Credential Data"};

   /**
    * Set once in the constructor. Every directory call goes through this domain's DirContext, so
    * the group names below are relative to the domain entry.
    */
   private DomainJNDI _domain = null;                   /* The Domain using this
                                                           access context.     */
   private String _currentAPI = null;                   /* The current API name */
   /**
    * Caches the domain DN, which createGroup stores as the first member of every group so that no
    * group is ever left without members.
    */
   private String _dummyMember = null;                  /* DN used when no
                                                           other members 
                                                           are in group        */

   /**
    * Constructor.
    *
    * @param domain The EIM domain responsible for this EIM access context.
    */
   AccessContextJNDI(DomainJNDI domain)
   {
      _domain = domain;
      // Takes the API name from the domain at construction. Each public method replaces it before
      // doing any work, so error messages name the method that was actually called.
      setCurrentAPI(_domain.getCurrentAPI());
   }

   /* This method sets the current API name from the input string.
    *
    * @param currentAPI  The name of the current API the user called.
    */
   private void setCurrentAPI(String currentAPI)
   {
      // Example: setCurrentAPI("getUserAccess") gives
      // "com.ibm.eim.jndi.AccessContextJNDI:getUserAccess", the text substituted for {0} in every
      // EimException raised here.
      _currentAPI = getClass().getName() + ":" +
                    currentAPI;
   }

   /* This method returns the name of the current API called by the user.
    */
   String getCurrentAPI()
   {
      return _currentAPI;
   }

   /*
    * This method returns a String representation of the fully qualified
    * name for a group in the EIM domain.
    *
    * @param groupName The group name for which a qualified name is to be
    *                  returned.
    */
   private String getAccessGroupDomainName(String groupName)
   {
      // Example: "EIM Administrator" becomes "cn=EIM Administrator,cn=Groups", and the registry
      // group "Reg1_admin_" becomes "cn=Reg1_admin_,cn=Groups". The name passes through
      // StringUtil.escapeDn before it is placed in the DN.
      return "cn=" +
             StringUtil.escapeDn(groupName) +
                   "," +
             "cn=Groups";
   }

   /*
    * This method returns a Set of the users that belong 
    * to EIM administrator groups.
    *
    * @param groupName The name of the group to search.
    */
   private Set getAccessUsers (String groupName)
      throws EimException
   {
      // tempSet must be modifiable, because the dummy member is removed from it in place below.
      Set tempSet = JNDIUtil.getAttributeSet(getCurrentAPI(),
                                         getDomain().getDirCtx(),
                                         getAccessGroupDomainName(groupName),
                                         "member");

      /* When altering the group member attribute, there must
       * always be one member in the group.  However, users
       * never see this dummy member information.
       */
      if (tempSet.contains(getDummyMember()))
         tempSet.remove(getDummyMember());
      return tempSet;

   }

   /**
    * Returns a Set of the names of the users belonging to the EIM
    * administator group specified by <i>accessType</i>.
    * <p>See the table below for the permissions for a particular <i>accessType</i>.
    * <p>
    * <table summary="EIM administrative group functional permissions list">
    *   <tr>
    *     <th><b><i>accessType</i></b></th>
    *     <th><b>Permission</b></th>
    *   </tr>
    *   <tr>
    *     <td>EIM_ALL_MAPPING</td>    
    *     <td>The user has permission to search and mapping information 
    *          using the <i>lookup</i> methods in each class the Local Object Model.</td>
    *   </tr>
    *   <tr>
    *     <td>EIM_ALL_IDENTIFIER</td>   
    *     <td>The user has permission to search RegistryUser instances for information 
    *         based on a particular identifier type.  In addition, they also have
    *         permission to administer EimIdentifier objects,[e.g., create, delete,
    *         retrieve users assocated to the identifier, retrieve source and target
    *         registry users assocaited with the entifier].</td>
    *   </tr>
    *   <tr>
    *     <td>EIM_ALL_REGISTRY</td>                              
    *     <td>The user has full permission to add, delete and modify registry objects,
    *         as well as perform general administrative registry operations.</td>
    *   </tr>
    *   <tr>
    *     <td>EIM_ADMIN</td>    
    *     <td>The user has full administrative permission for the EIM domain.</td>
    *   </tr>
    *   <tr>
    *     <td>EIM_CREDENTIAL_DATA</td>    
    *     <td>The user has full permission to add, retrieve, modify, and delete credential data 
    *         from a registry user.</td>
    *   </tr>
    * </table>
    * <p>
    *
    * @param accessType The group type for which a Set of user names is to be returned.
    *                   Valid values are 0 (administrator), 1 (registries administrator),
    *                   3 (identifiers administrator), 4 (mapping operations) and
    *                   5 (credential data).
    *
    * @return A Set of the member names contained in the 
    *         specified group.  If no users belong to the specified
    *         group, an empty Set will be returned.
    *
    * @exception EimException Errors occurred during processing   
    *                                                              
    */
   public Set getAdminAccessUsers (int accessType)
      throws EimException
   {

      // Set first so that errors from buildGroupAccessName and from the directory read carry this
      // method's name.
      setCurrentAPI("getAdminAccessUsers");

      // Valid accessType values are 0, 1, 3, 4 and 5. The value 2, or any other value, throws an
      // EimException before the directory is touched.
      String groupAccessName = buildGroupAccessName(accessType);

      return getAccessUsers(groupAccessName);

   }

   /**
    * This method returns the users that belong to the administration group 
    * for a particular registry.  This is a group created by EIM when a 
    * registry is added to an EIM domain.  It is used to setup security for
    * the registry.
    *
    * @param regName The name of the registry of which users are to be returned.
    *
    * @return A Set of the member names contained in the group associated
    *         with the specified registry.
    *
    * @exception EimException Errors occurred during processing
    *
    */                              
   public Set getRegistryAccessUsers (String regName)
      throws EimException
   {
      setCurrentAPI("getRegistryAccessUsers");

      // Example: regName "Reg1" reads the group "cn=Reg1_admin_,cn=Groups". checkName rejects an
      // invalid registry name first.
      String groupAccessName = buildRegistryGroupAccessName(regName);
      
      return getAccessUsers(groupAccessName);

   }

   /**
    * Retrieves information about a user's group access within the current EIM 
    * domain and returns it within a UserAccess object.
    *
    * @param uType - one of: 0 (distinguished name) or 
    *                        1 (Kerberos principal name)
    * @param uName The user name for which to obtain the membership information.
    *
    * @return A UserAccess object with all the group membership information for 
    *         the specified user.
    *
    * @exception EimException Errors occurred during processing
    * 
    */
   public UserAccess getUserAccess (int uType,
                                     String uName)
                      throws EimException
   {

      setCurrentAPI("getUserAccess");

      // uType 0 uses uName as given and 1 adds the prefix "ibm-kn="; any other value throws before
      // the search.
      String memberName = buildGroupMemberName(uType,
                                               uName);

      /* Search for the user in the groups container */
      String filter = "(&(objectclass=accessgroup)(member=" + escapeFilterValue(memberName) + "))";

      try
      {

         // The member name is escaped before it goes into the filter, so characters such as '(' or
         // '*' in a name cannot change the filter's structure. ONELEVEL_SCOPE searches only the
         // direct children of cn=Groups, which is where every access group is created.
         NamingEnumeration groupList = JNDIUtil.searchLDAP(SearchControls.ONELEVEL_SCOPE,
                                                       EimConstants.NOATTS, 
                                                       filter, 
                                                       "cn=Groups",
                                                       getDomain().getDirCtx()); 

         /* Initialize administrator variable list */
         HashSet registries = new HashSet();
         // Each flag stays false unless a matching group is returned, so a user in no group gets a
         // UserAccess with all flags false and an empty registry Set.
         boolean adminGroup = false;
         boolean adminRegGroup = false;
         boolean adminEidGroup = false;
         boolean adminMappingGroup = false;
         boolean adminCredDataGroup = false;

         /* search through each one of the group entries and extract the attribute values */

         while(groupList.hasMore()) 
         {
         
            SearchResult searchResult = (SearchResult)groupList.next();

            // The result name is relative to cn=Groups, for example "cn=EIM Administrator";
            // dropping the first 3 characters leaves the group name. The comparisons that follow
            // ignore case.
            String groupName = searchResult.getName().substring("cn=".length());

         /* Determine what authority the user is assigned */

             if (groupName.equalsIgnoreCase("EIM Administrator"))
             {
                adminGroup = true;
             }
             else
             if (groupName.equalsIgnoreCase("EIM Identifiers Administrator"))
             {
                adminEidGroup = true;
             }
             else
             if (groupName.equalsIgnoreCase("EIM Mapping Operations"))
             {
                 adminMappingGroup = true;
             }
             else           
                 if (groupName.equalsIgnoreCase("EIM Registries Administrator"))
                 {
                    adminRegGroup = true;
                 }
                 else
                 if (groupName.equalsIgnoreCase("EIM Credential Data"))
                 {
                     adminCredDataGroup = true;
                 }                     
                 else 
                 {
                    // Any other group counts only if it ends in "_admin_", the suffix that
                    // buildRegistryGroupAccessName adds; all other groups are ignored. Unlike the
                    // comparisons above, this check is case-sensitive.
                    if (groupName.endsWith("_admin_"))
                    {
                       // lastIndexOf keeps a registry name whole even when it contains "_admin_"
                       // itself: "a_admin_b_admin_" yields "a_admin_b".
                       registries.add(groupName.substring(0,
                                                          groupName.lastIndexOf("_admin_")));
                    }
                 }

         } 

            // The arguments must follow the UserAccess parameter order admin, regAdmin, eidAdmin,
            // mapping, credData. The local variables were declared in a different order, so check
            // them against the constructor when editing.
            return new UserAccess(memberName,
                                  adminGroup,
                                  adminRegGroup,
                                  adminEidGroup,
                                  adminMappingGroup,
                                  adminCredDataGroup,
                                  registries);
      }
      catch(NamingException ne)
      {
         // {0} is the current API, {1} the user name as the caller gave it, and {2} the numeric
         // user type.
         EimException eim = new EimException("{0}: error getting access group authorities for user {1} of type {2}", ne);
         String[] subs = {getCurrentAPI(), uName, Integer.toString(uType)};
         eim.setSubstitutions(subs);
         
         throw eim;
      }

   }                              

   /* Escapes the characters that have a special meaning in an LDAP
    * search filter value.
    */
   private static String escapeFilterValue(String value)
   {
      // A null value is returned unchanged.
      if (value == null)
         return value;

      StringBuffer escaped = new StringBuffer();
      for (int i = 0; i < value.length(); ++i)
      {
         char c = value.charAt(i);
         // Each special character becomes a backslash followed by its two hex digits. The string
         // is scanned once, so the backslashes added here are never escaped a second time.
         // Example: "a(b)*" becomes "a\28b\29\2a".
         switch (c)
         {
            case '\\':
               escaped.append("\\5c");
               break;
            case '*':
               escaped.append("\\2a");
               break;
            case '(':
               escaped.append("\\28");
               break;
            case ')':
               escaped.append("\\29");
               break;
            case '\0':
               escaped.append("\\00");
               break;
            default:
               escaped.append(c);
         }
      }
      return escaped.toString();
   }


   /* This method determines whether a user is an administrator for a group in EIM.
    *
    * @param userType - one of: 0 (distinguished name) or 
    *                           1 (Kerberos principal name)
    * @param userName The name of the user for which group access is to be checked.
    * @param accessGroup The name of the group for which the user's membership status 
    *                         is to be checked.
    *
    * @return True if user belongs to specified group; false otherwise.
    *
    */
   private boolean queryAdminAccess(int userType,
                                    String userName,
                                    String accessGroup)
                    throws EimException
   {
      /* Retrieve list of users for the group */
      Set members = getAccessUsers(accessGroup);

      /* Build the user's group member naming attribute value */
      String memberName = buildGroupMemberName(userType,
                                               userName); 

      /* Check to see if the user is in the group */
      return members.contains(memberName);      
   }

   /**
    *
    * @param uType - one of: 0 (distinguished name) or 1 (Kerberos principal name)
    * @param uName The user name of the candidate administrator group member being checked.
    * @param accessType The group for which the authority is to be checked.
    *
    * @return  A boolean value indicating whether the user is a member of the specified group.
    *          <ul>
    *              <li>If <b>true</b> is returned, the user is a member of the group.
    *              <li>If <b>false</b> is returned, the user is not a member, or a match was not found.
    *          </ul>
    *
    * @exception EimException Errors occurred during processing
    *                                    
    */
   public boolean queryAdminUserAccess(int uType,
                                       String uName,
                                       int accessType)
      throws EimException
   {
      setCurrentAPI("queryAdminUserAccess");

      String groupAccessName = buildGroupAccessName(accessType);

      // Membership is an exact String match of the built member name against the member values
      // read, so a name that differs only in case or spacing from the stored value gives false.
      return queryAdminAccess(uType,
                              uName,
                              groupAccessName);
   }

   /**
    *
    * @param uType - one of: 0 (distinguished name) or 1 (Kerberos principal name)
    * @param uName The user name of the candidate administrator group member being checked.
    * @param regName The registry name of the group for which
    *                the user's membership status is to be verified.
    *
    * @return  A boolean value indicating whether the user is a member of the specified group.
    *          <ul>
    *              <li>If <b>true</b> is returned, the user is a member of the group.
    *              <li>If <b>false</b> is returned, the user is not a member, or a match was not found.
    *          </ul>
    *
    * @exception EimException Errors occurred during processing
    *                                    
    */
   public boolean queryRegistryUserAccess(int uType,
                                          String uName,
                                          String regName)
      throws EimException
   {
      setCurrentAPI("queryRegistryUserAccess");

      String groupAccessName = buildRegistryGroupAccessName(regName);

      return queryAdminAccess(uType,
                              uName,
                              groupAccessName);
   }
   
   /* This method adds a user to or removes a user from a group in EIM.
    *
    * @param userType - one of: 0 (distinguished name) or 
    *                           1 (Kerberos principal name)
    * @param userName The user name to change in the specified group.
    * @param groupName The name of the group to change.
    * @param changeType The type of directory update operation to be performed.
    *
    * @exception EimException Errors occurred during processing   
    *                                                              
    */
   private void changeUserInAdminGroup(int userType,
                                       String userName,
                                       String groupName,
                                       int changeType)
      throws EimException
   {

      // A blank member name, or the domain DN used as the dummy member, is ignored without error.
      // Adding the dummy would duplicate it, and removing it could leave the group empty.
      String memberName = buildGroupMemberName(userType,
                                               userName);

      /* If the member name is blank, then just return */

      if (StringUtil.isInvalidParm(memberName))
         return;

      /* Or, if the member name is the dummy identifier name, then
       * just return. */
      if (memberName.equalsIgnoreCase(getDummyMember()))
         return;

      // Only the credential data group is created on demand here. createGroup fails when the group
      // already exists, which is why its error is ignored; if creation failed for some other
      // reason, modifyAttribute below reports the problem.
      if (groupName.equalsIgnoreCase("EIM Credential Data"))
      {
         try
         {
            /* Make sure that if the group is missing, it gets created. */
            createGroup(groupName);
         }
         catch(EimException ee)
         {
            /* The group may already exist. */
         }
      }                         
            
      // changeType is DirContext.ADD_ATTRIBUTE or DirContext.REMOVE_ATTRIBUTE, chosen by the
      // public caller.
      JNDIUtil.modifyAttribute(getCurrentAPI(),
                           getDomain().getDirCtx(),
                           getAccessGroupDomainName(groupName),
                           changeType,
                           "member",
                           memberName);
   }

   /**
    * Adds the name of a user to the administrator group specified by <i>accessType</i>.
    *
    * @param uType - one of: 0 (distinguished name) or 
    *                        1 (Kerberos principal name)
    * @param uName The user name of the administrator to be added to the specified group.
    * @param accessType The type of group to which the user is to be added.
    *
    * @exception EimException Errors occurred during processing
    *                                    
    */
   public void addAdminAccessUser (int uType,
                                   String uName,
                                   int accessType)
      throws EimException
   {
      setCurrentAPI("addAdminAccessUser");

      String groupName = buildGroupAccessName(accessType);

      changeUserInAdminGroup(uType,
                             uName,
                             groupName,
                             DirContext.ADD_ATTRIBUTE);
   }

   /**
    * This method adds a user to an administration group for a particular registry.
    * 
    * @param uType - one of: 0 (distinguished name) or 
    *                        1 (Kerberos principal name)
    * @param uName The user name to add to the specified group.
    * @param regName    The name of the registry to which the user is to be added as an administrator.
    *
    * @exception EimException Errors occurred during processing
    *
    */
   public void addRegistryAccessUser (int uType,
                                      String uName,
                                      String regName)
      throws EimException
   {
      setCurrentAPI("addRegistryAccessUser");

      String groupName = buildRegistryGroupAccessName(regName);

      changeUserInAdminGroup(uType,
                             uName,
                             groupName,
                             DirContext.ADD_ATTRIBUTE);
   }

   /**
    * This method deletes a user from specified administration group.
    * <p>
    *
    * @param uType - one of: 0 (distinguished name) or 
    *                        1 (Kerberos principal name)
    * @param uName The user name to delete from the specified group.
    * @param accessType The type of group from which the user name is to be removed.
    *
    * @exception EimException Errors occurred during processing
    *                                    
    */
    public void deleteAdminAccessUser (int uType,
                                      String uName,
                                      int accessType)
      throws EimException
   {
      setCurrentAPI("deleteAdminAccessUser");

      String groupName = buildGroupAccessName(accessType);

      changeUserInAdminGroup(uType,
                             uName,
                             groupName,
                             DirContext.REMOVE_ATTRIBUTE);
   }

   /**
   * Removes the name of a user from the administrator group
   * of the registry specified by <i>regName</i>.
   *
   * @param uType - one of: 0 (distinguished name) or 
   *                        1 (Kerberos principal name)
   * @param uName The name of the administrator to be removed from the specified group.
   * @param regName The name of the registry from which the user is to be removed.
   *
   * @exception EimException Errors occurred during processing
   *                                    
   */
   public void deleteRegistryAccessUser(int uType,
                                        String uName,
                                        String regName)
      throws EimException
   {
      setCurrentAPI("deleteRegistryAccessUser");

      String groupName = buildRegistryGroupAccessName(regName);

      changeUserInAdminGroup(uType,
                             uName,
                             groupName,
                             DirContext.REMOVE_ATTRIBUTE);
   }

   /* This method builds the group member value, either the name as
    * given or a Kerberos name, depending on the user type.
    *
    */
   private String buildGroupMemberName(int userType,
                                       String userName)
      throws EimException
   {
     // Runs before the switch, so an invalid name is rejected for every user type.
     StringUtil.checkParm(getCurrentAPI(),"",userName);

      switch(userType)
      {

          case EIM_ACCESS_DN :
                return userName;

          case EIM_ACCESS_KERBEROS :
         {
             return "ibm-kn=" + userName;
         }

          default :
              EimException eim = new EimException("{0}: administrator user type {1} is not valid");
              String[] subs = {getCurrentAPI(), Integer.toString(userType)};
              eim.setSubstitutions(subs);

              throw eim;
      }
   }

   /* This method builds the registry access group name.
    *
    */
   private String buildRegistryGroupAccessName(String registryName)
      throws EimException
   {

      StringUtil.checkName(getCurrentAPI(),
                       registryName);

      // Example: "Reg1" becomes "Reg1_admin_". getUserAccess strips this suffix back off, so the
      // suffix must stay the same in both places.
      return registryName + "_admin_";
   }

   /*
    * This method returns the Domain object using this access context.
    */
   DomainJNDI getDomain()
   {
       return _domain;
   }

   /**
    * This method builds the group access group name, based on the 
    * access type provided.
    *
    */
   private String buildGroupAccessName(int accessType)
       throws EimException
   {

      // There is no case 2. The returned strings must match the defaultGroups entries and the
      // names that getUserAccess compares against.
      switch(accessType)
      {          

          case EIM_ACCESS_ADMIN :
                return "EIM Administrator";

          case EIM_ACCESS_REG_ADMIN :
                return "EIM Registries Administrator";

          case EIM_ACCESS_IDENTIFIER_ADMIN :
          {
             return "EIM Identifiers Administrator";
          }

          case EIM_ACCESS_MAPPING_LOOKUP :
          {
             return "EIM Mapping Operations";
          }

          case EIM_ACCESS_CREDENTIAL_DATA :
          {
             return "EIM Credential Data";
          }

          default :
             EimException eim = new EimException("{0}: group access type {1} is not valid");
             String[] subs = {getCurrentAPI(), Integer.toString(accessType)};
             eim.setSubstitutions(subs);

             throw eim;

      }

   }

   /*
    * This method deletes a EIM access group from the EIM domain.
    *
    * @param groupName The group name to be deleted.
    *
    * @exception EimException Errors occurred during processing
    *
    */
   private void deleteGroup(String groupName)
               throws EimException
   {                      
      try
      {
         getDomain().getDirCtx().destroySubcontext(getAccessGroupDomainName(groupName));
      }
      catch( NamingException nme )
      {
         EimException ee = new EimException("{0}: error removing access group {1}", nme);
         String[] subs = {getCurrentAPI(), groupName};
         ee.setSubstitutions(subs);                   
         throw ee;
      }
   }

   /*
    * This method adds a group to a EIM domain's group container.
    *
    * @param groupName The group name to add to the
    *   directory.
    */
   private void createGroup (String groupName)
      throws EimException
   {
      /* EIM domain's DN. */
      String domainDN = getDomain().getDn();
                                                         
      /* Build the distinguished name for this group object */
      String dn = getAccessGroupDomainName(groupName);

      /* Set up the group attributes */
      BasicAttributes attributes = new BasicAttributes();                                                    

      BasicAttribute objectClass = new BasicAttribute("objectclass");

      // "accessgroup" is the object class that getUserAccess filters on.
      objectClass.add("top");
      objectClass.add("accessgroup");
      attributes.put(objectClass);
      // cn must equal groupName, so the relative name read back in getUserAccess matches it.
      attributes.put("cn",groupName);

      // Ensure that at least one user exists in the group at all times.
      // Set the EIM domain to be the initial member of the group   
      attributes.put("member",domainDN.toLowerCase());

      /* Add the attributes and object class */
      try
      {                                                           
         // This fails when the entry already exists, so callers that accept an existing group must
         // catch the resulting EimException.
         getDomain().getDirCtx().createSubcontext(dn,attributes).close();
      }
      catch(NamingException ne)
      {
         /* Errors can be returned if the object already exists
          * or the user doesn't have create authority.
          */
         EimException eim = new EimException("{0}: error adding access group {1}", ne);
         String[] subs = {getCurrentAPI(), groupName};
         eim.setSubstitutions(subs);

         throw eim;
      
      }

   }

   /**
    * This method removes all default groups from an EIM repository.
    */
   void deleteDefaultGroups()
             throws EimException
   {

      /* Every default group is tried, even if an earlier one fails.
       * The first exception that occurs is saved and thrown at the end.
       */
      EimException exception = null;

      // Every group is attempted even after a failure, so one missing group does not leave the
      // rest behind. Only the first error is rethrown.
      for (int nextGroup = 0; nextGroup < defaultGroups.length; ++nextGroup)
      {
          try
          {
             deleteGroup(defaultGroups[nextGroup]);
          }
          catch(EimException ee)
          {
             if (exception == null)
                 exception = ee;
          } 
      }

      if (exception != null)
         throw exception;
   }

   /**
    * This method adds all the default groups to an EIM repository.
    */
   void createDefaultGroups()
            throws EimException
   {

       /* Keep track of each group added, so that on failure, they can be removed */
       ArrayList setOfCreatedGroups = new ArrayList();

       try
       {
           // A group is recorded only after createGroup returns, so the rollback never deletes a
           // group that already existed and made createGroup fail.
           for (int nextGroup = 0; nextGroup < defaultGroups.length; ++nextGroup)
           {
              createGroup(defaultGroups[nextGroup]);               
              setOfCreatedGroups.add(defaultGroups[nextGroup]);
           }
       }
       catch(EimException ee)
       {
           /* Ignore any exceptions on removal */
           for (int nextSaved = 0; nextSaved < setOfCreatedGroups.size(); ++nextSaved)
           {
               try
               {
                  // Cleanup errors are ignored, so the original exception still reaches the
                  // caller.
                  deleteGroup((String)setOfCreatedGroups.get(nextSaved));
               }
               catch(EimException ignored)
               {
               }
           }

           throw ee;
       }
   }

   /**
    * This method creates an access group for a registry and adds an ACL
    * entry for that group to the Identifiers and Source Mappings containers.
    * If a step fails, the changes already made are undone.
    */
    void setAuthorityForNewRegistry(String registry)
              throws EimException
    {
        // Each flag is set right after its step succeeds, so the catch block undoes exactly the
        // steps that completed, in reverse order.
        boolean createGroupSucceeded = false;
        boolean addIdentifierAclSucceeded = false;

        // Validates the registry name, so an invalid name fails before the directory is changed.
        String registryGroupAccessName = buildRegistryGroupAccessName(registry);
        /* Build the acl value to apply for the group. */
        String aclValue = JNDIUtil.createAclEntry(registryGroupAccessName,
                                                  "normal:rsc",
                                                  getDomain().getDn());

        try
        {
            /* Add the group */
            createGroup(registryGroupAccessName);

            createGroupSucceeded = true;
           
            /* Add the acl for this group */
            JNDIUtil.modifyAttribute(getCurrentAPI(),
                                     getDomain().getDirCtx(),
                                     "cn=Identifiers",
                                     DirContext.ADD_ATTRIBUTE,
                                     "aclentry",
                                     aclValue); 

           addIdentifierAclSucceeded = true;

           // If this last step fails, the Identifiers ACL and the group are both removed; when it
           // succeeds, nothing needs undoing.
           JNDIUtil.modifyAttribute(getCurrentAPI(),
                                   getDomain().getDirCtx(),
                                   "cn=Source Mappings" + "," + "cn=Identifiers",
                                   DirContext.ADD_ATTRIBUTE,
                                   "aclentry",
                                   aclValue);

        }
        catch(EimException e)
        {    
            // Undone in reverse order: first the ACL entry that names the group, then the group
            // itself.
            if (addIdentifierAclSucceeded)
            {
                try
                {
                   /* Remove the acl for this group */
                   JNDIUtil.modifyAttribute(getCurrentAPI(),
                                       getDomain().getDirCtx(),
                                       "cn=Identifiers",
                                       DirContext.REMOVE_ATTRIBUTE,
                                       "aclentry",
                                       aclValue);
                }
                catch(EimException ee) {}
            }

            if (createGroupSucceeded)
            {
                try
                {
                   /* Delete the group */
                   deleteGroup(registryGroupAccessName);
                }
                catch(EimException ee) {}      
            }

          // The original exception is rethrown; any failures during the undo are ignored.
          throw e;          
        }
    }

   private String getDummyMember() throws EimException
   {
       // Computed on first use and then reused. It equals the domain DN lower-cased, the value
       // createGroup adds as each group's first member.
       if (_dummyMember == null)
       {
           _dummyMember = getDomain().getDn().toLowerCase();
       }

       return _dummyMember;
    }
}
