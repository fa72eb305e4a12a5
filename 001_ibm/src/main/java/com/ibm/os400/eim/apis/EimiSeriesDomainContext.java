package com.ibm.os400.eim.apis;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.data.PcmlException;
import com.ibm.as400.data.ProgramCallDocument;
import com.ibm.eim.apis.EimAccessGroup;
import com.ibm.eim.apis.EimBadStateException;
import com.ibm.eim.apis.EimDomain;
import com.ibm.eim.apis.EimDomainContext;
import com.ibm.eim.apis.EimException;
import com.ibm.eim.apis.EimIdAssociation;
import com.ibm.eim.apis.EimIdentifier;
import com.ibm.eim.apis.EimIterator;
import com.ibm.eim.apis.EimNotConfiguredException;
import com.ibm.eim.apis.EimObjectNotFoundException;
import com.ibm.eim.apis.EimPolicyAssociation;
import com.ibm.eim.apis.EimPolicyFilter;
import com.ibm.eim.apis.EimRegistry;
import com.ibm.eim.apis.EimRegistryAlias;
import com.ibm.eim.apis.EimRegistryGroupMember;
import com.ibm.eim.apis.EimRegistryUser;
import com.ibm.eim.apis.EimTrace;
import com.ibm.eim.apis.EimUserIdentity;

import java.io.CharConversionException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
* This class represents an EIM domain context.
**/

public 
class 
EimiSeriesDomainContext 
extends 
EimiSeriesConnectionInfo
implements 
EimDomainContext
{
  // Retrieve the copyright string
  private static String getCopyright(){ return "(C)Copyright IBM Corp. 2001, 2005"; }
  
  /**
   * The EIM handle set by ConnectToEim is sent with every program call built here and is freed by
   * close().
   */
  private static final String m_traceComp = "EimiSeriesDomainContext";
  /**
   * Used as the trace component for continuation lines, and also as the value a URL is compared
   * against in getCurrentDomain.
   */
  private static final String m_nullComp  = "";

  private AS400 as400 = null;
  /**
   * Cached domain, filled by getCurrentDomain or setCurrentDomain and never cleared by this class.
   */
  private EimiSeriesDomain m_dmn = null;
  // Attribute labels used when tracing parse errors
  private static final String PARSE_registryName       = "registry name";
  private static final String PARSE_registryUserName   = "registry user name";
  private static final String PARSE_registryType       = "registry type";
  private static final String PARSE_associationType    = "associationType";

  //
  // Constructor
  //
  public
    EimiSeriesDomainContext (AS400 system)
  {
    super ();
    as400 = system;
  }


  // 
  // public close() - close this domain context
  // 
  public void 
    close ()
  {
    // Does nothing without a handle. The finally clears the handle even when freeing fails, so
    // close can be repeated and ConnectToEim can get a new handle. Free failures are only traced,
    // never thrown.
    if (currentHandle != null) {
      try {
        // Free the current EIM handle
        EimiSeriesUtilityClass.freeHandle (this, as400);
      } 
      catch (Throwable e) {
        String methodName = "close()";
        EimTrace.log (4, m_traceComp, methodName + " -- exception", e);
      }
      finally {
        // Forget the current EIM handle
        currentHandle = null; 
      }
    } 
    return;
  }







  // Variable names used in PCML documents
  private static final String PARSE_unknown            = null;
  private static final String GET_ASSOC_ID_associationType             = "qsyeimustb.associationType";
  private static final String GET_ASSOC_ID_registryName_text           = "qsyeimustb.registryName.text";
  private static final String GET_ASSOC_ID_registryName_len            = "qsyeimustb.registryName.len";
  private static final String GET_ASSOC_ID_registryUserName_text       = "qsyeimustb.registryUserName.text";
  private static final String GET_ASSOC_ID_registryUserName_len        = "qsyeimustb.registryUserName.len";
  //
  private static final String ACCESS_accessType                        = "qsyeimustb.accessType";
  private static final String ACCESS_accessUser_userType               = "qsyeimustb.accessUser.userType";
  private static final String ACCESS_accessUser_lengthOfDN             = "qsyeimustb.accessUser.lengthOfDN";
  private static final String ACCESS_accessUser_offsetToDN             = "qsyeimustb.accessUser.offsetToDN";
  private static final String ACCESS_accessUser_dn                     = "qsyeimustb.accessUser.dn";
  private static final String ACCESS_accessUser_lengthOfKerbPrincipal  = "qsyeimustb.accessUser.lengthOfKerbPrincipal";
  private static final String ACCESS_accessUser_offsetToKerbPrincipal  = "qsyeimustb.accessUser.offsetToKerbPrincipal";
  private static final String ACCESS_accessUser_kerbPrincipal          = "qsyeimustb.accessUser.kerbPrincipal";
  private static final String ACCESS_accessUser_lengthOfLocalUser      = "qsyeimustb.accessUser.lengthOfLocalUser";
  private static final String ACCESS_accessUser_offsetToLocalUser      = "qsyeimustb.accessUser.offsetToLocalUser";
  private static final String ACCESS_accessUser_localUser              = "qsyeimustb.accessUser.localUser";
  private static final String ACCESS_registryName_len                  = "qsyeimustb.registryName.len";
  private static final String ACCESS_registryName_text                 = "qsyeimustb.registryName.text";
  //
  



  //---------------
  //  private methods
  //---------------
  private
  EimiSeriesIdAssociation
    extractAssociation(ProgramCallDocument pcml, String pcmlDocName, int recordNumber)
    throws PcmlException
  {
    // variables used in tracing
    String exceptionField = PARSE_unknown;
    String exceptionRegistryName = PARSE_unknown;
    String exceptionRegistryUserName = PARSE_unknown;
    String exceptionRegistryType = PARSE_unknown;
    int exceptionAssociationType = -1;
    boolean exception = true;
    //
    EimiSeriesIdAssociation association = new EimiSeriesIdAssociation(as400, this);

    // The first subscript selects the record within the list returned by the latest call, and the
    // second stays 0.
    int[] index = new int[] { recordNumber, 0 };

    // Each field label is recorded before its getValue, so if one throws, the finally block can
    // report which field failed and what was already read. Fields not yet read stay null, or -1
    // for the type.
    try {
      //-----   registryName
      exceptionField = PARSE_registryName;
      exceptionRegistryName = (String) pcml.getValue (pcmlDocName + ".associationList.registryName", index);
      association.setRegistryName (exceptionRegistryName);
      //-----   registryUserName
      exceptionField = PARSE_registryUserName;
      exceptionRegistryUserName = (String) pcml.getValue (pcmlDocName + ".associationList.registryUserName", index);
      association.setRegistryUserName (exceptionRegistryUserName);
      //-----   registryType
      exceptionField = PARSE_registryType;
      exceptionRegistryType = (String) pcml.getValue (pcmlDocName + ".associationList.registryType", index);
      association.setRegistryType (exceptionRegistryType);
      //-----   associationType
      exceptionField = PARSE_associationType;
      exceptionAssociationType = pcml.getIntValue (pcmlDocName + ".associationList.associationType", index);
      association.setType (exceptionAssociationType);
      //
      exception = false;
    }
    finally {
      // Traces only on failure and only at level 2. There is no catch, so the PcmlException still
      // reaches the caller, which decides whether to skip the record.
      if (exception & EimTrace.isEnabled (2)) {
        EimTrace.log (2, m_traceComp, 
            "extractAssociation - exception parsing attribute " + exceptionField);
        //
        EimTrace.log (2, m_nullComp, "registryName = " + exceptionRegistryName);
        EimTrace.log (2, m_nullComp, "registryUserName = " + exceptionRegistryUserName);
        EimTrace.log (2, m_nullComp, "registryType = " + exceptionRegistryType);
        EimTrace.log (2, m_nullComp, "associationType = " + exceptionAssociationType);
      }
    }
    return association;
  }













  //-----
  // public List* functions - list multiple items
  //-----


  //--------------------------------------
  // getIdentifiersByName()
  //--------------------------------------
  public EimIterator  
    getIdentifiersByName (String identifierValue)    
    throws EimException
  {
    // Only fills the eimListIdentifiers inbound parameters. The program call and any paging happen
    // in listIdentifiers.
    String pcmlDocName   = "qsyeimustb";
    String traceComp     = m_traceComp;
    String compForLog    = null;
    String apiForLog     = "eimListIdentifiers";
    //
    EimTrace.log (1, m_traceComp, "getIdentifiersByName() -- " + identifierValue);
    //
    ProgramCallDocument pcml = null;
    try {
      EimiSeriesText eimText = new EimiSeriesText(as400);
      // Set up interface to EIM API.
      pcml = new ProgramCallDocument (as400, "com.ibm.os400.eim.apis.eimListIdentifiers");
      //
      //-----     INBOUND parameters for list call
      //
      // API/SPI flag
      pcml.setIntValue ("qsyeimustb.apiSpiFlag", apiOrSpi);
      //
      // connection handle
      pcml.setValue ("qsyeimustb.eimHandle.handle", getCurrentHandle());
      //
      // maximum records to return in each buffer
      int chunkSize = 100;
      pcml.setIntValue ("qsyeimustb.recordsToReturn", chunkSize);
      //
      // IDENTIFIER information to match
      // displacement to identifier information
      int idOffset = 16;
      pcml.setIntValue ("qsyeimustb.idInfo.idDispl", idOffset);
      // length of id
      String id = identifierValue;
      int idLength = eimText.lengthOf(id);
      pcml.setIntValue ("qsyeimustb.idInfo.idLen", idLength);
      // type of query -- IDNAME
      int idType = 2;
      // Type 2 matches the non-unique name, so several identifiers may come back. The unique-name
      // (0) and UUID (1) lookups below keep only the first.
      pcml.setIntValue ("qsyeimustb.idInfo.idType", idType);
      // the identifier itself
      pcml.setValue ("qsyeimustb.idInfo.id", id);
      //
      // size of buffer for returned information
      int listSize = 10000;
      pcml.setIntValue ("qsyeimustb.listLen", listSize);
    }
    catch (Exception ex) {
      EimTrace.log (2, traceComp, "getIdentifiersByName()" +  " -- PCML exception calling " + pcmlDocName, ex);
      throw EimiSeriesUtilityClass.makeEimException (compForLog, apiForLog, ex);
    }

    return EimiSeriesIdentifier.listIdentifiers (this,
                                                        pcml, 
                                                        apiForLog, 
                                                        compForLog);
  }


  //--------------------------------------
  // getIdentifierByUniqueName()
  //--------------------------------------
  public EimIdentifier 
    getIdentifierByUniqueName (String identifierValue)
    throws EimException
  {
    String pcmlDocName   = "qsyeimustb";
    String traceComp     = m_traceComp;
    String compForLog    = null;
    String apiForLog     = "eimListIdentifiers";
    //
    EimTrace.log (1, m_traceComp, "getIdentifierByUniqueName() -- " + identifierValue);
    //
    ProgramCallDocument pcml = null;
    try {
      EimiSeriesText eimText = new EimiSeriesText(as400);
      // Set up interface to EIM API.
      pcml = new ProgramCallDocument (as400, "com.ibm.os400.eim.apis.eimListIdentifiers");
      //
      //-----     INBOUND parameters for list call
      //
      // API/SPI flag
      pcml.setIntValue ("qsyeimustb.apiSpiFlag", apiOrSpi);
      // connection handle
      pcml.setValue ("qsyeimustb.eimHandle.handle", getCurrentHandle());
      //
      // maximum records to return in each buffer
      int chunkSize = 100; 
      pcml.setIntValue ("qsyeimustb.recordsToReturn", chunkSize);
      //
      // IDENTIFIER information to match
      // displacement to identifier information
      int idOffset = 16;   
      pcml.setIntValue ("qsyeimustb.idInfo.idDispl", idOffset);
      // length of id
      String id = identifierValue;
      int idLength = eimText.lengthOf(id);   
      pcml.setIntValue ("qsyeimustb.idInfo.idLen", idLength);
      // type of query -- UNIQUENAME
      int idType = 0;    
      pcml.setIntValue ("qsyeimustb.idInfo.idType", idType);
      // the identifier itself
      pcml.setValue ("qsyeimustb.idInfo.id", id);
      //
      // size of buffer for returned information
      int listSize = 10000;
      pcml.setIntValue ("qsyeimustb.listLen", listSize);
    }
    catch (Exception ex) {
      EimTrace.log (2, traceComp, "getIdentifierByUniqueName()" +  " -- PCML exception calling " + pcmlDocName, ex);
      throw EimiSeriesUtilityClass.makeEimException (compForLog, apiForLog, ex);
    }

    // Only the first matching identifier is returned
    EimIterator identifiers = EimiSeriesIdentifier.listIdentifiers (this,
                                                        pcml, 
                                                        apiForLog, 
                                                        compForLog);
    // An empty result becomes EimObjectNotFoundException, and extra matches are ignored.
    if (identifiers.hasNext()) {
      return (EimiSeriesIdentifier)identifiers.next();
    } 
    throw new EimObjectNotFoundException (EimiSeriesUtilityClass.getString ("msg.noIdentifier"));
  }


  //--------------------------------------
  // getIdentifierByUuid()
  //--------------------------------------
  public EimIdentifier 
    getIdentifierByUuid (String identifierValue)
    throws EimException
  {
    String pcmlDocName   = "qsyeimustb";
    String traceComp     = m_traceComp;
    String compForLog    = null;
    String apiForLog     = "eimListIdentifiers";
    //
    EimTrace.log (1, m_traceComp, "getIdentifierByUuid() -- " + identifierValue);
    //
    ProgramCallDocument pcml = null;
    try {
      EimiSeriesText eimText = new EimiSeriesText(as400);
      // Set up interface to EIM API.
      pcml = new ProgramCallDocument (as400, "com.ibm.os400.eim.apis.eimListIdentifiers");
      //
      //-----     INBOUND parameters for list call
      //
      // API/SPI flag
      pcml.setIntValue ("qsyeimustb.apiSpiFlag", apiOrSpi);
      // connection handle
      pcml.setValue ("qsyeimustb.eimHandle.handle", getCurrentHandle());
      //
      // maximum records to return in each buffer
      int chunkSize = 100;       
      pcml.setIntValue ("qsyeimustb.recordsToReturn", chunkSize);
      //
      // IDENTIFIER information to match
      // displacement to identifier information
      int idOffset = 16;   
      pcml.setIntValue ("qsyeimustb.idInfo.idDispl", idOffset);
      // length of id
      String id = identifierValue;
      int idLength = eimText.lengthOf(id);   
      pcml.setIntValue ("qsyeimustb.idInfo.idLen", idLength);
      // type of query -- UUID
      int idType = 1;    
      pcml.setIntValue ("qsyeimustb.idInfo.idType", idType);
      // the identifier itself
      pcml.setValue ("qsyeimustb.idInfo.id", id);
      //
      // size of buffer for returned information
      int listSize = 10000;
      pcml.setIntValue ("qsyeimustb.listLen", listSize);
    }
    catch (Exception ex) {
      EimTrace.log (2, traceComp, "getIdentifierByUuid()" +  " -- PCML exception calling " + pcmlDocName, ex);
      throw EimiSeriesUtilityClass.makeEimException (compForLog, apiForLog, ex);
    }

    // Only the first matching identifier is returned
    EimIterator identifiers = EimiSeriesIdentifier.listIdentifiers (this,
                                                        pcml, 
                                                        apiForLog, 
                                                        compForLog);
    // Same rule as the unique-name lookup: none found throws, extras are ignored.
    if (identifiers.hasNext()) {
      return (EimiSeriesIdentifier)identifiers.next();
    } 
    throw new EimObjectNotFoundException (EimiSeriesUtilityClass.getString ("msg.noIdentifier"));
  }



  //--------------------------------------
  // getIdentifiersForUser()
  //--------------------------------------
  public EimIterator 
    getIdentifiersForUser (EimRegistry registry,  
                           String userName,
                           int associationType) 
    throws EimException
  {
    String traceComp   = m_traceComp;
    String compForLog    = null;
    String apiForLog     = "eimGetAssociatedIdentifiers";
    //
    EimTrace.log (1, m_traceComp, "getIdentifiersForUser()");
    //
    ProgramCallDocument pcml = null;
    try {
      EimiSeriesText eimText = new EimiSeriesText(as400);
      // Set up interface to EIM API.
      pcml = new ProgramCallDocument (as400, "com.ibm.os400.eim.apis.eimGetAssociatedIdentifiers");
      //
      //-----     INBOUND parameters for list call
      //
      // API/SPI flag
      pcml.setIntValue ("qsyeimustb.apiSpiFlag", apiOrSpi);
      // connection handle
      pcml.setValue ("qsyeimustb.eimHandle.handle", getCurrentHandle());
      //
      // maximum records to return in each buffer
      int chunkSize = 100; 
      pcml.setIntValue ("qsyeimustb.recordsToReturn", chunkSize);
      //
      // association type
      EimTrace.log (1, m_nullComp, "   associationType = " + associationType);
      pcml.setIntValue ("qsyeimustb.associationType", associationType);
      //
      // registry name
      String registryName = registry.getName();
      // registry must not be null. Otherwise getName throws inside the try and the catch turns it
      // into an EimException.
      int registryNameLength = eimText.lengthOf (registryName);
      EimTrace.log (1, m_nullComp, "   registry = " + registryName);
      pcml.setIntValue ("qsyeimustb.registryName.len", registryNameLength);
      pcml.setValue ("qsyeimustb.registryName.text", registryName);
      //
      // username
      String aUserName = userName;
      int aUserNameLength = eimText.lengthOf (aUserName);
      EimTrace.log (1, m_nullComp, "   username = " + aUserName);
      // Both names are sent as text with explicit lengths from lengthOf, without an added NUL.
      pcml.setIntValue ("qsyeimustb.registryUserName.len", aUserNameLength);
      pcml.setValue ("qsyeimustb.registryUserName.text", aUserName);
      //
      // size of buffer for returned information
      int listSize = 10000;
      pcml.setIntValue ("qsyeimustb.listLen", listSize);
    }
    catch (Exception ex) {
      EimTrace.log (2, traceComp, "getIdentifiersByName()" +  " -- exception calling " + apiForLog, ex);
      throw EimiSeriesUtilityClass.makeEimException (compForLog, apiForLog, ex);
    }

    return EimiSeriesIdentifier.listIdentifiers (this,
                                                        pcml, 
                                                        apiForLog, 
                                                        compForLog);
  }



  //--------------------------------------
  // getRegistriesByName()
  //--------------------------------------
  public EimIterator  
    getRegistriesByName (String nameToMatch, 
    String typeToMatch, 
    int registryKind)
    throws EimException
  {
    return EimiSeriesRegistry.getRegistriesByName (as400, this, nameToMatch, typeToMatch, registryKind);
  }

  //--------------------------------------
  // getRegistriesByAlias()
  //--------------------------------------

  public EimIterator  
    getRegistriesByAlias (String alias, String name)   
    throws EimException
  {
    String msg = "getRegistriesByAlias not implemented";
    // Throws an unchecked UnsupportedOperationException, not an EimException.
    // queryUserInAccessGroup and getUsersInAccessGroup behave the same way.
    throw new java.lang.UnsupportedOperationException (msg);
  }


  //
  public EimIterator 
    getTargetFromSource (EimRegistry srcReg,
    String sourceName, 
    EimRegistry targetRegistry,
    String targetRegistryUserIdentity) 
    throws EimException
  {
    return EimiSeriesMapping.getTargetFromSource (as400, this, srcReg, 
                                                  sourceName, 
                                                  targetRegistry, 
                                                  targetRegistryUserIdentity);
  }


  public EimIterator 
    getTargetFromIdentifier (EimIdentifier identifier, 
                             EimRegistry targetRegistry,
                             String targetRegistryUserIdentity) 
    throws EimException
  {
    // Both arguments must come from this implementation, or the casts throw ClassCastException.
    return EimiSeriesIdentifier.getTargetFromIdentifier (as400, this, 
                                                         (EimiSeriesIdentifier) identifier, 
                                                         (EimiSeriesRegistry) targetRegistry, 
                                                         targetRegistryUserIdentity);
  }


  public EimIterator 
    getAssociationsForIdentifier (EimIdentifier identifierToMatch)
    throws EimException
  {
    // Only this implementation's identifiers are accepted. Another EimIdentifier type throws
    // ClassCastException here, outside the try, so it is not wrapped.
    EimiSeriesIdentifier identifier = (EimiSeriesIdentifier) identifierToMatch;

    String compForLog  = null;
    String pcmlDocName   = "qsyeimustb";
    String apiForLog     = "eimListAssociations";

    ProgramCallDocument pcml = null;
    try {
      EimTrace.log (1, m_traceComp, "getAssociationsForIdentifier() -- " + identifierToMatch.getUniqueName());
      pcml = new ProgramCallDocument (as400, "com.ibm.os400.eim.apis.eimListAssociations");
      //
      //-----     Inbound parameters
      EimiSeriesText eimText = new EimiSeriesText(as400);
      // connection handle
      pcml.setValue ("qsyeimustb.eimHandle.handle", getCurrentHandle());
      // api or spi
      pcml.setIntValue ("qsyeimustb.apiSpiFlag", apiOrSpi);

      //-----------------------------------------------------------------
      // Identifier
      //-----------------------------------------------------------------

      // id type  -- value for unique id by name
      int idType = 0;
      pcml.setIntValue ("qsyeimustb.EimIdentifierInfo.idType", idType);

      // id     
      String id = identifier.getUniqueName() + (char)0x00;
      // The unique name is sent NUL-terminated, and its length is the converted text with NUL plus
      // one, the same rule as the access-user strings.
      int id_len = eimText.lengthOf(id) + 1;   
      pcml.setStringValue ("qsyeimustb.EimIdentifierInfo.id", id, 0);



      // length of id
      pcml.setIntValue ("qsyeimustb.EimIdentifierInfo.lengthOfId", id_len);
        
      //-----     INBOUND parameters for list call
      // maximum records to return for this call  
      int chunkSize = 100;
      pcml.setIntValue ("qsyeimustb.recordsToReturn", chunkSize);
      // size of buffer for information returned for this call
      int listSize = 10000;
      pcml.setIntValue ("qsyeimustb.listLen", listSize);
    
      //
      //-----     Call the program
      //
      boolean success = pcml.callProgram ("qsyeimustb");
      // A failed program call is turned into an exception from its AS/400 messages. A successful
      // call can still carry an EIM error, which is checked next. Both are rewrapped by the catch
      // below.
      EimiSeriesUtilityClass.checkForAs400Message (pcml, pcmlDocName, compForLog, success);
      EimiSeriesUtilityClass.checkForEimRc (pcml, pcmlDocName, apiForLog, compForLog);

    } catch (Exception ex) {
      throw EimiSeriesUtilityClass.makeEimException (compForLog, apiForLog, ex);
    }

    //
    // Store the results
    //     Pull info out of PCML and store into the EimAssociation objects
    //     which are stored in a Vector.

    // Storage for results
    Vector resultsList = new Vector();

    // get exceptions to throw later
    EimException listException = null;

    try {
      // The first call may return only part of the list; the rest is
      // fetched with QGYGTLE.

      // variables which come out of the first (EimList...) program call
      int totalRecordsAvailable = 0;

      // records returned by the most recent program call
      int recordsReturnedThisCall = 0;
      int listHandle = 0;

      // totalRecords counts the whole list. Each call returns at most 100 records in a 10000-byte
      // buffer, so several calls may be needed.
      totalRecordsAvailable = pcml.getIntValue ("qsyeimustb.listInfo.totalRecords");
      boolean isListClosed = false;
      listHandle = pcml.getIntValue ("qsyeimustb.listInfo.handle");
      int currentRecord = 0;
      while (currentRecord < totalRecordsAvailable) {
        // After the first fetch pcmlDocName becomes "Qgygtle", so this count is read from
        // whichever call ran last.
        recordsReturnedThisCall = pcml.getIntValue (pcmlDocName + ".listInfo.recordsReturned");
        // Parse the PCML document for this particular call
        for (int i = 0; i < recordsReturnedThisCall; i++) {
          try {
            EimiSeriesIdAssociation association = extractAssociation ( pcml, pcmlDocName, i);
            association.setIdentifier (identifierToMatch);
            resultsList.addElement (association);
          } 
          catch (Exception ex) {
            // A record that fails to parse is traced and skipped. Only the first failure is kept,
            // and the rest of the list is still read.
            EimTrace.log (2, m_traceComp, "getAssociationsForIdentifier - currentRecord = " + currentRecord + " of " + totalRecordsAvailable);
            EimTrace.log (2, m_traceComp, "getAssociationsForIdentifier - Exception parsing association", ex);
            if (listException == null) {
              listException = EimiSeriesUtilityClass.makeEimException (compForLog, apiForLog, ex);
            }
          }
          currentRecord++;
        }

        if (currentRecord < totalRecordsAvailable) {
          // call QgyGTLE (get subsequent partial list)
          isListClosed = false;
          // From here on, exceptions name the paging call instead of the first list call.
          pcmlDocName = "Qgygtle"; 
          apiForLog = "eimListAssociations-QGYGTLE";
          pcml.setIntValue ("Qgygtle.listHandle", listHandle);
          pcml.setIntValue ("Qgygtle.recordsToReturn", 100);
          pcml.setIntValue ("Qgygtle.listLen", 10000);
          // currentRecord is 0-based while the API counts from 1, so after the first 100 records
          // the next call starts at 101.
          pcml.setIntValue ("Qgygtle.startingRecord", currentRecord + 1);  // AS/400 is base 1
          // Only AS/400 messages are checked for QGYGTLE; no EIM return code is read from it.
          EimiSeriesUtilityClass.checkForAs400Message (pcml, pcmlDocName, compForLog, pcml.callProgram (pcmlDocName));
          // go up the loop and parse records 
        }
      }
      // isListClosed is never set true, so the list handle is always closed here, once all records
      // are read.
      if (isListClosed == false) {
        apiForLog = "eimListAssociations-QGYCLST";
        pcml.setIntValue ("Qgyclst.listHandle", listHandle);
        // A close failure is only traced and its messages dumped. The results already gathered are
        // still returned.
        if (!pcml.callProgram ("Qgyclst")) {
          // dump the messages on the AS400 - ignore the exception
          EimTrace.log(2, m_traceComp, "getAssociationsForIdentifier -- AS/400 exception calling Qgyclst");
          EimiSeriesUtilityClass.dumpAs400Messages (pcml.getMessageList("Qgyclst"));
        }
      }
    } 
    catch (Exception ex) {
      throw EimiSeriesUtilityClass.makeEimException (compForLog, apiForLog, ex);
    }

    // did we encounter an error gathering the list ?
    if (listException != null && resultsList.size() == 0) {
      // If no record parsed, the first saved error is thrown. If some did, the partial list is
      // returned with that error attached and its message prefixed by a list-error text.
      throw listException;
    }

    // throw a list of whatever we collected
    EimiSeriesIterator iterator = new EimiSeriesIterator (resultsList);
    if (listException != null) {
      String msgText = EimiSeriesUtilityClass.format ("msg.listError.associations", 
                            new Object[] {"UNKNOWN"} );
      listException.setMessage (msgText + "  " + listException.getMessage());
      iterator.setEimException (listException);
    }
    return iterator;
  }








  //--------------------------------------
  // getRegistryAssociationsForUser()
  //--------------------------------------
  public EimIterator 
    getRegistryAssociationsForUser (int targetType, EimRegistry sourceRegistry, String sourceRegistryUserName) 
    throws EimException
  {
    return EimiSeriesRegistry.getRegistryAssociationsForUser (as400, this, targetType,
                                   sourceRegistry, sourceRegistryUserName);
  }



  //-----------
  // helper methods for Eim users class
  //-----------
  private void commonAccessUserSetup (ProgramCallDocument aPcml, EimiSeriesText eimText,
                                      String userName, int eimUserType) 
    throws PcmlException, CharConversionException, UnsupportedEncodingException
  {
    // Values used intermittently
    String terminatedUserName = null;
    // Fills the access-user block that the add, remove and list access calls share. Three string
    // slots (DN, Kerberos principal, local user) are laid out from displacement 32, each with its
    // own offset and length. Only the slot matching eimUserType (0 DN, 1 Kerberos, 2 local) gets
    // the name. The other slots get a single NUL of length 1, so any other type leaves all three
    // empty.
    String emptySlot = (char)0x00 + "";
    int emptySlotLength = 1;
    int index = 32;      // offset to add next string

    // User information
    // ---------------------------------------
    // userType
    EimTrace.log (1, m_nullComp, "   userType = " + eimUserType); 
    aPcml.setIntValue (ACCESS_accessUser_userType, eimUserType);

    // userName
    EimTrace.log (1, m_nullComp, "   userName = " + userName); 
    terminatedUserName = userName + (char)0x00;
    // The sent length is the converted length of the name plus its NUL, plus one. For example, if
    // lengthOf gives 4 for "abc" plus NUL, 5 is sent.
    int newUserNameLength = eimText.lengthOf (terminatedUserName) + 1;

    // offsetToDN
    aPcml.setIntValue (ACCESS_accessUser_offsetToDN, index);

    // DN if type is right (distinguished name)
    if (eimUserType == 0) {
      aPcml.setIntValue (ACCESS_accessUser_lengthOfDN, newUserNameLength);
      aPcml.setStringValue (ACCESS_accessUser_dn, terminatedUserName, 0);
      // With that length of 5, a DN user gets its DN at 32, the Kerberos slot at 37 and the local
      // slot at 38.
      index += newUserNameLength;
    } else {
      aPcml.setIntValue (ACCESS_accessUser_lengthOfDN, emptySlotLength);
      aPcml.setStringValue (ACCESS_accessUser_dn, emptySlot, 0);
      // An empty slot takes one byte, so the next offset moves by one. For a local user the
      // offsets come out as 32, 33 and 34.
      index++;
    }

    // offsetToKerbPrincipal
    aPcml.setIntValue (ACCESS_accessUser_offsetToKerbPrincipal, index);

    // Kerb Princ if type is right (Kerberos principal)
    if (eimUserType == 1) {
      aPcml.setIntValue (ACCESS_accessUser_lengthOfKerbPrincipal, newUserNameLength);
      aPcml.setStringValue (ACCESS_accessUser_kerbPrincipal, terminatedUserName, 0);
      index += newUserNameLength;
    } else {
      aPcml.setIntValue (ACCESS_accessUser_lengthOfKerbPrincipal, emptySlotLength);
      aPcml.setStringValue (ACCESS_accessUser_kerbPrincipal, emptySlot, 0);
      index++;
    }

    // offsetToLocalUser
    aPcml.setIntValue (ACCESS_accessUser_offsetToLocalUser, index);

    // Local user if type is right (local name)
    if (eimUserType == 2) {
      aPcml.setIntValue (ACCESS_accessUser_lengthOfLocalUser, newUserNameLength);
      aPcml.setStringValue (ACCESS_accessUser_localUser, terminatedUserName, 0);
    } else {
      aPcml.setIntValue (ACCESS_accessUser_lengthOfLocalUser, emptySlotLength);
      aPcml.setStringValue (ACCESS_accessUser_localUser, emptySlot, 0);
      index++;
    }



  }

  /**
   * Sets the access type and the registry name field. Only type 2, administrator of a specific
   * registry, sends a real name. Every other type sends a lone NUL with length 1, so the field is
   * always present.
   */
  private void addRemoveAccessGroupSetup (ProgramCallDocument pcml, EimiSeriesText eimText,
                                  EimAccessGroup accessGroup) 
    throws PcmlException, CharConversionException, UnsupportedEncodingException
  {
    // Values used intermittently
    String terminatedRegistryName = null;

    // get the Eim type
    EimTrace.log (1, m_nullComp, "   accessType = " + accessGroup.getType());
    int groupType = accessGroup.getType();
    pcml.setIntValue (ACCESS_accessType, groupType);
    //
    int registryNameLength = 1;
    // type 2 -- administrator for a specific registry
    if (accessGroup.getType() == 2) {
      EimTrace.log (1, m_nullComp, "   registryName = " + accessGroup.getRegistry());
      terminatedRegistryName = accessGroup.getRegistry() + (char)0x00;
      registryNameLength = eimText.lengthOf (terminatedRegistryName) + 1;
    } else {
      terminatedRegistryName = (char)0x00 + "";
    }
    pcml.setIntValue (ACCESS_registryName_len, registryNameLength);
    pcml.setStringValue (ACCESS_registryName_text, terminatedRegistryName, 0);
  }

  public void 
    addUserToAccessGroup (String eimUserName, int eimUserType, EimAccessGroup accessGroup) 
    throws EimException
  {
    String compForLog    = null;
    String pcmlDocName   = "qsyeimustb";
    String apiForLog     = "eimAddAccess";

    EimTrace.log (1, m_traceComp, "addUserToAccessGroup");
    try {
      // Construct the (pcml) call
      ProgramCallDocument eimPcml  = new ProgramCallDocument (as400, "com.ibm.os400.eim.apis.eimAddAccess");
      //
      EimiSeriesText eimText = new EimiSeriesText(as400);

      //-----     Inbound parameters
      // connection handle
      eimPcml.setValue ("qsyeimustb.eimHandle.handle", getCurrentHandle());
      // User block first, then group block; both write into the same document before the single
      // call.
      commonAccessUserSetup (eimPcml,eimText,eimUserName,eimUserType);
      addRemoveAccessGroupSetup (eimPcml,eimText,accessGroup);
      //
      // Call the program
      //
      boolean success = eimPcml.callProgram ("qsyeimustb");
      //
      // Process messages
      //
      if (!success) {
        // callProgram returning false means the call itself failed. Its messages are dumped and
        // become the exception. The EIM return code is checked only after a completed call.
        AS400Message msgs[] = eimPcml.getMessageList (pcmlDocName);
        EimiSeriesUtilityClass.dumpAs400Messages (msgs);
        throw EimiSeriesUtilityClass.makeEimException (compForLog, msgs);
      }
      QsyeimustbRc rc = new QsyeimustbRc (eimPcml, pcmlDocName);
      if (rc.isError()) {
        rc.log (2);
        throw EimiSeriesUtilityClass.makeEimException (compForLog, apiForLog, rc);
      }
    } catch (java.lang.Exception ex) {
      // Exceptions thrown inside the try, including the ones built just above, pass through
      // makeEimException again.
      throw EimiSeriesUtilityClass.makeEimException (compForLog, apiForLog, ex);
    }
    return;
  }



  public void 
    removeUserFromAccessGroup (String eimUserName, int eimUserType, EimAccessGroup accessGroup) 
    throws EimException
  {
    String compForLog    = null;
    String pcmlDocName   = "qsyeimustb";
    String apiForLog     = "eimRemoveAccess";

    EimTrace.log (1, m_traceComp, "removeUserFromAccessGroup");
    try {
      // Construct the (pcml) call
      ProgramCallDocument eimPcml  = new ProgramCallDocument (as400, "com.ibm.os400.eim.apis.eimRemoveAccess");
      //
      EimiSeriesText eimText = new EimiSeriesText(as400);

      //-----     Inbound parameters
      // connection handle
      eimPcml.setValue ("qsyeimustb.eimHandle.handle", getCurrentHandle());
      // Same parameter layout and error handling as addUserToAccessGroup; only the program called
      // differs.
      commonAccessUserSetup (eimPcml,eimText,eimUserName,eimUserType);
      addRemoveAccessGroupSetup (eimPcml,eimText,accessGroup);
      //
      // Call the program
      //
      boolean success = eimPcml.callProgram ("qsyeimustb");
      //
      // Process messages
      //
      if (!success) {
        AS400Message msgs[] = eimPcml.getMessageList (pcmlDocName);
        EimiSeriesUtilityClass.dumpAs400Messages (msgs);
        throw EimiSeriesUtilityClass.makeEimException (compForLog, msgs);
      }
      QsyeimustbRc rc = new QsyeimustbRc (eimPcml, pcmlDocName);
      if (rc.isError()) {
        rc.log (2);
        throw EimiSeriesUtilityClass.makeEimException (compForLog, apiForLog, rc);
      }
    } catch (java.lang.Exception ex) {
      throw EimiSeriesUtilityClass.makeEimException (compForLog, apiForLog, ex);
    }
    return;
  }





  //--------------------------------------
  // queryUserInAccessGroup()
  //--------------------------------------
  public boolean  
    queryUserInAccessGroup (java.lang.String eimUserName,
                            int eimUserType, 
                            EimAccessGroup accessGroup) 
    throws EimException
  {
    String msg = "queryUserInAccessGroup not implemented";
    throw new java.lang.UnsupportedOperationException (msg);
  }


  //--------------------------------------
  // getUsersInAccessGroup()
  //--------------------------------------
  public EimIterator 
    getUsersInAccessGroup (EimAccessGroup accessGroup) 
    throws EimException
  {
    String msg = "getUsersInAccessGroup not implemented";
    throw new java.lang.UnsupportedOperationException (msg);
  }


  public EimIterator 
    getAccessGroupsForUser (String eimUserName, int eimUserType) 
    throws EimException
  {
    // membership flags - these represent the value returned in 
    // a specific field in the returned PCML document which tells us what
    // type of admin the user is a member of
    int EIM_QSYPICCLSTWRK_YES = 0x01;
    int EIM_QSYPICCLSTWRK_NO  = 0x00;  // for completeness

    String compForLog    = null;
    String pcmlDocName   = "qsyeimustb";
    boolean isListClosed = true;
    String apiForLog     = "eimListUserAccess";

    // get the AS400's VRM version, and save for later to see if it's > or = V5R4
    int os400Version = 0x00050200;      // V5R2M0
    // getVRM packs version, release and modification into one int, so 0x00050400 is V5R4M0 and
    // plain integer comparison orders releases.
    int currentVRM;
    try {
      currentVRM = as400.getVRM();
    } catch (java.lang.Exception ex) {
      // If the release can't be read, V5R3 is assumed, which is below V5R4, so credential lookup
      // is then never reported.
      currentVRM = 0x00050300;    // V5R3M0 when the version can't be retrieved
    }

    EimTrace.log (1, m_traceComp, "getAccessGroupsForUser");
    ProgramCallDocument pcml = null;
    try {
      EimiSeriesText eimText = new EimiSeriesText(as400);
      // Construct the (pcml) call
      pcml  = new ProgramCallDocument (as400, "com.ibm.os400.eim.apis.eimListUserAccess");
      //
      //-----     Inbound parameters
      // connection handle
      pcml.setValue ("qsyeimustb.eimHandle.handle", getCurrentHandle());
      commonAccessUserSetup (pcml,eimText,eimUserName,eimUserType);

      //-----     INBOUND parameters for list call
      // maximum records to return for this call
      int chunkSize = 100;
      pcml.setIntValue ("qsyeimustb.recordsToReturn", chunkSize);
      // size of buffer for information returned for this call
      int listSize = 10000;
      pcml.setIntValue ("qsyeimustb.listLen", listSize);
      //
      // Call the program
      //
      boolean success = pcml.callProgram ("qsyeimustb");
      //
      // Process messages
      //
      if (!success) {
        AS400Message msgs[] = pcml.getMessageList (pcmlDocName);
        EimiSeriesUtilityClass.dumpAs400Messages (msgs);
        throw EimiSeriesUtilityClass.makeEimException (compForLog, msgs);
      }
      QsyeimustbRc rc = new QsyeimustbRc (pcml, pcmlDocName);
      if (rc.isError()) {
        rc.log (2);
        throw EimiSeriesUtilityClass.makeEimException (compForLog, apiForLog, rc);
      }
    } catch (java.lang.Exception ex) {
      throw EimiSeriesUtilityClass.makeEimException (compForLog, apiForLog, ex);
    }
    //
    // Store the results
    //
    //     Pull info out of PCML and store into the EimAccessGroup objects
    //     which are stored in a Vector
    // Storage for results 
    Vector resultsList = new Vector();
    //
    // get exceptions to throw later
    EimException listException = null;
    try {
      // The user's access is expected in a single record, so
      // totalRecordsAvailable and recordsReturned should both be 1 (or 0).
      // The code checks for this condition.

      // get some values out of the calls which we'll need
      int totalRecordsAvailable = 0;
      int recordsReturnedThisCall = 0;  // this call only...
      // Set false at once, so the list handle is always closed below, even when no record came
      // back.
      isListClosed = false;

      // Parse the returned PCML document
      int[] indeces = new int[] { 0, 0 };
      totalRecordsAvailable = pcml.getIntValue ("qsyeimustb.listInfo.totalRecords");
      recordsReturnedThisCall = pcml.getIntValue (pcmlDocName + ".listInfo.recordsReturned");
      int listHandle = pcml.getIntValue ( "qsyeimustb.listInfo.handle");

      // Take results from the call and make EimAccessGroup objects from them
      //
      if ((recordsReturnedThisCall < totalRecordsAvailable) || (totalRecordsAvailable > 1)) {
        // More than one record, or fewer returned than available, is only traced. Any record past
        // the first is never read.
        EimTrace.log (4, m_traceComp, "getAccessGroupsForUser - didn't get expected number of records (0 or 1)");
        EimTrace.log (4, m_nullComp, "   totalRecords (available) = " + totalRecordsAvailable);
        EimTrace.log (4, m_nullComp, "   chunkSize (returned) = " +  recordsReturnedThisCall);
      }
      //
      if (recordsReturnedThisCall == 1) {
        // Setup index to point to into pcml 
        indeces[0] = 0;  // 1st record - Java index
        indeces[1] = 0;  // 1st registry - Java index
        // With one record, each yes flag becomes a group: 0 EIM administrator, 1 registries
        // administrator, 3 identifiers administrator, 4 mapping lookup, 5 credential lookup.
        // Groups for specific registries are built from their names below.
        if (pcml.getIntValue ( "qsyeimustb.userAccessList.eimAdmin", indeces) 
              == EIM_QSYPICCLSTWRK_YES) {
          // EIM administrator
          resultsList.addElement (new EimiSeriesAccessGroup (0));
        }

        if (pcml.getIntValue ( "qsyeimustb.userAccessList.eimRegAdmin", indeces)
            == EIM_QSYPICCLSTWRK_YES) {
          // registries administrator
          resultsList.addElement (new EimiSeriesAccessGroup (1));
        }

        if (pcml.getIntValue ( "qsyeimustb.userAccessList.eimIdenAdmin", indeces)
            == EIM_QSYPICCLSTWRK_YES) {
          // identifiers administrator
          resultsList.addElement (new EimiSeriesAccessGroup (3));
        }

        if (pcml.getIntValue ( "qsyeimustb.userAccessList.eimMappingLookup", indeces)
            == EIM_QSYPICCLSTWRK_YES) {
          // mapping lookup
          resultsList.addElement (new EimiSeriesAccessGroup (4));
        }

        // credential lookup is only reported from V5R4 on
        if (currentVRM >= 0x00050400) {
          if (pcml.getIntValue ( "qsyeimustb.userAccessList.eimCredentialLookup", indeces)
              == EIM_QSYPICCLSTWRK_YES) {
            resultsList.addElement (new EimiSeriesAccessGroup (5));
          }
        }

        // parse the list of specific registries the user is administrator for
        int numRegsInList = pcml.getIntValue ("qsyeimustb.userAccessList.registriesST.listNum", indeces);
        String registryName = null;
        for (int i = 0; i < numRegsInList; i++) {
          try {
            // indeces[0] stays 0 for the single record, and indeces[1] selects the registry entry
            // within it.
            indeces[1] = i;
            registryName = (String) pcml.getValue ("qsyeimustb.userAccessList.registries.name", indeces);
            resultsList.addElement (new EimiSeriesAccessGroup (registryName));
          } catch (Exception ex) {
            // A registry name that can't be read is skipped. The first such error is kept for the
            // caller.
            EimTrace.log (2, m_traceComp, "getAccessGroupsForUser - exception adding specific registry admin group", ex);
            EimTrace.log (2, m_traceComp, "getAccessGroupsForUser - registry = " + i + " of " + numRegsInList);
            // save the exception to throw when we're finished fetching
            if (listException == null) {
              listException = EimiSeriesUtilityClass.makeEimException (compForLog, apiForLog, ex);
            }
          }
        }
      } // end (recordsReturnedThisCall == 1)
      // close the list
      if (!isListClosed) {
        apiForLog = "eimListUserAccess-QGYCLST";
        pcml.setIntValue ("Qgyclst.listHandle", listHandle);
        // Unlike getAssociationsForIdentifier, a close failure here throws through the catch
        // below, and the collected groups are lost.
        if (!pcml.callProgram ("Qgyclst")) {
          AS400Message msgs[] = pcml.getMessageList ("Qgyclst");
          EimiSeriesUtilityClass.dumpAs400Messages (msgs);
          throw EimiSeriesUtilityClass.makeEimException (compForLog, msgs);
        }
      }
    } 
    catch (Exception ex) {
      throw EimiSeriesUtilityClass.makeEimException (compForLog, apiForLog, ex);
    }
    //
    // did we encounter an error gathering the list ?
    if (listException != null && resultsList.size() == 0) {
      throw listException;
    }
    // Return the results as an iterator, together with any
    // exception raised while collecting them.
    EimiSeriesIterator iterator = new EimiSeriesIterator (resultsList);
    if (listException != null) {
      String msgText = EimiSeriesUtilityClass.format ("msg.listError.groups", 
                            new Object[] {"\"Administrator for unknown registry\""} );
      listException.setMessage (msgText + "  " + listException.getMessage());
      // Groups read before an error are still returned, with the error attached to the iterator.
      iterator.setEimException (listException);
    }
    return iterator;
  }




  //
  // Returns an iterator of users of the source registry.
  //
  public EimIterator 
    getRegistryUsers (EimRegistry sourceRegistry, String sourceRegistryUserName) 
    throws EimException
  {
    return EimiSeriesRegistryUser.getRegistryUsers (as400, this, sourceRegistry, sourceRegistryUserName);
  }



// ---------------------------------------
//  new update methods and worker methods
// ---------------------------------------
  

  //
  // newIdentifier()
  //
  public EimIdentifier 
    getNewIdentifier() 
  {
    return new EimiSeriesIdentifier (as400, this);
  }


  //
  // newRegistry()
  //
  public EimRegistry 
    getNewRegistry() 
  {
    return new EimiSeriesRegistry (as400, this);
  }

  //
  // newRegistryAlias
  //
  public EimRegistryAlias 
    getNewRegistryAlias(java.lang.String alias, java.lang.String name) 
  {
    return new EimiSeriesRegistryAlias (alias, name);
  }



  public EimRegistryGroupMember 
    getNewRegistryGroupMember() 
  {
    return new EimiSeriesRegistryGroupMember (null, this);
  }



  //
  // newIdAssociation()
  //
  public EimIdAssociation 
    getNewIdAssociation() 
  {
    return new EimiSeriesIdAssociation (as400, this);
  }


  public EimPolicyAssociation 
    getNewPolicyAssociation() 
  {
    return new EimiSeriesPolicyAssociation (as400, this);
  }


  public EimPolicyFilter 
    getNewPolicyFilter (int type) 
  {
    EimiSeriesPolicyFilter filter = null;
    switch (type) {
      // Only type 1 gets the certificate filter. Any other value, including unknown ones, gets the
      // generic filter.
      case 1:   // certificate filter
        filter = new EimiSeriesCertificatePolicyFilter (as400, this);
        break;
      default: 
        filter = new EimiSeriesPolicyFilter (as400, this);
        break;
    }
    return filter;
  }


  public EimIterator 
    getPolicyFilters (EimRegistry registry, int filterType) 
    throws EimException
  {
    return EimiSeriesPolicyFilter.getPolicyFilters (as400, this, registry, filterType);
  }


  public EimIterator 
    getPolicyFiltersFromUserIdentity (EimUserIdentity ui, EimRegistry registry) 
    throws EimException
  {
    return EimiSeriesPolicyFilter.formatPolicyFilter (as400, this, ui, registry);
  }


  //
  // newRegistryUser()
  //
  public EimRegistryUser 
    getNewRegistryUser() 
  {
    return new EimiSeriesRegistryUser (as400, this);
  }



  //--------------------------------------
  // getDomainUrl()
  //--------------------------------------
  public String
    getDomainUrl ()
  {
    // The domain URL is the LDAP URL held in the connection info; an empty value makes
    // getCurrentDomain consult the system configuration.
    return getLdapUrl();
  }





  //--------------------------------------
  // ConnectToEim()
  //--------------------------------------
  public void
    ConnectToEim()
    throws EimException 
  {
    // Throw an exception if we have a current handle.
    // A handle should only be acquired once per connection info object,
    // and this method fetches the handle, so we can't already have a handle.
    if (currentHandle != null) {
      // A second connect on the same object is refused. close() must clear the handle first.
      String  exceptionText     = "Internal error - already connected" ;
      throw new EimBadStateException (exceptionText);
    }

    //
    // Allocate the handle
    //
    setCurrentHandle (EimiSeriesUtilityClass.getHandle (this, as400));

    //
    // Make the actual connect call, with either a connectToMaster or regular
    // connect, as indicated.
    //
    boolean connectToMaster = isConnectToMaster();
    // The handle is stored before this call, so if the connect throws, the handle stays set and a
    // retry is refused until close().
    EimiSeriesUtilityClass.ConnectToEim (this, as400, connectToMaster);
  }


  public void
    deleteCurrentDomain()
    throws EimException 
  {
    String functionIdentifier = "deleteCurrentDomain";
    // Goes through getCurrentDomain, so it may trigger the lookup. A null domain makes the delete
    // call throw NullPointerException.
    EimTrace.log (1, m_traceComp, functionIdentifier);
    // Delete the domain
     getCurrentDomain().delete();
  }


  public EimDomain
    getCurrentDomain()
    throws EimException 
  {
    // do we have a current domain?
    if (m_dmn != null) {
      // Returned as cached. Later changes to the connection info don't cause a new lookup.
      return m_dmn;
    } 

    // if we didn't declare the URL in the Controller, get it
    // from the system configuration.
    String url = getDomainUrl();

    // An empty URL means none was set on this context. The system configuration is asked instead,
    // and its URL is used only when EIM is enabled there.
    if (url.equals(m_nullComp)) {
      EimiSeriesSystemConfiguration config = new EimiSeriesSystemConfiguration(as400);
      config.retrieveConfiguration();
      if (config.isEnabled()) {
        url = config.getLdapUrl();
      }
    }
    if (url.equals(m_nullComp)) {
      // we still couldn't figure it out -- exception
      throw new EimNotConfiguredException (EimiSeriesUtilityClass.getString("msg.domainNotKnown"));
    }

    //
    // if we got this far, we have "the" URL
    //
    EimTrace.log (1, m_traceComp, "current domain URL = "+ url);
    // url is only checked and traced. The domain is the first one listed through a controller
    // context that carries this object's connection info.
    EimiSeriesControllerContext controllerContext = new EimiSeriesControllerContext(as400);
    // copy the connection info to the controller context
    copyTo (controllerContext); 
    EimIterator iter = controllerContext.getDomains();
    // Get the first item from the iterator
    if (iter != null && iter.hasNext()) {
      m_dmn = (EimiSeriesDomain) iter.next();
    }
    // Null when no domain is listed. Null is not cached, so the next call looks again.
    return m_dmn;
  }


  public void 
    setCurrentDomain (EimDomain domain)
  {
    m_dmn = (EimiSeriesDomain) domain;
  }

}
