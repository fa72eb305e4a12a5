package com.ibm.os400.eim.apis;

import com.ibm.as400.access.AS400;
import com.ibm.as400.data.PcmlException;
import com.ibm.as400.data.ProgramCallDocument;
import com.ibm.eim.apis.EimDomainContext;
import com.ibm.eim.apis.EimException;
import com.ibm.eim.apis.EimIdentifierInfo;
import com.ibm.eim.apis.EimIllegalValueException;
import com.ibm.eim.apis.EimIterator;
import com.ibm.eim.apis.EimRegistry;
import com.ibm.eim.apis.EimRegistryAlias;
import com.ibm.eim.apis.EimRegistryGroupMember;
import com.ibm.eim.apis.EimRegistryType;
import com.ibm.eim.apis.EimTrace;
import com.ibm.ui.framework.IllegalUserDataException;

import java.util.NoSuchElementException;
import java.util.Vector;

/**
 Eim Series representation of a registry object.  Implements the EimRegistry interface.
**/
public class EimiSeriesRegistry implements EimRegistry
{
   private static final String m_traceComp = "EimiSeriesRegistry";
   private static final String m_nullComp = "";

   /**
    * 0 means unset; setKind allows only 1, 2 or 3, and 3 marks a group registry.
    */
   private int kind = 0;
   private String registryName = "";
   private EimRegistryType registryType = new EimRegistryType();
   private String description = "";
   private String uri = "";
   private String uuid = ""; 
   private String systemRegistryName = "";
   
   private EimiSeriesDomainContext context;
   private AS400 as400;

   /**
    * Kept in step with registryType by setType, including for registries read back from the
    * system.
    */
   private boolean m_bCaseSensitive = false; // whether or not the registry type is case sensitive.  This is derived from registryType

   /**
    * Defaults to enabled, matching what extractRegistry assumes for systems at v5r2m0 and below.
    */
   private boolean m_bMappingLookup = true;
   private boolean m_bMappingLookupChg = false;
   private boolean m_bRegPolicyAssoc = false;
   private boolean m_bRegPolicyAssocChg = false;

   /**
    * Levels are packed as one byte each for version, release and modification, so 0x050300 >
    * 0x050200 and plain integer comparison orders releases.
    */
   private static final int v5r2m0 = 0x050200;
   private static final int v5r3m0 = 0x050300;
    
   private int m_vrm = 0;

   private boolean descChange = false;
   private boolean uriChange = false;

   /**
    * Holds alias objects with added and removed flags; removed entries stay here until
    * processAliases drops them.
    */
   private Vector aliasList = new Vector();
   private EimException aliasListExc = null;

   private Vector m_vGrpMemberList = new Vector();
   /**
    * Rebuilt at the start of every change() and drained one member per API call.
    */
   private Vector m_vGrpMemberListChanges = new Vector();
   private EimException groupMbrListExc = null;

   private Vector m_vGroupList = new Vector();
   private EimException groupListExc = null;

   /**
    * Attribute codes sent as attrName by change().
    */
   public static final int EIM_REGISTRY_DESC_ATTR = 0;
   public static final int EIM_REGISTRY_URI_ATTR = 1;
   public static final int EIM_REGISTRY_MAPPING_LOOKUP_ATTR = 2;
   public static final int EIM_REGISTRY_POLICY_ASSOC_ATTR = 3;
   public static final int EIM_REGISTRY_MEMBER_ATTR = 4;

   /**
    * Change types sent as EimChangeType by change() and processAliases().
    */
   public static final int EIM_CHANGETYPE_CHG = 0;
   public static final int EIM_CHANGETYPE_ADD = 1;
   public static final int EIM_CHANGETYPE_RMV = 2;
   public static final int EIM_CHANGETYPE_ENABLE = 3;
   public static final int EIM_CHANGETYPE_DISABLE = 4;

   public static final int EIM_STATUS_DISABLE = 0;
   public static final int EIM_STATUS_ENABLE = 1;

   /**
    * Element paths inside the PCML documents; all the registry APIs share these names under
    * qsyeimustb.
    */
   private static final String REG_registryName_len = "qsyeimustb.registryName.len";
   private static final String REG_registryName_text = "qsyeimustb.registryName.text";
   private static final String REG_registryType_len = "qsyeimustb.registryType.len";
   private static final String REG_registryType_text = "qsyeimustb.registryType.text";
   private static final String REG_description_len = "qsyeimustb.description.len";
   private static final String REG_description_text = "qsyeimustb.description.text";
   private static final String REG_uri_len = "qsyeimustb.uri.len";
   private static final String REG_uri_text = "qsyeimustb.uri.text";
   private static final String REG_systemRegistryName_len = "qsyeimustb.systemRegistryName.len";
   private static final String REG_systemRegistryName_text = "qsyeimustb.systemRegistryName.text";
   private static final String REG_attrName = "qsyeimustb.attrName";
   private static final String REG_attrValue_len = "qsyeimustb.attrValue.len";
   private static final String REG_attrValue_text = "qsyeimustb.attrValue.text";
   private static final String REG_EimChangeType = "qsyeimustb.EimChangeType";
   private static final String REG_aliasType_len = "qsyeimustb.aliasType.len";
   private static final String REG_aliasType_text = "qsyeimustb.aliasType.text";
   private static final String REG_aliasValue_len = "qsyeimustb.aliasValue.len";
   private static final String REG_aliasValue_text = "qsyeimustb.aliasValue.text";

   private static final String LSTASSOC_associationTypeIn = "qsyeimustb.associationType";
   private static final String LSTASSOC_registryName_len = "qsyeimustb.registryName.len";
   private static final String LSTASSOC_registryName_text = "qsyeimustb.registryName.text";
   private static final String LSTASSOC_registryUserName_len = "qsyeimustb.registryUserName.len";
   private static final String LSTASSOC_registryUserName_text = "qsyeimustb.registryUserName.text";
   /**
    * These begin with a dot because they are appended to the program name of the page being read,
    * either qsyeimustb or Qgygtle.
    */
   private static final String LSTASSOC_entryLen = ".associationList.entryLen";
   private static final String LSTASSOC_associationType = ".associationList.associationType";

   private static final String LSTASSOC_dmnPlcyAssocStatus = ".associationList.dmnPlcyAssocStatus";
   private static final String LSTASSOC_srcMappingLookupStatus = ".associationList.srcMappingLookupStatus";
   private static final String LSTASSOC_tgtMappingLookupStatus = ".associationList.tgtMappingLookupStatus";
   private static final String LSTASSOC_tgtPlcyAssocStatus = ".associationList.tgtPlcyAssocStatus";
   
   private static final String LSTASSOC_tgtRegistryName = ".associationList.tgtRegistryName";
   private static final String LSTASSOC_registryUserName = ".associationList.registryUserName";
   private static final String LSTASSOC_identifier = ".associationList.identifier";
   private static final String LSTASSOC_srcRegistryName = ".associationList.srcRegistryName";
   private static final String LSTASSOC_filterValue = ".associationList.filterValue";

   private static final String PARSE_unknown = "UNKNOWN";
   private static final String PARSE_null = "null";
   private static final String PARSE_aliasListCount = "aliasListCount";

   private static final String PARSE_aliasType = "aliasType";
   private static final String PARSE_aliasValue = "aliasValue";
   private static final String PARSE_registryName = "registryName";
   private static final String PARSE_registryDescription = "registryDescription";
   private static final String PARSE_registryType = "registryType";
   private static final String PARSE_registryUuid = "registryUuid";
   private static final String PARSE_registryUri = "registryUri";
   private static final String PARSE_systemRegistry = "systemRegistry";
   private static final String PARSE_registryKind = "registryKind";
   private static final String PARSE_MappingLookup = "mappingLookup";
   private static final String PARSE_policyAssociation = "policyAssociation";
   private static final String PARSE_registryUserName = "registry user name";
   private static final String PARSE_associationType = "associationType";
   private static final String PARSE_targetRegistry = "targetRegistry";
   private static final String PARSE_sourceRegistry = "sourceRegistry";
   private static final String PARSE_identifier = "identifier";
   private static final String PARSE_filterValue = "filterValue";
   private static final String PARSE_dmnPlcyAssocStatus = "domainPlcyAssocStatus";
   private static final String PARSE_srcMappingLookupStatus = "srcMappingLookupStatus";
   private static final String PARSE_tgtMappingLookupStatus = "tgtMappingLookupStatus";
   
   private static final String PARSE_tgtPlcyAssocStatus = "tgtRegPlcyAssocStatus";
   private static final String PARSE_grpMembersListCount = "grpMembersListCount";
   private static final String PARSE_grpMemberName      = "grpMemberName";

   private static final String PARSE_groupListCount = "groupListCount";
   private static final String PARSE_groupName = "groupName";




   /*instantiation*/
   /*************************************************************/
   /**
    Construct a new EimiSeriesRegistry.
    @param pc  The as400 system connection.
    @param dc  The domain context.
   **/
   /*************************************************************/
   public EimiSeriesRegistry (AS400 pc, EimiSeriesDomainContext dc)
   {
      as400 = pc;
      context = dc;
      // The release level is read once here and cached for change(). With the no-argument
      // constructor, as400 and context stay null until extractRegistry sets them.
      getVRM();
   }


   /*************************************************************/
    /**
    Construct a new EimiSeriesRegistry object.
    **/
   /*************************************************************/
   public EimiSeriesRegistry ()
   {}






   /*The following attributes and methods are part of the product API defined by EimRegistry*/


   /**
   Create registry on the system.
   @exception EimException if a problem was encountered accessing or processing domain.
   **/
   /**************************************************************/
   public void create()
      throws EimException
   {
      String operation = null;
      ProgramCallDocument pcml = null;
      String libName = "qsyeimustb";
      String msgid = null;
      EimTrace.log(1, m_traceComp, "create -- name=" + registryName + ", type=" + registryType + ", kind=" + kind);

      /*************************/
      /* Try calling the API.*/
      /*************************/
      try {
         /*first, clear the pending flags*/
         clearPendingChanges();

         EimiSeriesText text = new EimiSeriesText(as400);

         /* Get appropriate ProgramCallDocument and parms for name and type of this registry*/
         if (kind == 3) {
            operation = "eimAddGroupRegistry";
            pcml = new ProgramCallDocument(as400, "com.ibm.os400.eim.apis.eimAddGroupRegistry");
         }
         else if (kind == 2) {
            operation = "eimAddApplicationRegistry";
            pcml = new ProgramCallDocument(as400, "com.ibm.os400.eim.apis.eimAddApplicationRegistry");
         }
         else {
            operation = "eimAddSystemRegistry";
            pcml = new ProgramCallDocument(as400, "com.ibm.os400.eim.apis.eimAddSystemRegistry");
         }
         pcml.setValue("qsyeimustb.eimHandle.handle", context.getCurrentHandle());

         /* registry name*/
         String param = registryName;
         pcml.setIntValue(REG_registryName_len, text.lengthOf(param));
         pcml.setStringValue(REG_registryName_text, param, 0);
         /* registry type*/
         param = registryType.toString();
         pcml.setIntValue(REG_registryType_len, text.lengthOf(param));
         pcml.setStringValue(REG_registryType_text, param, 0);

         /* description*/
         param = description;
         pcml.setIntValue(REG_description_len, text.lengthOf(param));
         pcml.setStringValue(REG_description_text, param, 0);

         // Only kind 1 sends a uri, and only kind 2 sends a system registry name. Kind 0 (never
         // set) goes through the system registry API without a uri.
         if (kind == 1) {
            /* uri*/
            param = uri;
            pcml.setIntValue(REG_uri_len, text.lengthOf(param));
            pcml.setStringValue(REG_uri_text, param, 0);
         }
         else if (kind == 2) {                  // Application registry
            param = systemRegistryName;
            pcml.setIntValue(REG_systemRegistryName_len, text.lengthOf(param));
            pcml.setStringValue(REG_systemRegistryName_text, param, 0);
         }

         // make the API call now!

        EimiSeriesUtilityClass.checkForAs400Message(pcml, libName, msgid, pcml.callProgram(libName));
        QsyeimustbRc rc = new QsyeimustbRc(pcml, libName);
        if (rc.isError())
           {
              rc.log(2);
              // invalid character in the registry data
              if(rc.eimMessageId == 21) {
               String msg = EimiSeriesUtilityClass.getString("msg.charInvalid.Registry") + "\n\n" + EimiSeriesUtilityClass.getString("msg.charInvalid");
               throw new EimIllegalValueException(msg);
              }
              throw EimiSeriesUtilityClass.makeEimException(msgid, operation, rc);
           }

           // Set only after the registry itself exists. Alias failures after this point are then
           // reported as "created with errors", not as a failed create.
           msgid = EimiSeriesUtilityClass.getString("msg.registryCreatedWithErrors");
           processAliases(msgid);

         return;
      }
      catch (Exception e) {
         throw EimiSeriesUtilityClass.makeEimException(msgid, operation, e);
      }

   }


   /**
   Delete registry from system.
   @exception EimException if a problem was encountered accessing or processing registry.
   **/
   /**************************************************************/
   public void delete()
      throws EimException
   {
      String operation = null;
      ProgramCallDocument pcml = null;
      String libName = "qsyeimustb";
      String msgid = null;
      operation = "eimRemoveRegistry";

      /*************************/
      /* Try calling the API.*/
      /*************************/
      try {
         EimiSeriesText text = new EimiSeriesText(as400);
         pcml = new ProgramCallDocument(as400, "com.ibm.os400.eim.apis.eimRemoveRegistry");
         pcml.setValue("qsyeimustb.eimHandle.handle", context.getCurrentHandle());

         /* registry name*/
         String param = registryName;
         pcml.setIntValue(REG_registryName_len, text.lengthOf(param));
         pcml.setStringValue(REG_registryName_text, param, 0);



         // make the API call now!

        EimiSeriesUtilityClass.checkForAs400Message(pcml, libName, msgid, pcml.callProgram(libName));
        QsyeimustbRc rc = new QsyeimustbRc(pcml, libName);

        if (rc.isError())
           {
              rc.log(2);
              throw EimiSeriesUtilityClass.makeEimException(msgid, operation, rc);
           }
         else {
         return;
         }
      }
      catch (Exception e) {
         throw EimiSeriesUtilityClass.makeEimException(msgid, operation, e);
      }

   }


   /**
   Update registry on system.  Attributes, such as description and uri, will be updated on system.
   @exception EimException if a problem was encountered accessing or processing registry.
   **/
   /**************************************************************/
   public void change()
      throws EimException
   {
      ProgramCallDocument pcml;
      String libName = "qsyeimustb";
      String msgid = null;
      String operation = "eimChangeRegistry";
      EimTrace.log(1, m_traceComp, "change -- name = " + registryName);
      try {
         EimiSeriesText text = new EimiSeriesText(as400);

         // The copy is drained by remove(0) below. Only members marked added or removed are
         // copied, and each one reaches the API as a remove if marked removed, otherwise as an add.
         m_vGrpMemberListChanges = getChangedGroupMembers();
         getVRM();

         /*we need to loop through and submit a separate API call for each modified field*/
         boolean pendingChanges = hasPendingChanges();
         /*prepare a ProgramCallDocument object for input parameters*/
         pcml = new ProgramCallDocument(as400, "com.ibm.os400.eim.apis.eimChangeRegistry");
         pcml.setValue("qsyeimustb.eimHandle.handle", context.getCurrentHandle());
         // One API call is made per changed field, sending the name again each time. Every pass
         // clears exactly one flag or takes one member off the copied list, including the passes
         // that skip with continue, so the loop always ends. The order is description, uri,
         // mapping lookup, policy association, then group members one at a time.
         while (hasPendingChanges()){
            /*we'll send all the current data up, but with a single changed field*/

            /* registry name*/
            int attrName = 0;
            int EimChangeType = 0;
            String param = registryName;
            pcml.setIntValue(REG_registryName_len, text.lengthOf(param));
            pcml.setStringValue(REG_registryName_text, param, 0);


            /* specify modified attribute with new value*/
            if (descChange) {
               attrName = EIM_REGISTRY_DESC_ATTR;
               param = description;
               EimChangeType = EIM_CHANGETYPE_CHG;
               descChange = false;
             EimTrace.log(1, "", "   new description = " + description);
            }
            else if (uriChange) {
               attrName = EIM_REGISTRY_URI_ATTR;
               param = uri;
               EimChangeType = EIM_CHANGETYPE_CHG;
               uriChange = false;
             EimTrace.log(1, "", "   new uri = " + uri);
            }
            else if (m_bMappingLookupChg) {
               m_bMappingLookupChg = false;
               // Against a v5r2m0 system the mapping lookup change is dropped without a call. The
               // flag is already cleared, so it is not retried on a later change(). getVRM() also
               // falls back to v5r2m0 when the release cannot be read.
               if (m_vrm == v5r2m0) {   // we are talking to v5r2m0 system, so continue...
                  continue;
               }
               attrName = EIM_REGISTRY_MAPPING_LOOKUP_ATTR;
               // Enable and disable carry no value, so an empty string is sent as the attribute
               // value.
               param = m_nullComp;
                    if (m_bMappingLookup) {
                        EimChangeType = EIM_CHANGETYPE_ENABLE;         /* enable */
                    }
                    else {
                        EimChangeType = EIM_CHANGETYPE_DISABLE;         /* disable */
                    }
             EimTrace.log(1, "", "   mapping lookup attr chgtype = " + EimChangeType);
            }
            else if (m_bRegPolicyAssocChg) {
               m_bRegPolicyAssocChg = false;
               // Same rule as mapping lookup: a v5r2m0 system never receives the policy
               // association change, and the cleared flag discards it.
               if (m_vrm == v5r2m0) {   // we are talking to v5r2m0 system, so continue...
                  continue;
               }
               attrName = EIM_REGISTRY_POLICY_ASSOC_ATTR;
               param = m_nullComp;
               if (m_bRegPolicyAssoc) {
                  EimChangeType = EIM_CHANGETYPE_ENABLE;    /* enable */
               }
               else {
                  EimChangeType = EIM_CHANGETYPE_DISABLE;    /* disable */
               }
             EimTrace.log(1, "", "   policy assoc attr chgtype = " + EimChangeType);
				}
            else if (m_vGrpMemberListChanges.size() > 0) {
               EimiSeriesRegistryGroupMember grpMember;
               grpMember = (EimiSeriesRegistryGroupMember)m_vGrpMemberListChanges.remove(0);
               // Attribute codes in this method are the EIM_REGISTRY_*_ATTR values, and change
               // types are the EIM_CHANGETYPE_* values.
               attrName = EIM_REGISTRY_MEMBER_ATTR;
               param = grpMember.getName();
               // As for aliases, a removed member leaves m_vGrpMemberList and an added one has its
               // flag cleared before the call, so a later change() does not send it again.
               if (grpMember.isRemoved()) {
                  EimChangeType = EIM_CHANGETYPE_RMV;    /* remove */
                  m_vGrpMemberList.remove(grpMember);
                  EimTrace.log(1, "", "   group member " + param + " removed.");
               }
               else {
                  EimChangeType = EIM_CHANGETYPE_ADD;    /* add */
                  grpMember.setAdded(false);
                  EimTrace.log(1, "", "   group member " + param + " added.");
               }
				}


            // One of the branches above always ran, since the loop only runs while a flag is set
            // or a member is queued. These values are therefore freshly chosen on each pass.
            pcml.setIntValue(REG_attrName, attrName);
            pcml.setIntValue(REG_attrValue_len, text.lengthOf(param));
            pcml.setStringValue(REG_attrValue_text, param, 0);
            pcml.setIntValue(REG_EimChangeType, EimChangeType);
            /* make the API call now!*/
            EimiSeriesUtilityClass.checkForAs400Message(pcml, libName, msgid, pcml.callProgram(libName));
            QsyeimustbRc rc = new QsyeimustbRc(pcml, libName);
            if (rc.isError())
           {
              rc.log(2);
              throw EimiSeriesUtilityClass.makeEimException(msgid, operation, rc);
           }
         }
         // With no attribute changes msgid stays null, and alias failures get the generic message.
         if(pendingChanges) {
            msgid = EimiSeriesUtilityClass.getString("msg.registryChangedWithErrors");
         }
         processAliases(msgid);
      }
      catch (Exception e) {
         throw EimiSeriesUtilityClass.makeEimException(msgid, operation, e);
      }
      finally
      {
         // Runs on success and on failure, so a failed change() drops every pending attribute
         // change rather than resending it. m_vGrpMemberListChanges is not touched here; the next
         // change() rebuilds it.
         clearPendingChanges();
      }
   }




   /*Accessor and mutator methods*/


   /*************************************************************/
   /**
    Get the kind of the registry.
    @return The kind of registry.
    **/
   /*************************************************************/
   public int getKind() {
      return kind;
   }

   /*************************************************************/
   /**
    Set the kind of the registry.
    @param kind The kind of registry: 1, 2 or 3.
    @exception IllegalArgumentException if the kind is not one of these values.
    **/
   /*************************************************************/
   public void setKind(int kind)
   throws IllegalArgumentException
   {
      // Only 1, 2 and 3 are accepted. kind stays 0 until then, and create() treats 0 as a system
      // registry.
      boolean bAnswer = (kind == 1) ||
                       (kind == 2) ||
                       (kind == 3);
      if (bAnswer) this.kind = kind;
      else throw new IllegalArgumentException();
   }


   /*************************************************************/
   /**
    Get the name for the registry.
    @return The name for the registry.
    **/
   /*************************************************************/
   public String getName() {
      return registryName;
   }


   /*************************************************************/
   /**
    Set the name for the registry.
    @param registryName The name for the registry.
    **/
   /*************************************************************/
   public void setName(String registryName)
   {
     this.registryName = registryName;
   }


   /*************************************************************/
   /**
    Get the type for the registry.
    @return The type for the registry.
    @see EimRegistryType
    **/
   /*************************************************************/
   public EimRegistryType getType() {
      return registryType;
   }


   /*************************************************************/
   /**
    Set the type for the registry.
    @param type The type for the registry.
    @see EimRegistryType
    **/
   /*************************************************************/
   public void setType(EimRegistryType type)
   {
      // Case sensitivity is derived only here: true exactly when the name format is "caseExact". A
      // null type, or a type with a null name format, throws NullPointerException.
      this.registryType = type;
      String nf= type.getNameFormat();
      if (nf.equals("caseExact")) {
         m_bCaseSensitive = true;
      }
      else {
         m_bCaseSensitive = false;
      }
   }


   /*************************************************************/
   /**
    Get an iteration of members for this registry of kind "Group".
    @return An iteration of EimRegistryGroupMember objects, or null if the registry is not a group.
    @see EimRegistryGroupMember
    **/
   /*************************************************************/

   public EimIterator getGroupMembers()
   {
      // Null, not an empty iteration, when the registry is not of kind 3. Any group member parse
      // error is carried by the iterator.
      EimiSeriesIterator rc = null;
      if (!isGroup())
      {
         return null;
      }
      rc = new EimiSeriesIterator(m_vGrpMemberList);
      rc.setEimException(groupMbrListExc);
      return rc;
   }


   /*************************************************************/
   /**
    Get an iteration of the names of the groups this registry is a member of.
    @return An iteration of group names, or null if the registry is a group.
    **/
   /*************************************************************/
   public EimIterator getGroups()
   {
      // The reverse of getGroupMembers: a group registry gets null, and other kinds get the groups
      // they belong to.
      if (isGroup())
      {
         return null;
      }
      EimiSeriesIterator rc = new EimiSeriesIterator (m_vGroupList);
      rc.setEimException(groupListExc);
      return rc;
   }


   /*************************************************************/

   /**
    Add an EimRegistryGroupMember to this registry, if the registry is of kind "Group".  This change will not be made to the system until the change method has been called.
    @param member The EimRegistryGroupMember to add to this registry.
    @exception IllegalArgumentException if the member is already an element.
    @see EimRegistryGroupMember
    **/
   /*************************************************************/

   public void addGroupMember(EimRegistryGroupMember member)
   throws IllegalArgumentException
   {
      EimiSeriesRegistryGroupMember aLink = (EimiSeriesRegistryGroupMember) member;
      // Check if this group member is already an element. If so throw an exception.
      if(m_vGrpMemberList.contains(aLink)) {
         throw new IllegalArgumentException();
      }
      // New members are flagged as added. change() later sends the members flagged added or
      // removed, as an add unless it is marked removed.
      aLink.setAdded(true);
      m_vGrpMemberList.addElement(aLink);
   }


   /*************************************************************/
   /**
    Remove an EimRegistryGroupMember from the registry, if the registry is of kind "Group".  This change will not be made to the system until the change method has been called.
    @param member The EimRegistryGroupMember to remove from this registry.
    @exception NoSuchElementException if the member is not an element.
    @see EimRegistryGroupMember
    **/
   /*************************************************************/

   public void removeGroupMember(EimRegistryGroupMember member)
   throws NoSuchElementException
   {
      EimiSeriesRegistryGroupMember aLink = (EimiSeriesRegistryGroupMember) member;

      // Check if this group member is not already an element. If not, throw an exception.
      if(m_vGrpMemberList.contains(aLink)) {
         int i = m_vGrpMemberList.indexOf(aLink);
         EimiSeriesRegistryGroupMember savedMember = (EimiSeriesRegistryGroupMember)m_vGrpMemberList.elementAt(i);
         savedMember.setRemoved(true);
      }
      else {
         throw new NoSuchElementException();
      }

   }


   /*************************************************************/
   /**
    Get the description for the registry.
    @return The description for the registry.
    **/
   /*************************************************************/
   public String getDescription() {
      return description;
   }


   /*************************************************************/
   /**
    Set the description for the registry.  Changes will not be made to the system until the change method has been called.
    @param description The description for the registry.
    **/
   /*************************************************************/
   public void setDescription(String description) {
      // The flag makes the next change() send the description, even when it equals the old value.
      this.description = description;
      this.descChange = true;
   }


   /*************************************************************/
   /**
    Get the Uri for the registry.
    @return The Uri for the registry.
    **/
   /*************************************************************/
   public String getUri() {
      return uri;
   }


   /*************************************************************/
   /**
    Set the Uri for the registry.  Changes will not be made to the system until the change method has been called.
    @param uri The Uri for the registry.
    **/
   /*************************************************************/
   public void setUri(String uri) {
      // As with the description, any call queues a uri change, whatever the value.
      this.uri = uri;
      this.uriChange = true;
   }

   /*************************************************************/
    private boolean hasPendingChanges()
    {
        // The group member part reads only the copy built by change(), so outside change() pending
        // member edits are not counted here.
        boolean anyChanges = this.uriChange;
      if( anyChanges == false) {
         anyChanges = this.descChange;
      }
      if( anyChanges == false) {
         anyChanges = this.m_bMappingLookupChg;
      }
      if( anyChanges == false) {
         anyChanges = this.m_bRegPolicyAssocChg;
      }
      if( anyChanges == false) {
         anyChanges = this.m_vGrpMemberListChanges.size()>0;
      }

      return anyChanges;
    }

   /*************************************************************/
    private void clearPendingChanges()
    {     m_bRegPolicyAssocChg = false;
          m_bMappingLookupChg = false;
          descChange = false;
          uriChange = false;
    }




   /*************************************************************/
   /**
    Get the system registry name of a configured application registry.  A value in systemRegistryName indicates the system registry is configured.
    @return The system registry name of the registry.
    **/
   /*************************************************************/
   public String getSystemRegistryName() {
      return systemRegistryName;
   }


   /*************************************************************/
   /**
    Set the system registry name of a configured application registry. systemRegistryName should be specified when creating an application registry that is configured for a system registry.
    @param systemRegistryName The system registry name of the registry.
    **/
   /*************************************************************/
   public void setSystemRegistryName(String systemRegistryName) {
      this.systemRegistryName = systemRegistryName;
   }


   /*************************************************************/
   /**
    Get the UUID of the registry.  This attribute is read only.
    @return The UUID for the registry.
    **/
   /*************************************************************/
   public String getUuid() {
      return uuid;
   }


   /*************************************************************/
   /**
    Get the associated domain context.
    **/
   /*************************************************************/
   public EimDomainContext getDomainContext()
   {
      return context;
   }


   /**
    Get AS/400 version-release-modification level.
   **/
   /* ************************************************************ */
   public int getVRM()
   {
      // 0 means not yet fetched, so the system is asked at most once per object. Any failure,
      // including a null as400 from the no-argument constructor, pins the level to v5r2m0. With
      // that level, change() skips mapping lookup and policy association changes.
      if (m_vrm == 0)
      {
         try
         {
            m_vrm = as400.getVRM();
         }
         catch(Exception e) { m_vrm = v5r2m0; }
      }
      return m_vrm;
   }


   /**
    Registry type is case sensitive.
   **/
   /* ************************************************************ */
   public boolean isCaseSensitive()
   {
      return m_bCaseSensitive;
   }


   /************************************************************/
   /**
    Whether or not this registry is of kind "Group".
   **/
   /* ************************************************************ */
   public boolean isGroup()
   {
      return (kind == 3);
   }

   /*************************************************************/

   public boolean isMappingLookupEnabled()
   {
     return m_bMappingLookup;
   }

   public void enableMappingLookups(boolean enableAttr)
   {
     m_bMappingLookup = enableAttr;
     // The flag is set even when the value does not change, so change() always sends an enable or
     // disable for it.
     m_bMappingLookupChg = true;
   }

   /*************************************************************/

   public boolean isPolicyAssociationSupportEnabled()
   {
      return m_bRegPolicyAssoc;
   }

   public void enablePolicyAssociationSupport(boolean enableAttr)
   {
      m_bRegPolicyAssoc = enableAttr;
      // Always queues an enable or disable for the next change(), as with mapping lookups.
      m_bRegPolicyAssocChg = true;
   }

   /*************************************************************/


   /**
    Get an iteration of EimRegistryAlias.
    **/
   /* ************************************************************ */
   public EimIterator getAliases()
   {
      // The iterator covers the live list, including aliases marked removed or added that have not
      // yet been sent.
      EimiSeriesIterator  rc = new EimiSeriesIterator(aliasList);
      rc.setEimException(aliasListExc);
      return rc;
   }


   /**
    Add an EimRegistryAlias to this registry.
    This change will not be made to the system until the create or change method has been called.
    @param a The EimRegistryAlias to add to this registry.
    @exception IllegalArgumentException if the alias is already an element.
   **/
   public void addAlias (EimRegistryAlias a)
   throws IllegalArgumentException
   {
      EimiSeriesRegistryAlias aLink = (EimiSeriesRegistryAlias) a;
      // Check if this link is already an element. If so throw an exception.
      if(aliasList.contains(aLink)) {
         throw new IllegalArgumentException();
      }
      aLink.setAdded(true);
      aliasList.addElement(aLink);
   }

   /**
    Remove an EimRegistryAlias from this registry.
    This change will not be made to the system until the change method has been called.
    @param a The EimRegistryAlias to remove from this registry.
    @exception NoSuchElementException if the alias is not an element.
   **/
   public void removeAlias (EimRegistryAlias a)
   throws NoSuchElementException
   {
      EimiSeriesRegistryAlias aLink = (EimiSeriesRegistryAlias) a;

      // Check if this link is not already an element. If not, throw an exception.
      if(aliasList.contains(aLink)) {
         int i = aliasList.indexOf(aLink);
         EimiSeriesRegistryAlias savedAlias = (EimiSeriesRegistryAlias)aliasList.elementAt(i);
         savedAlias.setRemoved(true);
      }
      else {
         throw new NoSuchElementException();
      }

   }

  /**
    Form a copy of the registry group member list to be processed by change.
   **/
   /* ************************************************************ */

   private Vector getChangedGroupMembers()
   {
   Vector rc = new Vector();
   // Returns an empty list rather than null, so the size() checks in change() need no null test.
   if (m_vGrpMemberList == null)
   {
       return rc;
   }

   int size = m_vGrpMemberList.size();
   for (int i = 0; i < size; i++)
   {
      EimiSeriesRegistryGroupMember aLink = (EimiSeriesRegistryGroupMember) m_vGrpMemberList.elementAt(i);

      if (aLink.isAdded() || aLink.isRemoved())
         rc.add(aLink);
   }

   return rc;
   }


   /**
     Get an iteration of EimRegistries with the following parameters:
     @param pc  The as400 connection.
     @param sdc The domain context to use.
     @param registryName The registry name to list.
     @param typeName The registry type to list.
     @param kind The registry kind to list.
     @exception EimException if a problem was encountered accessing or processing domain.
    **/
    /*************************************************************/
    static EimIterator getRegistriesByName (AS400 pc, EimiSeriesDomainContext sdc, String registryName, String typeName, int kind)
     throws EimException
    {
        EimiSeriesRegistry registry = null;
      String operation = null;
      ProgramCallDocument pcml = null;
      String libName = "qsyeimustb";
      String msgid = null;
      operation = "eimListRegistries";
      EimTrace.log(1, m_traceComp, "getRegistriesByName -- name=" + registryName + ", type=" + typeName + ", kind=" + kind);
      Vector vRegList = new Vector();

      boolean bOpen = true;
      EimException eimException = null;
        EimiSeriesRegistry exceptionRegistry = null;

      try {
         EimiSeriesText text = new EimiSeriesText(pc);

         int intVRM = 0;
         try {
            intVRM =  pc.getVRM();
         }
         catch(Exception e) { intVRM = v5r2m0; }

         pcml = new ProgramCallDocument(pc, "com.ibm.os400.eim.apis.eimListRegistries");
         /*set parms*/

         pcml.setValue("qsyeimustb.eimHandle.handle", sdc.getCurrentHandle());

         // Each list call asks for at most 100 entries in a receiver of length 10000; later pages
         // use the same sizes.
         pcml.setIntValue("qsyeimustb.recordsToReturn", 100);
         pcml.setIntValue("qsyeimustb.listLen", 10000);


         /* registry name*/
         String param = registryName;
         pcml.setIntValue(REG_registryName_len, text.lengthOf(param));
         pcml.setStringValue(REG_registryName_text, param, 0);

         /* expected type*/
         param = typeName;
         pcml.setIntValue(REG_registryType_len, text.lengthOf(param));
         pcml.setStringValue(REG_registryType_text, param, 0);

         pcml.setIntValue("qsyeimustb.registryKind", kind);



         // make call to API
        EimiSeriesUtilityClass.checkForAs400Message(pcml, libName, msgid, pcml.callProgram(libName));
        EimiSeriesUtilityClass.checkForEimRc(pcml, libName, operation, msgid);

         int totalRecords = pcml.getIntValue("qsyeimustb.listInfo.totalRecords");
         int handle = pcml.getIntValue("qsyeimustb.listInfo.handle");

         /*we got an iterator, let's parse the data*/
         int li = 0;
         String libToUse = libName;
            // Paged listing. The first call returns up to 100 entries. Each further page is
            // fetched through Qgygtle with a 1-based starting record. With 250 entries, the pages
            // start at records 1, 101 and 201.
            for (li = 0; li < totalRecords;) {
             // After the first page the counts come from the Qgygtle result, which is why the
             // element path is built from libToUse.
             int read = pcml.getIntValue(libToUse + ".listInfo.recordsReturned");
               for (int i = 0; i < read; i++) {
                  try {
                      registry = new EimiSeriesRegistry(pc, sdc);
                   extractRegistry(registry, pc, sdc, pcml, libToUse, operation, i, intVRM);
                      vRegList.addElement(registry);
                  }
                  catch (Exception e) {
                     EimTrace.log(2, m_traceComp, "getRegistriesByName - currentRecord = " + li + " of " + totalRecords);
                     EimTrace.log(2, m_traceComp, "getRegistriesByName - Exception parsing association", e);
               if (eimException == null) {
                           eimException = EimiSeriesUtilityClass.makeEimException(msgid, operation, e);
                  exceptionRegistry = registry;
                     }
                  }
                  li++;
              }
              /* setup for the next set*/
              if (li < totalRecords) {
             bOpen = true;
             operation = "eimListRegistries-QGYGTLE";
                 libToUse = "Qgygtle";
                 pcml.setIntValue("Qgygtle.listHandle", handle);
                 pcml.setIntValue("Qgygtle.recordsToReturn", 100);
                 pcml.setIntValue("Qgygtle.listLen", 10000);
                 // li counts entries already consumed, 0-based, so li + 1 is the 1-based record
                 // number the next page starts from.
                 pcml.setIntValue("Qgygtle.startingRecord", li + 1);
             EimiSeriesUtilityClass.checkForAs400Message(pcml, libToUse, msgid, pcml.callProgram(libToUse));
              }
           }        //end for loop

        // bOpen is always true here, so the list handle is always closed. A failed close only
        // dumps the messages and does not throw.
        if( bOpen )  {
           libToUse = "Qgyclst";
           operation = "eimListRegistries-QGYCLST";
           pcml.setIntValue("Qgyclst.listHandle", handle);
           if (!pcml.callProgram(libToUse)) {
             EimiSeriesUtilityClass.dumpAs400Messages(pcml.getMessageList(libToUse));
           }
        }
      }
      catch (Exception e) {
         throw EimiSeriesUtilityClass.makeEimException(msgid, operation, e);
      }

       // The exception is thrown only when no registry at all could be parsed. Otherwise the
       // partial list is returned with the exception attached to the iterator.
       if ((eimException != null) && vRegList.size() == 0)
       {
           throw eimException;
       }
      EimiSeriesIterator registryIterator = new EimiSeriesIterator(vRegList);

      if (eimException != null) {
           // extractRegistry sets the name to UNKNOWN before reading it, so this shows UNKNOWN
           // when the name itself could not be parsed.
           String msgtxt = EimiSeriesUtilityClass.format("msg.listError.registries", new Object[] { exceptionRegistry.getName() });
         eimException.setMessage(msgtxt + "  " + eimException.getMessage());
         registryIterator.setEimException(eimException);
       }
      return registryIterator;
   }


   /**
     Extract a registry from the QSYEIMUSTB list data identified.
     @exception PcmlException if a registry attribute could not be parsed.
    **/
    /*************************************************************/
   static void extractRegistry(EimiSeriesRegistry registry, AS400 pc, EimiSeriesDomainContext sdc, ProgramCallDocument pcml,
                               String libName, String operation, int index, int intVRM)
                                  throws PcmlException
   {

   // First index selects the registry entry in the page, second selects the entry within its
   // nested alias, member or group list. It is overwritten for each nested loop.
   int [] ei = { index, 0 };

          // Entries built here get their connection and context from the caller, and the list
          // level is passed in instead of asked from the system again.
          registry.as400 = pc;
          registry.context = sdc;
      registry.m_vrm = intVRM;

      registry.aliasListExc = null;

   Object p = null;
   String currAttr = PARSE_unknown;

    // the parsed values are kept locally so that they can be included in the trace
    String registryName = PARSE_unknown;
    String registryDescription = PARSE_null;
    String registryType = PARSE_null;
    int registryKind = 0;
    int mappingLookup = 0;
    int policyAssociation = 0;
    String registryUuid = PARSE_null;
    String registryUri = PARSE_null;
    String systemRegistry = PARSE_null;
   int aliasListCount;

   // group lists are only returned by releases after V5R3M0
   int grpMembersListCount = 0;
   int groupListCount = 0;

    String grpMemberName = PARSE_unknown;
    String groupName = PARSE_unknown;

   try {

         currAttr = PARSE_registryName;
            /* retrieve name*/
            registry.registryName = PARSE_unknown;
         p = pcml.getValue(libName + ".registryList.name", ei);
            registryName = (String) p;
            registry.registryName = registryName;

            currAttr = PARSE_registryDescription;
            p = pcml.getValue(libName + ".registryList.desc", ei);
            registryDescription = (String) p;
            registry.description = registryDescription;


            currAttr = PARSE_registryKind;
            registryKind = pcml.getIntValue(libName + ".registryList.entryKind", ei);
            registry.kind = registryKind;

            currAttr = PARSE_registryType;
            p = pcml.getValue(libName + ".registryList.type", ei);
            registryType = (String) p;
            registry.setType(new EimRegistryType(registryType));


            currAttr = PARSE_registryUuid;
            p = pcml.getValue(libName + ".registryList.uuid", ei);
            registryUuid = (String) p;
            registry.uuid = registryUuid;


            currAttr = PARSE_registryUri;
            p = pcml.getValue(libName + ".registryList.uri", ei);
            registryUri = (String) p;
            registry.uri = registryUri;


            currAttr = PARSE_systemRegistry;
            p = pcml.getValue(libName + ".registryList.systemRegistry", ei);
            systemRegistry = (String) p;
            registry.systemRegistryName = systemRegistry;

            currAttr = PARSE_MappingLookup;
            // At v5r2m0 and below these fields are not read. Mapping lookup then defaults to
            // enabled and policy association to disabled.
            if (intVRM > v5r2m0) {
           mappingLookup = pcml.getIntValue(libName + ".registryList.mappingLookup", ei);
            }
            else {
               mappingLookup = EIM_STATUS_ENABLE; //(true)
            }
            // Any nonzero value means enabled for mapping lookup, but policy association below is
            // enabled only for exactly 1.
            registry.m_bMappingLookup = (mappingLookup != 0) ? true : false;

            currAttr = PARSE_policyAssociation;
            if (intVRM > v5r2m0) {
           policyAssociation = pcml.getIntValue(libName + ".registryList.policyAssoc", ei);
            }
            else {
               policyAssociation = EIM_STATUS_DISABLE;        // (false)
            }
            registry.m_bRegPolicyAssoc = (policyAssociation == EIM_STATUS_ENABLE) ? true : false;


            currAttr = PARSE_aliasListCount;
            aliasListCount = pcml.getIntValue(libName + ".registryList.aliasListST.listNum", ei);

            if (intVRM > v5r3m0) {

            currAttr = PARSE_grpMembersListCount;
                grpMembersListCount = pcml.getIntValue(libName + ".registryList.grpMembersListST.listNum", ei);

            currAttr = PARSE_groupListCount;
            groupListCount = pcml.getIntValue(libName + ".registryList.groupListST.listNum", ei);
           }
    }
        catch (Throwable t) {
          if (EimTrace.isEnabled()) {
          EimTrace.log(4, m_traceComp, "extractRegistry - Exception parsing registry attribute: " + currAttr);
          EimTrace.log(4, m_nullComp, "   registryName = " + registryName);
          EimTrace.log(4, m_nullComp, "   registryDescription = " + registryDescription);
          EimTrace.log(4, m_nullComp, "   registryKind = " + registryKind);
          EimTrace.log(4, m_nullComp, "   registryType = " + registryType);
          EimTrace.log(4, m_nullComp, "   registryUuid = " + registryUuid);
          EimTrace.log(4, m_nullComp, "   registryUri = " + registryUri);
          EimTrace.log(4, m_nullComp, "   systemRegistry = " + systemRegistry);
          EimTrace.log(4, m_nullComp, "   mapping lookup attr = " + mappingLookup);
          EimTrace.log(4, m_nullComp, "   policy assoc attr = " + policyAssociation);
          }
         throw t;
        }

       int i = 0;
       for (i = 0; i < aliasListCount; i++ ) {
       try {
         ei[1] = i;
         currAttr = PARSE_aliasType;
         p = pcml.getValue(libName + ".registryList.aliasList.type", ei);
         String aliasType = (String) p;
         currAttr = PARSE_aliasValue;
         p = pcml.getValue(libName + ".registryList.aliasList.value", ei);
         String aliasValue = (String) p;
         registry.aliasList.addElement(new EimiSeriesRegistryAlias(aliasType, aliasValue));

       } catch (Exception e) {
            EimTrace.log(4, m_traceComp, "extractRegistry - exception parsing alias attribute: " + currAttr);
            EimTrace.log(4, m_nullComp, "   index = " + i + " of " + aliasListCount);
            EimTrace.log(4, m_nullComp, "   Exception is ", e);

            if (registry.aliasListExc == null) {
               registry.aliasListExc = EimiSeriesUtilityClass.makeEimException(null, operation, e);
             String msgtxt = EimiSeriesUtilityClass.format("msg.listError.registries", new Object[] { registry.registryName });
               registry.aliasListExc.setMessage(msgtxt + "  " + registry.aliasListExc.getMessage());
            }
       }
       }//end for loop to pull back aliases for this registry

       i = 0;
       for (i = 0; i < grpMembersListCount; i++ ) {
       try {
         ei[1] = i;
         currAttr = PARSE_grpMemberName;
         p = pcml.getValue(libName + ".registryList.grpMembersList.name", ei);

         grpMemberName = (String) p;
         registry.m_vGrpMemberList.addElement(new EimiSeriesRegistryGroupMember(grpMemberName, sdc));

       }
       catch (Exception e) {

            EimTrace.log(4, m_traceComp, "extractRegistry - exception parsing group member attribute: " + currAttr);
            EimTrace.log(4, m_nullComp, "   index = " + i + " of " + grpMembersListCount);
            EimTrace.log(4, m_nullComp, "   Exception is ", e);

            if (registry.groupMbrListExc == null) {
               registry.groupMbrListExc = EimiSeriesUtilityClass.makeEimException(null, operation, e);
             String msgtxt = EimiSeriesUtilityClass.format("msg.listError.registries", new Object[] { registry.registryName });
               registry.groupMbrListExc.setMessage(msgtxt + "  " + registry.groupMbrListExc.getMessage());
            }
        }
        }//end for loop to pull back group members for this registry

       for (i = 0; i < groupListCount; i++ ) {
       try {
         ei[1] = i;
         currAttr = PARSE_groupName;
         p = pcml.getValue(libName + ".registryList.groupList.name", ei);

         groupName = (String) p;
         registry.m_vGroupList.addElement(groupName);

       } catch (Exception e) {
            EimTrace.log(4, m_traceComp, "extractRegistry - exception parsing group member attribute: " + currAttr);
            EimTrace.log(4, m_nullComp, "   index = " + i + " of " + groupListCount);
            EimTrace.log(4, m_nullComp, "   Exception is ", e);
            if (registry.groupListExc == null) {
               registry.groupListExc = EimiSeriesUtilityClass.makeEimException(null, operation, e);
             String msgtxt = EimiSeriesUtilityClass.format("msg.listError.registries", new Object[] { registry.registryName });
               registry.groupListExc.setMessage(msgtxt + "  " + registry.groupListExc.getMessage());
            }
       }
       }//end for loop to pull back groups for this registry

   }


    /*************************************************************/
    /**
     Send the pending alias additions and removals of this registry to the system.
     @param msgid The message id to use for errors.
     **/
    /*************************************************************/
    private void processAliases (String msgid)
      throws EimException
    {
      ProgramCallDocument pcml = null;

      String libName = "qsyeimustb";
      String operation = "eimChangeRegistryAlias";
      EimTrace.log(1, m_traceComp, "processAliases");
      /*************************/
      /* Try calling the API.*/
      /*************************/
      try {
         EimiSeriesText text = new EimiSeriesText(as400);
         pcml = new ProgramCallDocument(as400, "com.ibm.os400.eim.apis.eimChangeRegistryAlias");
         pcml.setValue("qsyeimustb.eimHandle.handle", context.getCurrentHandle());
         /* registry name*/
         String param = registryName;
         pcml.setIntValue(REG_registryName_len, text.lengthOf(param));
         pcml.setStringValue(REG_registryName_text, param, 0);
         int i = 0;
         int EimChangeType = 0;

         for (i = 0; i < aliasList.size(); i++ ) {

            EimiSeriesRegistryAlias alias = null;
            alias = (EimiSeriesRegistryAlias)aliasList.elementAt(i);

            // A removed alias leaves the local list before its call is made, and i is stepped back
            // so the element that moves into slot i is not skipped. An added alias has its flag
            // cleared before the call. Entries with neither flag make no call.
            if(alias.isRemoved()) {
               EimChangeType = EIM_CHANGETYPE_RMV;    /* remove */
               // Once this call returns, the alias no longer appears in getAliases(), whether or
               // not the system call that follows succeeds.
               aliasList.removeElementAt(i);
               i--;
          EimTrace.log(1, "", "   remove Alias=" + alias);
         }
         else if(alias.isAdded()) {
               EimChangeType = EIM_CHANGETYPE_ADD;    /* add */
               alias.setAdded(false);
           EimTrace.log(1, "", "   add Alias=" + alias);
         }
         else
         {
            continue;
         }
            // set aliastype
            param = alias.getType();
            pcml.setIntValue(REG_aliasType_len, text.lengthOf(param));
            pcml.setStringValue(REG_aliasType_text, param, 0);

            // set aliasvalue
            param = alias.getValue();
            pcml.setIntValue(REG_aliasValue_len, text.lengthOf(param));
            pcml.setStringValue(REG_aliasValue_text, param, 0);

            pcml.setIntValue(REG_EimChangeType, EimChangeType);
            /* make the API call now!*/
         EimiSeriesUtilityClass.checkForAs400Message(pcml, libName, msgid, pcml.callProgram(libName));
         QsyeimustbRc rc = new QsyeimustbRc(pcml, libName);
         if (rc.isError())
         {
              rc.log(2);
              throw EimiSeriesUtilityClass.makeEimException(msgid, operation, rc);
         }
       }
      }
      catch (Exception e) {
         throw EimiSeriesUtilityClass.makeEimException(msgid, operation, e);
      }
    }

   /*************************************************************/
   /**
    Get an iteration of the associations for the given registry and registry user.
    @return An iteration of association objects.
    **/
   /*************************************************************/
   static EimIterator getRegistryAssociationsForUser (AS400 as400, EimiSeriesDomainContext sdc, int associationType,
                                     EimRegistry registry, String registryUserName)
   throws EimException
   {
      EimiSeriesText text = null;
      String operation = null;
      ProgramCallDocument pcml;
      String libName = "qsyeimustb";
      String msgid = null;
      operation = "eimListRegistryAssociations";

         try {
            String registryName = (registry == null)? PARSE_null : registry.getName();
           EimTrace.log(1, m_traceComp, "getRegistryAssociationsForUser() --  registry - " + registryName + " registryUser - " + registryUserName);
            text = new EimiSeriesText(as400);
            pcml = new ProgramCallDocument(as400, "com.ibm.os400.eim.apis.eimListRegistryAssociations");

            pcml.setValue("qsyeimustb.eimHandle.handle", sdc.getCurrentHandle());

            pcml.setIntValue (LSTASSOC_associationTypeIn, associationType);
            if (registry != null) {
               // The length passed is one more than lengthOf of the already-terminated string.
               String param = registry.getName() + '\0';        // add NULL per OS requirement
               pcml.setIntValue(LSTASSOC_registryName_len, text.lengthOf(param) + 1);
               pcml.setStringValue(LSTASSOC_registryName_text, param, 0);
            }
            else {
               // A null registry is sent as a lone NUL with length 1, meaning no registry filter.
               // A null user name below is sent the same way.
               pcml.setIntValue(LSTASSOC_registryName_len, 1);
               pcml.setStringValue(LSTASSOC_registryName_text, "\0", 0);
            }
            if (registryUserName != null) {        // null means not used
               String param = registryUserName + '\0';
               pcml.setIntValue(LSTASSOC_registryUserName_len, text.lengthOf(param) + 1);
               pcml.setStringValue(LSTASSOC_registryUserName_text, param, 0);
            }
            else {
               pcml.setIntValue(LSTASSOC_registryUserName_len, 1);
               pcml.setStringValue(LSTASSOC_registryUserName_text, "\0", 0);
            }

            pcml.setIntValue("qsyeimustb.recordsToReturn", 100);
            pcml.setIntValue("qsyeimustb.listLen", 10000);

            // make call to API
            EimiSeriesUtilityClass.checkForAs400Message(pcml, libName, msgid, pcml.callProgram(libName));
            EimiSeriesUtilityClass.checkForEimRc(pcml, libName, operation, msgid);

         }
         catch (Exception e) {
            throw EimiSeriesUtilityClass.makeEimException(msgid, operation, e);
         }

         Vector vEntries = new Vector();
         EimException eimException = null;

         try {

            int totalRecords = pcml.getIntValue("qsyeimustb.listInfo.totalRecords");
            int handle = pcml.getIntValue("qsyeimustb.listInfo.handle");
            boolean bOpen = true;
            /*we got an iterator, let's parse the data*/
            int li = 0;
            String libToUse = libName;
            // Same paging as getRegistriesByName: 100 entries per call, further pages through
            // Qgygtle starting at record li + 1.
            for (li = 0; li < totalRecords; ) {
               int read = pcml.getIntValue(libToUse + ".listInfo.recordsReturned");

               for (int i = 0; i < read; i++) {

            // A failing entry is skipped; only the first exception is kept and later attached to
            // the iterator, or thrown if nothing parsed.
            try {
            vEntries.addElement(extractAssociation(as400, sdc, pcml, libToUse, i));
              }
                  catch (Exception e) {
                     EimTrace.log(2, m_traceComp, "getRegistryAssociationsForUser - currentRecord = " + li + " of " + totalRecords);
                     EimTrace.log(2, m_traceComp, "getRegistryAssociationsForUser - Exception parsing association", e);
                     if (eimException == null) {
                           eimException = EimiSeriesUtilityClass.makeEimException(msgid, operation, e);
                     }
                  }
                  li++;
              }
              /* setup for the next set*/
              if (li < totalRecords) {
               bOpen = true;
               operation = "eimListRegistryAssociations-QGYGTLE";
                  libToUse = "Qgygtle";
                  pcml.setIntValue("Qgygtle.listHandle", handle);
                  pcml.setIntValue("Qgygtle.recordsToReturn", 100);
                  pcml.setIntValue("Qgygtle.listLen", 10000);
                  pcml.setIntValue("Qgygtle.startingRecord", li + 1);
                  EimiSeriesUtilityClass.checkForAs400Message(pcml, libToUse, msgid, pcml.callProgram(libToUse));
         }
        }        //end for loop

        if( bOpen )  {
           operation = "eimListRegistryAssociations-QGYCLST";
           libToUse = "Qgyclst";

           pcml.setIntValue("Qgyclst.listHandle", handle);
           if (!pcml.callProgram(libToUse)) {
             EimTrace.log(2, m_traceComp, "getRegistryAssociationsForUser -- AS/400 exception calling " + libToUse );
             EimiSeriesUtilityClass.dumpAs400Messages(pcml.getMessageList(libToUse));
           }
        }
         } catch (Exception e) {
            throw EimiSeriesUtilityClass.makeEimException(msgid, operation, e);
         }

       // Thrown only when every entry failed; otherwise the entries that parsed are returned with
       // the exception attached to the iterator.
       if ((eimException != null) && vEntries.size() == 0)
       {
           throw eimException;
       }
      EimiSeriesIterator idIterator = new EimiSeriesIterator(vEntries);

      if (eimException != null) {
           // No association name is known here, so the message always names UNKNOWN.
           String msgtxt = EimiSeriesUtilityClass.format("msg.listError.associations", new Object[] { PARSE_unknown });
         eimException.setMessage(msgtxt + "  " + eimException.getMessage());
         idIterator.setEimException(eimException);
      }
      return idIterator;
   }

    /*************************************************************/


   static Object extractAssociation (AS400 pc, EimiSeriesDomainContext sdc, ProgramCallDocument pcml, String libName,
                             int index)
            throws PcmlException
   {
           Object listentry = null;

          Object p = null;
          String currAttr = PARSE_unknown;
          String registryName = PARSE_unknown;
          String registryUserName = PARSE_unknown;
          String registryIdentifier = PARSE_unknown;
          String assocFilterValue = PARSE_unknown;
          String srcRegistryName = PARSE_unknown;

      int assocType = -1;
      int dmnPlcyStat = 0;
      int srcMappingLookupStat = 0;
      int tgtMappingLookupStat = 0;
      int tgtRegPlcyStat = 0;

      int[] ei = { index, 0 };

          try {

            /*get association type to decide if it is a policy or id association*/
            currAttr = PARSE_associationType;
            assocType = pcml.getIntValue(libName + LSTASSOC_associationType, ei);

                currAttr = PARSE_targetRegistry;
                p = pcml.getValue(libName + LSTASSOC_tgtRegistryName, ei);
                registryName = (String) p;
                currAttr = PARSE_registryUserName;
                p = pcml.getValue(libName + LSTASSOC_registryUserName, ei);
                registryUserName = (String) p;
                currAttr = PARSE_identifier;
                p = pcml.getValue(libName + LSTASSOC_identifier, ei);
               registryIdentifier = (String) p;
                currAttr = PARSE_sourceRegistry;
                p = pcml.getValue(libName + LSTASSOC_srcRegistryName, ei);
               srcRegistryName = (String) p;
                currAttr = PARSE_filterValue;
                p = pcml.getValue(libName + LSTASSOC_filterValue, ei);
               assocFilterValue = (String) p;

                currAttr = PARSE_dmnPlcyAssocStatus;
                dmnPlcyStat = pcml.getIntValue(libName + LSTASSOC_dmnPlcyAssocStatus, ei);

            currAttr = PARSE_srcMappingLookupStatus;
            srcMappingLookupStat = pcml.getIntValue(libName + LSTASSOC_srcMappingLookupStatus, ei);

            currAttr = PARSE_tgtMappingLookupStatus;
            tgtMappingLookupStat = pcml.getIntValue(libName + LSTASSOC_tgtMappingLookupStatus, ei);

            currAttr = PARSE_tgtPlcyAssocStatus;
            tgtRegPlcyStat = pcml.getIntValue(libName + LSTASSOC_tgtPlcyAssocStatus, ei);

         // Every field is read for every entry whatever its type, so a bad field fails the entry
         // even when its type does not use that field. Types 5 to 8 become policy associations,
         // and all others become identifier associations.
         switch (assocType) {
         case 5: // fall thru
         case 6: // fall thru
         case 7: // fall thru
            case 8: {                    // policy associations

                EimiSeriesPolicyAssociation rc = new EimiSeriesPolicyAssociation(pc, sdc);

                rc.setType(assocType);

            rc.setTargetRegistryName(registryName);

                rc.setTargetUserName(registryUserName);

            rc.setSourceRegistryName(srcRegistryName);

            // Type 6 gets a certificate filter from getNewPolicyFilter(1); the other policy types
            // get getNewPolicyFilter(-1).
            if (assocType == 6) {       // certificate policy association
            EimiSeriesCertificatePolicyFilter certFilter = (EimiSeriesCertificatePolicyFilter) sdc.getNewPolicyFilter(1);

            certFilter.setSourceRegistryName(srcRegistryName);
            // An IllegalUserDataException from the filter value is swallowed, so the certificate
            // filter is attached without that value.
            try { certFilter.setFilterValue(assocFilterValue); } catch (IllegalUserDataException e) { }
            rc.setPolicyFilter(certFilter);
          }
            else
            {
             EimiSeriesPolicyFilter filter = (EimiSeriesPolicyFilter) sdc.getNewPolicyFilter(-1);

            filter.setSourceRegistryName(srcRegistryName);
            filter.setFilterValue(assocFilterValue);
            rc.setPolicyFilter(filter);
            }

            /*set the domain policy association status*/
            rc.setDomainPolicyAssociationStatus(dmnPlcyStat);

            /*set the source mapping lookup status*/
            rc.setSourceMappingLookupStatus(srcMappingLookupStat);

              /*set the target mapping lookup status*/
            rc.setTargetMappingLookupStatus(tgtMappingLookupStat);

              /*set the target registry policy association status*/
              rc.setTargetRegistryPolicyAssociationStatus(tgtRegPlcyStat);

            listentry = rc;
                break;
            }

            default: {        // eimIdAssociation
                EimiSeriesIdAssociation idassoc = new EimiSeriesIdAssociation(pc, sdc);
            idassoc.setIdentifierInfo(new EimIdentifierInfo(0, registryIdentifier));
            idassoc.setRegistryName(registryName);
            idassoc.setRegistryUserName(registryUserName);
            idassoc.setType(assocType);

            listentry = idassoc;
            break;
         }
         }

          } catch (Throwable e) {
                if (EimTrace.isEnabled(2)) {
                EimTrace.log(2, m_traceComp, "extractRegistryAssociation - exception parsing attribute " + currAttr);
                  EimTrace.log(2, m_nullComp, "     associationType = " + assocType);
                EimTrace.log(2, m_nullComp, "     source registry Name = " + srcRegistryName);
                EimTrace.log(2, m_nullComp, "     target registry Name = " + registryName);
                EimTrace.log(2, m_nullComp, "     registryUserName = " + registryUserName);
                EimTrace.log(2, m_nullComp, "     filterValue = " + assocFilterValue);
                EimTrace.log(2, m_nullComp, "     dmnPlcyStat = " + dmnPlcyStat);
                EimTrace.log(2, m_nullComp, "     srcMappingLookupStat = " + srcMappingLookupStat);
                EimTrace.log(2, m_nullComp, "     tgtMappingLookupStat = " + tgtMappingLookupStat);
                EimTrace.log(2, m_nullComp, "     tgtRegPlcyStat = " + tgtRegPlcyStat);
                }
                throw e;
          }

            return listentry;
    }



    @Override
    public boolean equals(Object obj) {
       boolean rc = false;
       EimRegistry otherReg = null;

       if (obj instanceof EimRegistry) {
          otherReg = (EimRegistry)obj;
       }
       else return false;

       // Equal means same name ignoring case, equal type and same kind. The other side can be any
       // EimRegistry implementation.
       if (registryName.equalsIgnoreCase(otherReg.getName()) &&
            registryType.equals(otherReg.getType()) &&
            kind == otherReg.getKind()) {
          rc = true;
       }
       return rc;
    }

    public int compareTo(Object obj) {
        // Anything that is not an EimRegistry, including null, throws ClassCastException.
        if (!(obj instanceof EimRegistry)) {
           throw new ClassCastException();
        }

        //if they are the same, just return zero
        if (obj.equals(this)) {
           return 0;
        }
        else {
           return registryName.toUpperCase().compareTo(((EimRegistry)obj).getName().toUpperCase());
        }
    }

    private static String getCopyright() {
        return "(C)Copyright Example Ltd. 2001, 2005";
    }

}
