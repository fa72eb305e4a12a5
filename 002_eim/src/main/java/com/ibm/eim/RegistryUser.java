package com.ibm.eim;

import java.util.Set;

/**
 *<p>
 *
 *<B>OVERVIEW:</B><br>
 *Instances of the RegistryUser class represent users contained in registries.
 *
 *<p>   
 *When using the Online Object Model, this class is designed to act as a
 *<i>wrapper</i>. It holds attributes that are initialized just after it is
 *created and it provides the means to get those attributes. If any of these 
 *attributes are changed through the Entity interface, 
 *the corresponding to this object is not updated and the information contained
 *in this object has to be updated <i>by hand</i>. 
 *
 */
public interface RegistryUser
{
   /**
    * Interface fields are implicitly public, static and final, so this constant needs no public
    * keyword. TargetIdentity declares a field of the same name that hides it there. Per the
    * contracts below, getCredentials and getAdditionalInfo report "nothing found" as an empty Set,
    * while getDescription reports it as null, so callers must handle both forms. getAssociatedEids
    * takes the association constants combined with bitwise OR, for example source | target, so its
    * argument is a bit mask rather than a single choice. setCredential expects the credential
    * class that matches the declared credential type. Mutating methods block under the Local
    * Object Model until the change is committed or an EimException is thrown.
    */
   static final String COPYRIGHT = " Licensed Materials - Property of IBM, " +
                                    "5722SS1 (C) COPYRIGHT 2003, 2006 All Rights " +
                                    "Reserved. US Government Users restricted Rights -  " +
                                    "Use, Duplication or Disclosure restricted by GSA ADP " +
                                    "Schedule Contract with IBM Corp.";

   /**
   * Associates the credential data with the user.  Once a user
   * has been created, this method can be invoked to
   * associate credential data with the user.
   *
   * Each credential contains a credential value and a credential type.
   * Valid credential types are as follows:
   * <ul>
   *   <li> LocalObjectModel.CREDTYPE_KERBEROS : 
   *        Java class DesCredential should be used as credential. 
   *   <li> LocalObjectModel.CREDTYPE_X509 : 
   *        Java class X509Credential should be used as credential. 
   *   <li> LocalObjectModel.CREDTYPE_KRB5 : 
   *        Java class Krb5Credential should be used as credential. 
   *   <li> LocalObjectModel.CREDTYPE_PUBLICKEY : 
   *        Java class should be used as credential. 
   *   <li> LocalObjectModel.CREDTYPE_SOCKS5 : 
   *        Java class Socks5Credential should be used as credential. 
   *   <li> LocalObjectModel.CREDTYPE_CUSTOM : 
   *        Java class CustomCredential should be used as credential. 
   * </ul>
   *
   *
   * When updating the model data using the Local Object Model, 
   * this method does not return unless the model data change is committed successfully,
   * or until an error occurs, such as a failure of the Local Object Model to connect to 
   * the Enterprise Identity Mapping (EIM) domain.
   *
   * @param credential  The credential data to associate with the user.
   *
   * @exception EimException Errors occurred during processing
   *
   */
   public void setCredential (Credential credential)
      throws EimException;

   /**
   * This method is used to retrieve credential data for the user.
   *
   *
   * @return  The credentials of all types that are associated with the user. 
   *          If no credentials are found, an empty Set is returned.
   *
   * @exception EimException Errors occurred during processing
   *
   */
   public Set getCredentials ()
      throws EimException;

   /**
   * This method is used to retrieve credential data for the user
   * based on the credential type.
   *
   *
   * @return  Set of Credentials. If no credentials are found, an
   *          empty Set is returned.
   *
   * @exception EimException Errors occurred during processing
   *
   */
   public Set getCredentials (int credentialType)
      throws EimException;


   /**
   * This method removes credential data for the user.
   *
   * <p>
   * When updating the model data using the Local Object Model, 
   * this method does not return unless the model data change is committed successfully,
   * or until an error occurs, such as a failure of the Local Object Model to connect to 
   * the Enterprise Identity Mapping (EIM) domain.
   *
   * @param cred  The credential data to remove from the user.
   *               <br>
   *
   *
   * @exception EimException Errors occurred during processing
   *
   */
   public void removeCredential (Credential cred)
      throws EimException;


   /**
   * This method associates the user with additional descriptive 
   * information besides the user name at the registry level.
   *
   * <p>
   * When updating the model data using the Local Object Model, 
   * this method does not return unless the model data change is committed successfully,
   * or until an error occurs, such as a failure of the Local Object Model to connect to 
   * the Enterprise Identity Mapping (EIM) domain.
   *
   * @param info  One piece of additional information to be associated with the user.
   *
   *
   * @exception EimException Errors occurred during processing
   *
   */
   public void addAdditionalInfo (String info)
      throws EimException;

   /**
   * This method removes one piece of additional information from the user. The 
   * descriptive information associated with the user should be removed from the
   * user information at the registry level.
   *
   *
   * <p>
   * When updating the model data using the Local Object Model, 
   * this method does not return unless the model data change is committed successfully,
   * or until an error occurs, such as a failure of the Local Object Model to connect to 
   * the Enterprise Identity Mapping (EIM) domain.
   *
   * @param toBeRemoved  The descriptive information string to be removed from the user.
   *
   *
   * @exception EimException Errors occurred during processing
   *
   */

   public void removeAdditionalInfo (String toBeRemoved)
      throws EimException;

   /**
   * Returns a Set containing all additional information 
   * associated with each registry user object.
   *
   *
   * @return  The descriptive information associated with the user.
   *          Or an empty set if no information is found.
   *
   *
   * @exception EimException Errors occurred during processing
   *
   */
   public Set getAdditionalInfo ()
      throws EimException;

   /**
   * This method associates descriptive information with the user.
   * If a description already exists, information is replaced with
   * new information.
   *
   * <p>
   * When updating the model data using the Local Object Model, 
   * this method does not return unless the model data change is committed successfully,
   * or until an error occurs, such as a failure of the Local Object Model to connect to 
   * the Enterprise Identity Mapping (EIM) domain.
   *
   * @param info  Any useful descriptive text.
   *
   *
   * @exception EimException Errors occurred during processing
   *
   */
   public void setDescription (String info)
      throws EimException;

   /**
   * This method returns the descriptive information associated with instances 
   * of the user if provided; otherwise, <b>null</b> is returned.
   *
   *
   * @return  The descriptive information associated with the user.
   *
   *
   * @exception EimException Errors occurred during processing
   *
   */
   public String getDescription ()
      throws EimException;


   /**
   * Retrieves the Set of EIM identifiers that are associated with
   * a particular registry user.
   *
   * <p>The lookup occurs based on a supplied association type.
   *
   *  
   * @param associationType               
   *                  <ul>
   *                      <li>One of <b>EimConstants.EIM_ALL_ASSOCIATIONS</b>
   *                      <li>One of <b>EimConstants.EIM_SOURCE_ASSOCIATIONS</b>
   *                      <li>One of <b>EimConstants.EIM_TARGET_ASSOCIATIONS</b>
   *                      <li>One of <b>EimConstants.EIM_ADMIN_ASSOCIATIONS</b></li>
   *                      <li>Any combination the above using bitwise OR e.g., 
   *                          <i>EimConstants.EIM_SOURCE_ASSOCIATIONS | EimConstants.EIM_TARGET_ASSOCIATIONS</i>
   *                  </ul>
   *                                  
   * @return  The Set containing EimIdentifier objects associated with the 
   *          user.
   *          An empty Set if the user is not associated with any identifiers.
   *
   *
   * @exception EimException Errors occurred during processing
   *                                    
   */
   public Set getAssociatedEids( int associationType )
      throws EimException;

   /**
   * Gets the name of the registry specified in the UserGroup attribute.  
   *
   * @return  The registry name.
   *
   */
   public String getRegistryName();

   /**
   * Gets the name of the user provided by the UserGroup and userType attributes.  
   *
   * @return  The user name.
   *
   */
   public String getTargetUserName();
};
