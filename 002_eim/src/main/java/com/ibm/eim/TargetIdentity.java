package com.ibm.eim;

/**
 * <p>
 *
 * <B>OVERVIEW:</B><br>
 * The TargetIdentity class represents the target identity for the source 
 * identity.  This is where the application associates the identity for the 
 * source with the target identity.  If an association type is not defined for 
 * the target user, this is a target association and the identities selected
 * from the association type of target.
 *
 * <p>
 *
 * Each EimIdentifier contains a Set of TargetIdentities.
 *
 * <p>
 *
 * When using the Onlin Object Model, this class is designed to act as a
 * <i>wrapper</i>. It holds attributes that are initialized just after it is
 * created and it provides the means to get those attributes. If any of these
 * attributes are changed through the Entity interface,
 * the corresponding to this object is not updated and the information contained
 * in this object has to be updated <i>by hand</i>.
 *
 */
public interface TargetIdentity extends RegistryUser
{
   static final String COPYRIGHT = " Licensed Materials - Property of IBM, " +
                                    "5722SS1 (C) COPYRIGHT 2003, 2006 All Rights " +
                                    "Reserved. US Government Users restricted Rights -  " +
                                    "Use, Duplication or Disclosure restricted by GSA ADP " +
                                    "Schedule Contract with IBM Corp.";

   /**
   * This method retrieves the type of association between the source and target.  
   * Valid association types are:
   * <ul>
   *    <li> IdentifierAssociation.EIM_ADMIN_ASSOCIATION
   *    <li> IdentifierAssociation.EIM_SOURCE_ASSOCIATION
   * </ul>
   *
   * @return The type of relationship between source to target
   *
   */
   public int getAssociationType();    

   /**
   * Gets the source group registry name
   * for the registry and user
   *
   * Given a source identity of user1 in registry REGA,
   * getting the source group registry name for REGA
   * returns the name of the group registry REGA belongs to.
   *
   * @return This retrieves the name of the registry 
   * which is the source group of the this registry
   *
   */    
   public String getSourceGroupRegistryName();
   
   /**
   * Gets the target group registry name for the registry and registry user
   * part of this object.
   *
   * Given a target identity of user2 in registry REGB,
   * getting the target group registry name for REGB
   * returns the name of the group registry REGB belongs to.
   *
   * @return This retrieves the name of the registry 
   * which is the target group of the registry.
   *
   */      
   public String getTargetGroupRegistryName();

};
