package com.ibm.eim.jndi;

import com.ibm.eim.EimException;
import com.ibm.eim.GroupRegistry;
import com.ibm.eim.Registry;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Registry JNDI implementation for Group type Registry objects.
 */

public class GroupRegistryJNDI extends RegistryJNDI implements GroupRegistry
{

   protected static String copyright() {
      return
         " Licensed Materials - Property of IBM, 5722SS1 " +
         "(C) COPYRIGHT 2003, 2006 All Rights Reserved. US Government Users " +
         "restricted Rights -  Use, Duplication or Disclosure restricted by " +
         "GSA ADP Schedule Contract with IBM Corp.";
   }

   /**
    * constructs a GroupRegistys object corresponding to a specific entry in
    * the directory.
    *
    * @param name  the name of the group registry entry.
    * @param parentDomain   the JNDI domain object containing this registry.
    */
   GroupRegistryJNDI(String name, DomainJNDI parentDomain)
   {
      super(name, parentDomain);
   }

   /**
    * add a registry as a member to this group.
    *
    * @param member the registry that will be a member of this group.
    **/
   public void addMember(String member) throws EimException
   {
      setCurrentAPI("addMember");
      // The member is validated and resolved first so that the directory stores its UUID, not the
      // name the caller passed.
      Registry registry = checkRegistries(member);

      // modifyAttributes ignores an add of a value already present, so adding the same member
      // twice is not an error.
      JNDIUtil.modifyAttribute(getCurrentAPI(),
            this.getDomain().getDirCtx(),
            getRDn(), DirContext.ADD_ATTRIBUTE,
            "ibm-eimRegistryMember",
            registry.getUuid());
   }

   /**
    * Resolves a member name to a registry that may join this group. The registry must not itself
    * be a group. Its type must end with the same case suffix as this group's type, compared
    * case-insensitively, so a "-caseIgnore" group accepts only "-caseIgnore" members. An unknown
    * name throws rather than returning null.
    */
   protected Registry checkRegistries(String member)
   throws EimException
   {
      //find memberRegistry in get the UUID
      Set reg = this.getDomain().getRegistries(member);

      // Only the first registry the domain returns for the name is checked and returned; any
      // further matches are ignored.
      Iterator i = reg.iterator();
      Registry registry = null;
      // only the first matching registry is checked
      if(i.hasNext())
      {
         registry =  (Registry)i.next();
         // Groups cannot contain groups, so a group registry is rejected before its type suffix is
         // compared.
         if(registry instanceof GroupRegistry)
            throw new EimException("Registry type of member registry is not valid");
         else if((this.getType().toLowerCase().endsWith("-caseIgnore".toLowerCase()) &&
                  registry.getType().toLowerCase().endsWith("-caseIgnore".toLowerCase())) ||
                 (this.getType().toLowerCase().endsWith("-caseExact".toLowerCase()) &&
                  registry.getType().toLowerCase().endsWith("-caseExact".toLowerCase())))
         {
         }
         else
            throw new EimException("Registry type of member registry is not valid");
      }
      else
      {
          // Placeholder {0} is filled with the current API name and {1} with the requested member
          // name, from the substitutions set below.
          EimException eim = new EimException(
              "{0}: system registry name {1} does not exist, or cannot be accessed");
          eim.setSubstitutions(new String[] {getCurrentAPI(), member});
          throw eim;
      }
      return registry;
   }

   /**
    * Reads the member UUIDs from this entry alone (object scope). A missing entry yields an empty
    * set rather than an error; other directory failures become EimException.
    */
   private Set getMemberUUID()
   throws EimException
   {
        HashSet uuid = new HashSet();
        try
        {
            String[] attr = new String[]{"ibm-eimRegistryMember"};
            NamingEnumeration results = 
                JNDIUtil.searchLDAP(SearchControls.OBJECT_SCOPE,
                                    attr, "(objectclass=*)", getRDn(), 
                                    getDomain().getDirCtx());

            while(results.hasMore())
            {
                 SearchResult aResult = (SearchResult)results.next();
                 Set memberUUID = JNDIUtil.getAttributeSet(aResult, "ibm-eimRegistryMember");
                 uuid.addAll(memberUUID);
            }
            return uuid;
        }
        catch(NameNotFoundException nf)
        {
            return new HashSet();
        }
        catch (NamingException e)
        {
            throw new EimException(e);
        }
   }

   /**
    * returns a named list of registries of zero or more members of this 
    * registry.
    *
    * @return the list of members of this group registry
    **/
   public Set getMemberNames()
   throws EimException
   {
      HashSet rval = new HashSet();

      // grab registry objects from the directory
      // will return "null" if it can't find one
      Set memberUUID = getMemberUUID();
      RegistryManager mgr = new RegistryManager(this);

      for (Iterator it = memberUUID.iterator(); it.hasNext(); )
        {
            // A UUID for which no registry is returned is skipped, so the result may hold fewer
            // names than there are stored UUIDs.
            RegistryJNDI reg = mgr.getRegistryByUUID((String) it.next());
            if (reg != null) rval.add(reg.getName());
        }        
        return rval;
   }

   /**
    * return a set containing all registries of this registry.
    *
    * @return the list of members of this registry
    **/
   public Set getMembers()
   throws EimException
   {
      setCurrentAPI("getMembers");
      HashSet rval = new HashSet();
      Set memberUUID = getMemberUUID();
      RegistryManager mgr = new RegistryManager(this);
      for (Iterator it = memberUUID.iterator(); it.hasNext(); )
      {
          RegistryJNDI reg = mgr.getRegistryByUUID((String) it.next());
          if (reg != null)
          {
              HashSet regsHS = new HashSet();
              regsHS.add(reg);
              rval.addAll(regsHS);
          }
       }

      return rval;
   }

   /**
    * delete a member from the list of members of this group registry
    *
    * @param member A registry name that is a member of this group.
    **/
   public void removeMember(String member)
   throws EimException
   {
        setCurrentAPI("removeMember");
        Registry registry = checkRegistries(member);

        // modifyAttributes ignores removal of a value that is not there, so removing an existing
        // registry that is not a member succeeds silently. An unknown name still throws from
        // checkRegistries.
        JNDIUtil.modifyAttribute(getCurrentAPI(),
              this.getDomain().getDirCtx(),
              getRDn(), DirContext.REMOVE_ATTRIBUTE,
              "ibm-eimRegistryMember",
              registry.getUuid());
   }

   /**
    * creates a new group registry in the directory.
    *
    * @param type  identifier of the type of the registry.
    * @param description  expanded description of the registry
    */
   protected void create(String description, String type)
   throws EimException
   {
        _type = type;
        // registry kind of a group registry
        _kind = EIM_GROUP_REGISTRY;

        // build the specific object class attribute
        BasicAttributes attributes = new BasicAttributes();
        BasicAttribute objectClass = new BasicAttribute("objectclass");
        objectClass.add("top");
        objectClass.add("ibm-eimRegistry");
        objectClass.add("ibm-eimGroupRegistry");
        attributes.put(objectClass);

        // add in the description if it passed in.
        if ((description != null) && (description.length() > 0))
        {
            // An empty description is not written, so the entry then has no description attribute
            // at all.
            attributes.put("description", description);
        }

        // invoke the superclass create method, passing in the attributes
        create(attributes);
   }
}
