package com.ibm.eim;

import java.util.Set;

/**
 *<p>
 *
 *<B>OVERVIEW:</B><br>
 *Instances of the SystemRegistry class represent a special kind of registry
 *that is used to house specific types of user domains (namely, system domains)
 *as part of the Enterprise Identity Mapping (EIM) solution.
 * <p>In designing an identity management
 *solution using EIM, understanding the distinction between a system registry 
 *and an application registry is a crucial first step. As a general rule, if 
 *multiple users need to access the registry for many different reasons, that 
 *registry should be designated as an application registry. However, if only 
 *one, specific application is providing the service, the registry should be 
 *designated as a system registry.
 *    
 *<p>Use the SystemRegistry object to represent 
 *the following registry types:
 *
 *   <br>REGTYPE_AIX - Operating system registry
 *   <br>REGTYPE_OS400 - Operating system registry
 *   <br>REGTYPE_RACF - Operating system registry
 *   <br>REGTYPE_POLICY_DIRECTOR - Application registry
 *   <br>REGTYPE_WIN2K - Operating system registry
 *   <br>REGTYPE_X509 - Application registry
 *   <br>REGTYPE_LINUX - Operating system registry
 *   <br>REGTYPE_DOMINO_LONG - Application registry
 *   <br>REGTYPE_DOMINO_SHORT - Application registry
 *   <br>REGTYPE_LDAP_SHORT - Application registry
 *   <br>REGTYPE_OTHER_IG - Application registry
 *   <br>REGTYPE_OTHER_EX - Application registry
 *    
 *<p>If a registry is used to house application user identities, the 
 *ApplicationRegistry object should be used.
 *   
 *<p>SystemRegistry instances are created using the createSystemRegistry method
 * of the LocalObjectModel and OnlineObjectModel classes.
 *
 *<p>When using the Online Object Model, this class is designed to act as a
 *<i>wrapper</i>. It holds attributes that are initialized just after it is
 *created and it provides the means to get those attributes. If any of these 
 *attributes are changed through the Entity interface, 
 *the corresponding to this object is not updated and the information contained
 *in this object has to be updated <i>by hand</i>. 
 *
 *
 */
public interface SystemRegistry extends Registry
{
   static final String COPYRIGHT = " Licensed Materials - Property of IBM, " +
                                    "5722SS1 (C) COPYRIGHT 2003, 2006 All Rights " +
                                    "Reserved. US Government Users restricted Rights -  " +
                                    "Use, Duplication or Disclosure restricted by GSA ADP " +
                                    "Schedule Contract with IBM Corp.";

   /**
    * A URI that describes how to locate the system where the domain controller
    * for the domain resides. The URI is used to construct directory service 
    * requests for accessing the SystemRegistry.
    */
   public String getUri()
      throws EimException;


   /**
    * Sets the URI for this system registry.
    * <p>
    * When updating the model data using the Local Object Model, 
    * this method does not return unless the model data change is committed successfully,
    * or until an error occurs, such as a failure of the Local Object Model to connect to 
    * the Enterprise Identity Mapping (EIM) domain.
    * @param uri The new URI for this SystemRegistry instance
    */
   public void setUri(String uri)
      throws EimException;		
   
    /**
    * Returns the group registries that are configured with this system registry.
    * A group registry is a user domain that contains collections of machines,
    * and where users exist as members of those collections. For example, a 
    * network directory could be configured as the group registry for a local
    * directory, so that when memberships are evaluated in the local 
    * directory, the machine groups in the network directory are searched as well 
    * for the same user's name. Group memberships are used when establishing
    * access to certain resources.
    * @return A Set of registry references.
    * @exception EimException Errors occurred during processing
    */
   public Set getGroupRegistries()
      throws EimException;

   /**
    * Returns a Set of the names of group registries that are configured to be
    * searched with this system registry. A group registry is a user domain 
    * that contains collections of machines, and where users exist as members of
    * those collections. For example, a network directory could be configured
    * as the group registry for a local directory, so that when memberships are
    * evaluated in the local directory, the machine groups in the network
    * directory are searched as well for the same user's name. These 
    * memberships are used when establishing access to resources in an 
    * application registry.
    * @return A Set of String names, or an empty set if there are no group
    *         registry matches for this system registry.
    * @exception EimException Errors occurred during processing
    */ 
   public Set getGroupRegistryNames()
   	  throws EimException;
}
