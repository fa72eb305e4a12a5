package com.ibm.eim;

import java.util.Set;

/**
*<p>
*
*<B>OVERVIEW:</B><br>
*Instances of the Registry class represent user domains that
*are configured and managed by the Enterprise Identity Mapping 
*(EIM) solution.
*
*<p>   
*When using the Online Object Model, this class is designed to act as a
*<i>wrapper</i>. It holds attributes that are initialized just after it is
*created and it provides the means to get those attributes. If any of these 
*attributes are changed through the UserGroup interface, 
*the corresponding to this object is not updated and the information contained
*in this object has to be updated <i>by hand</i>. 
*
*<p>   
*The following table illustrates the meaning of the fields when a registry 
*instance is returned from a query, versus when it is used as input to
*another method. Fields that are an equal sign (=) are just copied from the
*input to a Registry instance and appear the same in the 
*registy instance that is returned. 
*
*

*<table border="1" summary="Registry attributes.">
*   
*   <tr>
*      <th>Attribute</th>
*      <th>Returned from Query</th>
*      <th>As Input</th>
*   </tr>
*   <tr>
*      <td>Description</td>
*      <td>The description provide when the registry was created.</td>
*      <td>'=' Not used</td>
*   </tr>
*   <tr>
*      <td>Kind</td>
*      <td>The kind of registry specified when it was created.</td>
*      <td>'=' Determined by object type
*   </tr>
*   <tr>
*      <td>Name</td>
*      <td>The name of the registry.</td>
*      <td>'=' Simple name for this registry.</td>
*   </tr>
*   <tr>
*      <td>Type</td>
*      <td>The type of registry specified when it was created.</td>
*      <td>'=' defined as one of Registry.REGTYPE_*.</td>
*   </tr>
*   <tr>
*      <td>UUID</td>
*      <td>The unique identifier for this registry.</td>
*      <td>Not used.</td>
*   </tr>
*   <tr>
*      <td>Policy association status.</td>
*      <td>One of Registry.POLICYASSOCSTATUS_*.</td>
*      <td>'=' One of Registry.POLICYASSOCSTATUS_*.</td>
*   </tr>
*   <tr>
*      <td>Mapping lookup status.</td>
*      <td>One of Registry.EIM_MAPPINGLOOKUPSTATUS_*.</td>
*      <td>'=' One of Registry.EIM_MAPPINGLOOKUPSTATUS_*.</td>
*   </tr>
*</table>
*
*/
public interface Registry
{
    static final String COPYRIGHT = " Licensed Materials - Property of IBM, " +
                                    "5722SS1 (C) COPYRIGHT 2003, 2006 All Rights " +
                                    "Reserved. US Government Users restricted Rights -  " +
                                    "Use, Duplication or Disclosure restricted by GSA ADP " +
                                    "Schedule Contract with IBM Corp.";

    /**
    * Constant used to identify kinds of registries (e.g. system versus
    * application registry).
    */
   public static final int EIM_ALL_REGISTRIES = 0;
                                       
   /**
   * Constant used to identify kinds of registries (e.g. system versus
   * application registry).
   */
   public static final int EIM_SYSTEM_REGISTRY = 1;

   /**
   * Constant used to identify kinds of registries (e.g. system versus
   * application registry).
   */
   public static final int EIM_APPLICATION_REGISTRY = 2;                                 

   /**
   * Constant used to identify kinds of registries (e.g. system versus
   * application registry).
   */
   public static final int EIM_GROUP_REGISTRY = 3;                                 

   /**
    * Constant used to identify registry types.
    */
   public static final String EIM_REGTYPE_RACF = "1.3.18.0.2.33.1-caseIgnore"; 

   /**
   * Constant used to identify registry types.
   */
   public static final String EIM_REGTYPE_OS400 = "1.3.18.0.2.33.2-caseIgnore";

   /**
   * Constant used to identify registry types.
   */
   public static final String EIM_REGTYPE_KERBEROS_EX = "1.3.18.0.2.33.3-caseExact";

   /**
   * Constant used to identify registry types.
   */
   public static final String EIM_REGTYPE_KERBEROS_IG = "1.3.18.0.2.33.4-caseIgnore";

   /**
   * Constant used to identify registry types.
   */
   public static final String EIM_REGTYPE_AIX = "1.3.18.0.2.33.5-caseExact";

   /**
   * Constant used to identify registry types.
   */
   public static final String EIM_REGTYPE_NDS = "1.3.18.0.2.33.6-caseIgnore";

   /**
   * Constant used to identify registry types.
   */
   public static final String EIM_REGTYPE_LDAP = "1.3.18.0.2.33.7-caseIgnore";

   /**
   * Constant used to identify registry types.
   */
   public static final String EIM_REGTYPE_POLICY_DIRECTOR = "1.3.18.0.2.33.8-caseIgnore";

   /**
   * Constant used to identify registry types.
   */
   public static final String EIM_REGTYPE_TIVOLI_ACCESS_MANAGER = "1.3.18.0.2.33.8-caseIgnore";

   /**
   * Constant used to identify registry types.
   */
   public static final String EIM_REGTYPE_WIN2K = "1.3.18.0.2.33.9-caseIgnore";

   /**
   * Constant used to identify registry types.
   */
   public static final String EIM_REGTYPE_X509 = "1.3.18.0.2.33.10-caseIgnore";

   /**
   * Constant used to identify registry types.
   */
   public static final String EIM_REGTYPE_LINUX = "1.3.18.0.2.33.11-caseExact";

   /**
   * Constant used to identify registry types.
   */
   public static final String EIM_REGTYPE_DOMINO_LONG = "1.3.18.0.2.33.12-caseIgnore";

   /**
   * Constant used to identify registry types.
   */
   public static final String EIM_REGTYPE_DOMINO_SHORT = "1.3.18.0.2.33.13-caseIgnore";

   /**
   * Constant used to identify registry types.
   */
   public static final String EIM_REGTYPE_LDAP_SHORT = "1.3.18.0.2.33.14-caseIgnore";

   /**
   * Constant used to identify registry types.
   */
   public static final String EIM_REGTYPE_OTHER_IG = "1.3.18.0.2.33.15-caseIgnore";

   /**
   * Constant used to identify registry types.
   */
   public static final String EIM_REGTYPE_OTHER_EX = "1.3.18.0.2.33.16-caseExact";

   /**
   * Constant used to identify registry types.
   */
   public static final String EIM_REGTYPE_GROUP_REGISTRY_IG = "1.3.18.0.2.33.17-caseIgnore";

   /**
   * Constant used to identify registry types.
   */
   public static final String EIM_REGTYPE_GROUP_REGISTRY_EX = "1.3.18.0.2.33.18-caseExact";
   /**
   * Adds a registry alias.
   * The registry alias is specified by a Registry Alias instance. 
   * A group of fixed types of registry aliases, such as TCP/IP
   * address, and DNS host name are provided. These types of aliases are be
   * used by applications to look up the registry by a registry alias type.
   * <p>
   * When updating the model data using the Local Object Model, 
   * this method does not return unless the model data change is committed successfully,
   * or until an error occurs, such as a failure of the Local Object Model to connect to 
   * the Enterprise Identity Mapping (EIM) domain.
   *
   * @param  alias The new registry alias.
   *
   * @exception EimException Errors occurred during processing
   *
   */
   public void addAlias(RegistryAlias alias)
      throws EimException;

   /**
    * Deletes this registry from the Enterprise Identity Mapping (EIM) domain.
    * When this registry is deleted, the EIM access group configured with this
    * registry is also deleted from the domain.
    *
    * <p>
    * When updating the model data using the Local Object Model, 
    * this method does not return unless the model data change is committed successfully,
    * or until an error occurs, such as a failure of the Local Object Model to connect to 
    * the Enterprise Identity Mapping (EIM) domain.
    *
    * @exception EimException Errors occurred during processing
    *
    */
   public void delete()
      throws EimException;

   /**
    * Removes the specified alias from the
    * registry.  Identified by type.
    * 
    *  <p>
    *  When updating the model data using the Local Object Model, 
    *  this method does not return unless the model data change is committed successfully,
    *  or until an error occurs, such as a failure of the Local Object Model to connect to 
    *  the Enterprise Identity Mapping (EIM) domain.
    *
    *  @param alias The alias to remove from the registry
    *
    * @exception EimException Errors occurred during processing
    *
    */
   public void removeAlias(RegistryAlias alias)
      throws EimException;

   /**
   * Gets the aliases for this registry.
   *
   * @return A Set of EIM registry aliases.
   *
   * @exception EimException Errors occurred during processing
   *                                    
   */
   public Set getAliases()
      throws EimException;

   /** 
   * If a description was provided this method returns the description;
   * otherwise null.
   *
   * @return The description of this registry.
   *
   */
   public String getDescription()
      throws EimException;

   /**  
   * This method returns the name of this registry.
   *
   * @return  The name of this registry.
   */
   public String getName();

   /**
   * Returns the registry type for this registry.  The registry type is one of:
   * <br><ul>
   * <li>EIM_REGTYPE_RACF
   * <li>EIM_REGTYPE_OS400
   * <li>EIM_REGTYPE_KERBEROS_EX
   * <li>EIM_REGTYPE_KERBEROS_IG
   * <li>EIM_REGTYPE_AIX
   * <li>EIM_REGTYPE_NDS
   * <li>EIM_REGTYPE_POLICY_DIRECTOR
   * <li>EIM_REGTYPE_WIN2K
   * <li>EIM_REGTYPE_X509
   * <li>EIM_REGTYPE_LDAP
   * <li>EIM_REGTYPE_LINUX
   * <li>EIM_REGTYPE_DOMINO_LONG
   * <li>EIM_REGTYPE_OTHER_IG
   * <li>EIM_REGTYPE_OTHER_EX
   * </ul>
   * <br>
   *
   * @return  The registry type.
   *
   * @exception EimException Errors occurred during processing
   *                                    
   */
   public String getType()
      throws EimException;

   /**
    * Returns the registry kind for this registry.  The registry kind is a value
    * which represents the way this registry is conceptually partitioned or 
    * classified.
    * <p>
    * Valid values for this method are:
    * <ul>
    *    <li>EIM_SYSTEM_REGISTRY
    *    <li>EIM_APPLICATION_REGISTRY
    *    <li>EIM_GROUP_REGISTRY
    * </ul>
    * 
    *
    * @return The registry kind value
    *
    * @exception EimException Errors occurred during processing
    */
   public int getKind()
      throws EimException;
      
   /**
   * Gets the Set of users contained in the registry that are associated with
   * an EIM  identifier, using a user identifier type.
   *
   * @param userType  The type of user identifier to retrieve.
   *                  Possible types are:
   *                  <ul>
   *                      <li>LocalObjectModel.USERTYPE_KERBEROS for user identifiers
   *                          of type Kerberos principal names, such as
   *                          user@EXAMPLE.COM
   *                      <li>LocalObjectModel.USERTYPE_LDAP_DN for user identifiers 
   *                          of type LDAP distinguished name.
   *                      <li>LocalObjectModel.USERTYPE_REGISTRY_USER for generic user identifiers, such as
   *                          userid. 
   *                  </ul>
   * @return  A Set of identifiers, or an empty Set if no user identifiers match the 
   *          given criteria.
   *
   * @exception EimException Errors occurred during processing
   *                                    
   */
   public Set getUsers(String userType)
      throws EimException;

   /**
   * Gets the Set of users contained in the registry that are associated with
   * an Enterprise Identity Mapping (EIM) identifier.
   *
   * @return  A Set of identifiers, or an empty Set if no user identifiers
   *          match the given criteria.
   *
   * @exception EimException Errors occurred during processing
   *                                    
   */
   public Set getUsers()
      throws EimException;

   /**  
   * The unique identifier assigned to this registry when it was added to the EIM domain.
   *
   * @return The EIM domain provides a unique ID for each registry.  This
   * attribute of the registry object may be viewed as an unchanging internal
   * identifier of the registry.
   *                                    
   */
   public String getUuid()
      throws EimException;

   /**
   * Associates the registry with new descriptive information.
   * The information previously associated with the registry is 
   * deleted.
   *    
   * <p>
   * When updating the model data using the Local Object Model, 
   * this method does not return unless the model data change is committed successfully,
   * or until an error occurs, such as a failure of the Local Object Model to connect to 
   * the Enterprise Identity Mapping (EIM) domain.
   *
   * @param description Any useful descriptive text.
   *
   * @exception EimException Errors occurred during processing
   *
   */    
   public void setDescription(String description)
      throws EimException;

   /**
   * This method enables or disables policy association for this registry.
   * <br>As part of typical registry administration, a registry may need
   * to be disabled for policy associations or make it available for
   * policy associations.
   *
   * <p>
   * When updating the model data using the Local Object Model, 
   * this method does not return unless the model data change is committed successfully,
   * or until an error occurs, such as a failure of the Local Object Model to connect to 
   * the Enterprise Identity Mapping (EIM) domain.
   *
   * @param status Indicates the policy association status for the registry.
   *               <ul>
   *                   <li>If <b>true</b> is specified, the registry may be
   *                       a source registry in an existing policy
   *                       association.
   *                   <li>If <b>false</b> is specified, the registry
   *                       may not be a source registry in an existing
   *                       policy association.
   *               </ul>
   *
   * @exception EimException Errors occurred during processing
   *                                    
   */
   public void setPolicyAssociationStatus(boolean status)
      throws EimException;

   /**  
   * This method returns the policy association status for this registry.
   * Applications can use it to determine whether a registry may be
   * a source registry in an existing policy association.
   *
   * @return Indicating the policy association status for this registry. 
   *         A return value of <b>true</b> means this registry may be
   *         a source registry in an existing policy association; 
   *         A return value of <b>false</b> means it may not be a source 
   *         registry in an existing policy association.
   *
   * @exception EimException Errors occurred during processing
   *                                    
   */
   public boolean getPolicyAssociationStatus()
      throws EimException;

   /**
   * Enables or disables mapping lookup for data in this registry.
   * <br>As part of typical registry administration, the registry may need
   * to be disabled for mapping lookup operations or make it available for
   * mapping lookup operations.
   *
   * <p>
   * When updating the model data using the Local Object Model, 
   * this method does not return unless the model data change is committed successfully,
   * or until an error occurs, such as a failure of the Local Object Model to connect to 
   * the Enterprise Identity Mapping (EIM) domain.
   *
   * @param status Indicating the mapping lookup status for this registry.
   *               <ul>
   *               <li>If <b>true</b> is specified, data contained in this registry may be 
   *                   returned by mapping lookup operations.
   *               <li>If <b>false</b> is specified, data contained in this registry may not be 
   *                   returned by mapping lookup operations.
   *               </ul>
   * @see LocalObjectModel#getMappingLookup
   * @see LocalObjectModel#getTargets
   *
   * @exception EimException Errors occurred during processing
   *                                    
   */
   public void setMappingLookupStatus(boolean status)
      throws EimException;

   /**
   * This method returns the mapping lookup status for this registry.
   *
   * @return  Indicating the mapping lookup status for this registry. A return value 
   *          of <b>true</b> means data contained in this registry may be
   *          returned from mapping lookup operations;  A return value
   *          of <b>false</b> means that it may not be returned from mapping
   *          lookup operations.
   *
   * @see LocalObjectModel#getMappingLookup
   *
   * @exception EimException Errors occurred during processing
   *                                    
   */
   public boolean getMappingLookupStatus()
      throws EimException;

   /**
    * This method returns a Set of policy filters for this registry.
    * The Set returned is determined by the value passed
    * to <i>filterType</i>.
    *
    * @param filterType The type of filter
    * 
    * @return  A Set of all policy filters of the type specified.
    *
    * @exception EimException Errors occurred during processing
    *                                    
    */ 
   public Set getPolicyFilters(int filterType)
      throws EimException;
      
   /**
    * Adds a certificate filter to this registry.  This filter is supported for
    * registries that support X509 associations.
    *
    * @param  subjectDER       - String representing the subject name in
    *                            standard DER notation.
    *
    * @exception EimException   Errors occurred during processing
    *
    */
   public void addCertificateFilter( String subjectDER )
      throws EimException; 
      
   /**
    * Remove a certificate filter from this registry.
    *
    * @param  subjectDER       - String representing the subject name in
    *                            standard DER notation.
    *
    * @exception EimException   Errors occurred during processing
    *
    */
   public void removeCertificateFilter( String subjectDER )
      throws EimException;


                                                                                                  
}
