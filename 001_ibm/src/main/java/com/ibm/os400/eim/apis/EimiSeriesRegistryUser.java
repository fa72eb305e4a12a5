package com.ibm.os400.eim.apis;

import com.ibm.as400.access.AS400;
import com.ibm.as400.data.PcmlException;
import com.ibm.as400.data.ProgramCallDocument;
import com.ibm.eim.apis.EimDomainContext;
import com.ibm.eim.apis.EimException;
import com.ibm.eim.apis.EimIterator;
import com.ibm.eim.apis.EimRegistry;
import com.ibm.eim.apis.EimRegistryUser;
import com.ibm.eim.apis.EimTrace;

import java.util.NoSuchElementException;
import java.util.Vector;

/* An implementation of the EimRegistryUser interface
*/
public class EimiSeriesRegistryUser implements EimRegistryUser
{
    private static final String m_traceComp = "EimiSeriesRegistryUser";    // used for logging
   
    private static final String m_nullComp = "";                        // null value for reg comp

    private AS400 m_as400;
    private EimiSeriesDomainContext m_dmnCtx;                    // context used to access the registry user
   
    private EimRegistry m_registry = null;                      // registry that this registry user belongs to
   private String m_registryName = m_nullComp;                  // name of the Registry that this user belongs to
   private String m_registryUserName = m_nullComp;              // name for the registry user
   private String m_desc = m_nullComp;                          // reg user description

   private boolean m_bNewUser = false;                          // is this a new user?
   /**
    * Holds the additional info entries, each with its pending change type. During change() it also
    * holds the description entry at index 0.
    */
   private Vector m_vUsrAttrList = new Vector();                // contains a list of registry user entries
   /**
    * First error from parsing this user's additional info, or null. Every iterator from
    * getAdditionalInfo carries it.
    */
   private EimException m_addlInfoListExc = null;               // exception for attribute list parsing
   private ProgramCallDocument m_chgRegUserPcml = null;         // pcml object to use for change requests
   private boolean m_descChange = false;                        // does the description need to be changed?
   private boolean m_addlInfoChange = false;                    // does the addl info list need to be modified?

   /** This is a type of entity that can be associated with a data including the user name and description.
	* This is used when getting or setting the user description.
	*/
   public static final int EIM_REGUSER_DESCRIPTION       = 0;

   /** This is a type of entity that can be associated with a data. This data includes any user 
 	* information contained in the registry other that the user's name and description. 
	*/
   public static final int EIM_REGUSER_ADDITIONAL_INFO   = 1;

   /** The user attribute is not associated with a change type. */
   public static final int EIM_CHANGETYPE_NONE = -1;
   /** Change the specified user attribute value. */
   public static final int EIM_CHANGETYPE_CHG = 0;
   /** Add the specified user attribute value. */
   public static final int EIM_CHANGETYPE_ADD = 1;
   /** Remove the specified user attribute value. */
   public static final int EIM_CHANGETYPE_RMV = 2;


   // pcml constants for reg user differ from those used for the registry, so we're re-defining them here
// Elements used for eimChangeRegistryUser
    private static final String REGUSER_PCML_registryName_len               = "qsyeimustb.registryName.len";
    private static final String REGUSER_PCML_registryName_text              = "qsyeimustb.registryName.text";
    private static final String REGUSER_PCML_registryUserName_len           = "qsyeimustb.registryUserName.len"; 
    private static final String REGUSER_PCML_registryUserName_text          = "qsyeimustb.registryUserName.text";
    private static final String REGUSER_PCML_apiSpiFlag                     = "qsyeimustb.apiSpiFlag";
    
// Elements used for eimListRegistryUsers
    //element "name" and "desc" are prepended with the listResponse text for pcml doc.
    private static final String LIST_REGUSER_PCML_registryUserName          = ".registryUserList.name";
    private static final String LIST_REGUSER_PCML_registryUserDescription   = ".registryUserList.desc";
    private static final String LIST_REGUSER_PCML_addlInfoListCount         = ".registryUserList.addlInfoListST.listNum";
    private static final String LIST_REGUSER_PCML_info                      = ".registryUserList.addlInfoList.info";

// Elements used for changing registry user attributes
    private static final String CHG_REGUSER_PCML_attrName                   = "qsyeimustb.attrName";
    private static final String CHG_REGUSER_PCML_attrValue_len              = "qsyeimustb.attrValue.len";
    private static final String CHG_REGUSER_PCML_attrValue_text             = "qsyeimustb.attrValue.text";
    private static final String CHG_REGUSER_PCML_EimChangeType              = "qsyeimustb.EimChangeType";
    

//  ------------------------------------------------------------------------
//  *************************** private constants ***************************
//  ------------------------------------------------------------------------
    private static final String PARSE_unknown                               = "UNKNOWN";
    private static final String PARSE_null                                  = "null";
	private static final String PARSE_addlInfoListCount                     = "addlInfoListCount";
	private static final String PARSE_info                                  = "addlInfoList.info";
   private static final String PARSE_registryUserName                      = "registryUserName";
   private static final String PARSE_registryUserDescription               = "registryUserDescription";
//  ------------------------------------------------------------------------

	/**
	 * Creates an instance of registry user.
	 */
	public EimiSeriesRegistryUser(AS400 sys,EimiSeriesDomainContext  dmnCtx)
	{
		super();
        m_as400 = sys;
        m_dmnCtx = dmnCtx;
        // Cleared by extractRegistryUser and by change().
        m_bNewUser = true;
        
	}
    /**
	 * EimiSeriesRegistryUser constructor comment.  DO NOT USE!!!
	 */
	public EimiSeriesRegistryUser()
	{
		// Leaves m_as400 and m_dmnCtx null. getRegistryUsers uses this constructor, and
		// extractRegistryUser fills both fields in.
		super();
        m_bNewUser = true;

	}

    /**
     * Gets the name of the registry this entry belongs to.
	 * @return The name of the registry.
	 */
	public String getRegistryName()
	{
		return m_registryName;
	}
	/**
     * Sets the registry name that the user representing this entry belongs to.
     * @param registryName The registry name.
     */
    public void setRegistryName(String registryName) throws IllegalArgumentException
    {
        m_registryName = registryName;
    }
	/**
     * Sets the registry name that the user representing this entry belongs to via the
     * EimRegistry object and a registry name (for convenience).
     * @param eimRegistry The registry.
     */
    public void setRegistry(EimRegistry eimRegistry)
    {
		// eimRegistry must not be null. The name is taken from it at this point.
		m_registry = eimRegistry;
		m_registryName = eimRegistry.getName();
    }
 
    
    /**
     * Gets the name of this registry user.
     * @return The registry user.
     */
    public String getRegistryUserName()
    {
        return m_registryUserName;
    }
    /**
     * Sets the name of the registry user this entry represents.
     * @param registryUserName The registry user name.
     */
    public void setRegistryUserName(String registryUserName)
    {
        m_registryUserName = registryUserName;        
    }  
    
    /**
     * Gets the description for this registry user.
     * @return The description.
     */
    public String getDescription()
    {
        return m_desc;        
    }
    /**
     * Sets the description for this registry user.
     * @param description The description.
     */
    public void setDescription(String description)
    {
        m_desc = description;
        // Marks a change even when the value is the same, so change() sends the description
        // whenever this was called.
        m_descChange = true;
    }

   /** Are there pending changes to be made to this registry user in EIM.
    * Part of the standard implementation to execute changes via change().
    * @return true if the description or the additional info list has changed.
    */
   private boolean hasPendingChanges()
   {
      return (m_descChange | m_addlInfoChange);
   }
   private void clearPendingChanges()
   {
      m_descChange = false;
      m_addlInfoChange = false;
   }
   
    /**
     * Sets the new user flag.
     */
    public void setNewUserFlag(boolean newUser)
    {
        m_bNewUser = newUser;
    }

    /** Return true if the regUser is flagged as a new user.
     */
    public boolean isNewUser()
    {
        return m_bNewUser;
    }
    
    /**
     * This method gets the domain context for this entry.
     * @return The domain context for this entry.
     */
    public EimDomainContext getDomainContext()
    {
        return m_dmnCtx;
    }
   /** 
   * This method gets the additional information for this entry.
	* The additional information can be obtained by calling hasNext() and getNext() on the 
	* resulting EimIterator object as follows:
	* 
	*<pre>
	*<code>
	* EimIterator eIter = myRegUser.getAdditionalInfo();
	  while (eIter.hasNext())
	{
  		System.out.println(eIter.getNext());
	}
	* </code>
	*</pre>
	* Each iterated object is returned as a String object.
	* @return An object that implements the EimIterator interface through which data 
	* can be iterated.
   */
    public EimIterator getAdditionalInfo()
    {
        // copy the values of the RegistryUserAttr entries into a vector for the iterator
        Vector v = new Vector(m_vUsrAttrList.size());
        // Copies every value, including adds not yet applied and values tagged for removal,
        // because those leave the list only in change().
        for (int i = 0; i < m_vUsrAttrList.size(); i++)
           v.add(((RegistryUserAttr)(m_vUsrAttrList.elementAt(i))).getValue());

        EimiSeriesIterator eIterator = new EimiSeriesIterator(v);
        // A null exception means the list was read completely. Otherwise the caller gets the
        // partial list together with the error.
        eIterator.setEimException(m_addlInfoListExc);
        return eIterator;
    }

    /**
     * Adds a new string to the list of additional information for an entity.
     * @param info The additional information to add.
     * @exception IllegalArgumentException If the specified info already exists.
     */
    public void addAdditionalInfo(String info) throws IllegalArgumentException
    {

        // simply verify that this isn't a duplicate and add it to the RegistryUserAttr list

        RegistryUserAttr regUsrAttr = new RegistryUserAttr(EIM_REGUSER_ADDITIONAL_INFO,info,EIM_CHANGETYPE_ADD);

        // see if registry user attr is already in the list -- if so, throw an exception, otherwise add it
        if (m_vUsrAttrList.contains(regUsrAttr))
        {
            // contains() ignores the change type, so any listed entry with the same value counts
            // as a duplicate.
            throw new IllegalArgumentException();
        }
        else
        {
             m_vUsrAttrList.addElement(regUsrAttr);
             // Without this flag change() returns before sending anything.
             m_addlInfoChange = true;
        }     
    }
    /**
     * Removes a string from the list of additional information for this entity.
     * @param info The additional information to remove.
     * @exception NoSuchElementException If the specified info does not exist in the list
     * or if the list is empty.
     */
    public void removeAdditionalInfo(String info) throws NoSuchElementException
    {

        // A value that was added locally is removed right away; any other value is
        // tagged for removal, and the actual removal is done during change().
        RegistryUserAttr regUsrAttr = new RegistryUserAttr(EIM_REGUSER_ADDITIONAL_INFO,info);
        int index = m_vUsrAttrList.indexOf(regUsrAttr);
        if (index >= 0)
        {
            // the attr needs to be removed
            regUsrAttr = (RegistryUserAttr)m_vUsrAttrList.elementAt(index);
            // An add not yet sent exists only locally, so it can be dropped without a call.
            if (regUsrAttr.getChangeType() == EIM_CHANGETYPE_ADD)
                m_vUsrAttrList.remove(index); // we can simply remove the locally added data
            else
                regUsrAttr.setChangeType(EIM_CHANGETYPE_RMV); // tag the item for removal during change()
            m_addlInfoChange = true;
       }
        else
        {
            // Also thrown when the list is empty.
            throw new NoSuchElementException();
        }
    }
    /**
     * Applies any changes made to the description and the additional
     * information of this registry user to the current EIM domain.
     *  <br> System API: eimChangeRegistryUser
     * @exception EimException Thrown if there is an error updating the
     * registry user.
     */
    public void change() throws EimException
    {
       final String filename = "qsyeimustb";
       final String nl = null;
       String registryUserNameValue = null;
       String apiName = "eimChangeRegistryUser";
       String registryNameValue = null;
       int registryNameLen = 0;
       Vector attrsToRemove = new Vector();
       EimTrace.log(1,m_traceComp,"change -- name=" + m_registryUserName);

       try
        {
            // Returning here still runs the finally block, which clears the flags and the new-user
            // mark.
            if (!hasPendingChanges()) return; // no changes have been made
            int iCnt = 0;
            EimiSeriesText eimUtil = new EimiSeriesText(m_as400);

            // Built on the first change() and reused by later calls. The handle, names and flag
            // are set again every time.
            if (m_chgRegUserPcml == null)
               m_chgRegUserPcml = new ProgramCallDocument(m_as400,"com.ibm.os400.eim.apis." + apiName);

            //set the handle
            m_chgRegUserPcml.setValue(filename + ".eimHandle.handle",m_dmnCtx.getCurrentHandle());

            // set the registry name
            registryNameValue = m_registryName;
            registryNameLen = eimUtil.lengthOf(registryNameValue);
            m_chgRegUserPcml.setIntValue(REGUSER_PCML_registryName_len, registryNameLen);
            m_chgRegUserPcml.setStringValue(REGUSER_PCML_registryName_text,registryNameValue,0);

            //set the registry user name into the pcml document
            registryUserNameValue = m_registryUserName;
            int registryUserNameLen = eimUtil.lengthOf(registryUserNameValue);
            m_chgRegUserPcml.setIntValue(REGUSER_PCML_registryUserName_len,registryUserNameLen);
            m_chgRegUserPcml.setStringValue(REGUSER_PCML_registryUserName_text,registryUserNameValue,0);

            //set the API/SPI flag
            m_chgRegUserPcml.setIntValue(REGUSER_PCML_apiSpiFlag,m_dmnCtx.getApiOrSpi());


            // before entering the loop to call eimChangeRegistryUser,
            // add the description change to the list if the description has changed
            if (m_descChange)
            {
               RegistryUserAttr descEntry = new RegistryUserAttr(EIM_REGUSER_DESCRIPTION,m_desc,EIM_CHANGETYPE_CHG);
               // Inserted at index 0 so the description change is sent before any additional info
               // change. It lives in the list only for the length of this call.
               m_vUsrAttrList.add(0,descEntry);
            }

            // one call per attribute that has a pending change
            for (iCnt = 0; iCnt < m_vUsrAttrList.size(); iCnt++)
            {
               RegistryUserAttr regUserAttr = (RegistryUserAttr) m_vUsrAttrList.elementAt(iCnt);
               // Entries read from the registry or already applied carry NO_CHG (-1, the same as
               // EIM_CHANGETYPE_NONE) and send nothing.
               if (!regUserAttr.hasPendingChanges()) continue; // not pending any change types

                  int iType = regUserAttr.getAttr();
                  String sValue = regUserAttr.getValue();
                  int iChangeType = regUserAttr.getChangeType();

                  // Every field for the attribute is overwritten on each pass, so nothing from the
                  // previous attribute reaches this call.
                  m_chgRegUserPcml.setIntValue(CHG_REGUSER_PCML_attrName, iType);
                  int iLen = eimUtil.lengthOf(sValue);
                  m_chgRegUserPcml.setIntValue(CHG_REGUSER_PCML_attrValue_len, iLen);
                  m_chgRegUserPcml.setStringValue(CHG_REGUSER_PCML_attrValue_text, sValue, 0);
                  m_chgRegUserPcml.setIntValue(CHG_REGUSER_PCML_EimChangeType, iChangeType);


                  // the description entry is only temporary in the attr list
                  if (iType == EIM_REGUSER_DESCRIPTION)
                  {
                     // Marked before the program is called, so the finally block drops the
                     // temporary description entry even when this call fails.
                     attrsToRemove.add(regUserAttr); // mark it for removal from the temp attr list
                  }

                  //call the program
                  boolean pcmlRes = m_chgRegUserPcml.callProgram(filename);

                  //check for messages
                  EimiSeriesUtilityClass.checkForAs400Message(m_chgRegUserPcml, filename,nl,pcmlRes);

                  //check result codes
                  QsyeimustbRc rc = new QsyeimustbRc(m_chgRegUserPcml,filename);

                  // The first failing attribute ends the loop. Earlier entries are already reset
                  // to NONE, and later entries keep their change types.
                  if (rc.isError())
                  {
                     rc.log(2);
                     throw EimiSeriesUtilityClass.makeEimException(nl,apiName,rc);
                  }
                  else
                  {
                     // the change type was a remove, so add it to the remove list
                     if (iChangeType == EIM_CHANGETYPE_RMV)
                        attrsToRemove.add(regUserAttr); // mark it for removal from the temp attr list
                     // A successful add stays in the list with NONE, which makes it the same as an
                     // entry read from the registry.
                     regUserAttr.setChangeType(EIM_CHANGETYPE_NONE); // reset the change type to none
                  }


               
            } //end for
        } //end try

      catch (Exception e)
        {
            throw EimiSeriesUtilityClass.makeEimException(nl,
				                                  apiName,
				                                  e);
        }
      finally  // ensure that rmv'd attributes are removed
      {
         // Vector.remove(Object) drops the first equal element. addAdditionalInfo blocks duplicate
         // values and there is at most one description entry, so each removal hits the marked
         // entry.
         for (int i = 0; i < attrsToRemove.size(); i++)
         {
            m_vUsrAttrList.remove(attrsToRemove.elementAt(i));
         }
         // Runs on failure and on the early return too. Both flags are cleared and the user stops
         // being new; entries that a failure left unsent keep their change types and set the
         // additional info flag again, so the next change() sends them.
         clearPendingChanges();
         for (int i = 0; i < m_vUsrAttrList.size(); i++)
         {
            if (((RegistryUserAttr) m_vUsrAttrList.elementAt(i)).hasPendingChanges())
               m_addlInfoChange = true;
         }
         m_bNewUser = false;
      }
    }

//************************************ "private parent" methods ***********************
   /**
     *   get the list of registry users that belong to the registry name
     *  <br> System API: eimListRegistryUsers
     * @param sys The AS400 connection object to the system.
     * @param dmnCtx The EimiSeriesDomainContext representing the current context that is established with EIM.
     * @param registry The EimRegistry object containing the registry we want to list users for.
     *  Cannot be null.
     * @param regUserFilter The registry user filter.
     * @return An EimIterator object through which registry users can be iterated.
     * @exception EimException Thrown if there is an error or no valid registry users.
     */
   static EimIterator getRegistryUsers(AS400 sys, EimiSeriesDomainContext dmnCtx, EimRegistry registry, String regUserFilter)
     throws EimException
   {
      final String nl = null;
      final String filename = "qsyeimustb";
      String registryNameValue = null;
      String apiName = "eimListRegistryUsers";
      String registryName = null;
      int registryNameLen = 0;
      //hold vectors returned fromm call eimListRegistryUsers()
      Vector vReturn = new Vector();
      boolean isOpenList = true;  // does this list need to be closed during the complete or error stages
      EimException eException = null;
      EimiSeriesRegistryUser exceptionRegUser = null;
        
      // registry must not be null.
      registryName = registry.getName();
      EimTrace.log(1,m_traceComp,"getRegistryUsers -- registryName=" + registryName + ", userName=" + regUserFilter);
      try
      {
       EimiSeriesText eimUtil     = new EimiSeriesText(sys);
       //create the pcml document using the appropriate package

       ProgramCallDocument pcmlDoc = new ProgramCallDocument(sys,"com.ibm.os400.eim.apis." + apiName);
       //set the handle
       pcmlDoc.setValue(filename + ".eimHandle.handle",dmnCtx.getCurrentHandle());
       //set the recordsToReturn
       pcmlDoc.setIntValue(filename + ".recordsToReturn",
                           100);
       //set the list length
       pcmlDoc.setIntValue(filename + ".listLen",
                           10000);
       //set the API/SPI flag
       pcmlDoc.setIntValue(REGUSER_PCML_apiSpiFlag,dmnCtx.getApiOrSpi());

       boolean pcmlRes = true;

       //set the registry name
       registryNameValue = registryName;
       registryNameLen = eimUtil.lengthOf(registryNameValue);
       pcmlDoc.setIntValue(REGUSER_PCML_registryName_len, registryNameLen);
       pcmlDoc.setStringValue(REGUSER_PCML_registryName_text,registryNameValue,0);

       //set the registry user name into the pcml document
       String registryUserNameValue = regUserFilter;
       int registryUserNameLen = eimUtil.lengthOf(registryUserNameValue);
       pcmlDoc.setIntValue(REGUSER_PCML_registryUserName_len,registryUserNameLen);
       pcmlDoc.setStringValue(REGUSER_PCML_registryUserName_text,registryUserNameValue,0);

       //call the program
       pcmlRes = pcmlDoc.callProgram(filename);
       //check for messages
       EimiSeriesUtilityClass.checkForAs400Message(pcmlDoc,filename, nl,pcmlRes);
       // Throws on a failing return code before any list data is read.
       EimiSeriesUtilityClass.checkForEimRc(pcmlDoc,filename,apiName,nl);


       //List successfully opened, so get the data after walking the list contents

       //fetch the results

       //get the list info
       //  iTotal is the TOTAL number of records
       //  iRecordsReturned is the number of list records returned in the CURRENT list
       //  iHandle is the handle to use to ask for more records
       int iTotal = pcmlDoc.getIntValue(filename + ".listInfo.totalRecords");
       int iRecordsReturned = 0;
       // The handle from the first call is used both to fetch more blocks and to close the list.
       int iHandle = pcmlDoc.getIntValue(filename + ".listInfo.handle");
       int iCount;
       String basePcmlName = filename;

       // i counts records across all blocks and advances only in the inner loop. The loop ends
       // once iTotal records have been visited.
       for (int i=0;i<iTotal;)
       {

            // Read from whichever program filled the document last, as chosen by basePcmlName.
            iRecordsReturned = pcmlDoc.getIntValue(basePcmlName + ".listInfo.recordsReturned");
            for (iCount = 0; iCount < iRecordsReturned;iCount++)
            {
                EimiSeriesRegistryUser regUser = new EimiSeriesRegistryUser();
                regUser.setRegistry(registry);
                try
                   {
                      // iCount indexes the record within the current block and restarts at 0 for
                      // each block.
                      extractRegistryUser(regUser, sys, dmnCtx, pcmlDoc,basePcmlName,apiName,iCount);
                    vReturn.addElement(regUser);                    //add this registry user to the return vector
                }
                catch (Exception e)
                {
                   // A record that fails to parse is logged and skipped, and the remaining records
                   // are still read.
                   EimTrace.log(2,m_traceComp,"getRegistryUsers - currentRecord = " + i + " of " + iTotal);
                   EimTrace.log(2,m_traceComp,"getRegistryUsers - Exception parsing association",e);

                    //keep track of the first exception only.
                    if (eException == null)
                    {
                        // Only the first failure and its user are kept for the report.
                        eException = EimiSeriesUtilityClass.makeEimException(nl, apiName, e);
                        exceptionRegUser = regUser;
                    }

                }
                // Counted even when parsing failed, so the next starting record stays aligned with
                // the server's list.
                i++;                    //increment our current record index
            }

            // if there are more records, then we won't be closing this list,
            //  so we need to start the list again with a different API
            if (i < iTotal) // there are more records
            {
                isOpenList = true;
                //reuse the PCMLDocument to get more records
                apiName = "eimListRegistries-QGYGTLE"; // OS API now
                // From here on, records are read under the Qgygtle element names.
                basePcmlName = "Qgygtle";
                // set the list handle
                pcmlDoc.setIntValue(basePcmlName + ".listHandle",iHandle);
                //set the records to return
                pcmlDoc.setIntValue(basePcmlName + ".recordsToReturn",
                                    100);
                //set the list length
                pcmlDoc.setIntValue(basePcmlName + ".listLen",
                                    10000);
                // Record numbers start at 1. With iTotal 250 and blocks of 100, the second fetch
                // starts at 101 and the third at 201.
                pcmlDoc.setIntValue(basePcmlName + ".startingRecord", i+1);

                pcmlRes = pcmlDoc.callProgram(basePcmlName);
                //check for messages
                EimiSeriesUtilityClass.checkForAs400Message(pcmlDoc, basePcmlName, nl, pcmlRes);
            } // end if

        } // end for (i = 0; i < iTotal;)
        //close the list before returning
        if (isOpenList)
        {
            // A failure to close only dumps the messages and does not throw.
            String listFilename = "Qgyclst";
            apiName = "eimListRegistryUsers-QGYCLST";
            pcmlDoc.setIntValue(listFilename + ".listHandle",iHandle);
            if (!pcmlDoc.callProgram(listFilename))
            {
                //dump the messages
                EimiSeriesUtilityClass.dumpAs400Messages(pcmlDoc.getMessageList(listFilename));
            }
        }
        }
        catch (Exception e)
        {
            throw EimiSeriesUtilityClass.makeEimException(nl,apiName,e);
        }
        //we cant return a valid iterator if there was an exception
        if (eException != null)
        {
           // If every record failed, the first exception is thrown. If only some failed, it
           // travels with the iterator instead.
           if (vReturn.size() == 0) // we didn't have any valid registry users, so throw the exception
            throw eException;
        }

        EimiSeriesIterator eIterator = new EimiSeriesIterator(vReturn);    //create a new iterator and populate it with the vector
        if (eException != null)
        {
            // there was a failure of some sort but we still have some valid users, so add the exception
            //  data to the iterator
            String excMsg = EimiSeriesUtilityClass.format("msg.listError.registryUsers",new Object[] {exceptionRegUser.getRegistryUserName()});
            // The message names the first user that failed, or UNKNOWN if that user's name could
            // not be read.
            excMsg += "  " + eException.getMessage();
            eException.setMessage(excMsg);
                  eIterator.setEimException(eException);
        }
        return eIterator;
   }

   static void extractRegistryUser(EimiSeriesRegistryUser regUser, AS400 sys, EimiSeriesDomainContext dmnCtx, ProgramCallDocument pcmlDoc,String basePcmlName,String apiName,int iCount)
       throws PcmlException
   {
       String pcmlPropTxt = null;
       // The first index selects the record within the block, the second selects the additional
       // info item.
       int [] iIndexes = new int[]{iCount , 0};
       String sItemTxt = null;
       int addlInfoListCount = 0;
       // If any of the three reads throws, errored stays true. The finally block traces it, and
       // the exception still reaches the caller.
       boolean errored = true; //default to error, then clear the bit when done

       regUser.m_as400 = sys;
       regUser.m_dmnCtx = dmnCtx;
       regUser.m_addlInfoListExc = null;     // initialize the list parsing exception to null

       String userName = PARSE_unknown;     // initialize default user name, in case there is no name
       // Used only in the trace. m_desc keeps its prior value if the description read fails.
       String userDescription = PARSE_null; // initialize default user desc, in case there is no desc

       try   // extract the user information -- the number of attributes to parse is read here too
       {
           pcmlPropTxt = PARSE_registryUserName;
           // Set to UNKNOWN before the read, so if the read throws, the caller's error message
           // shows UNKNOWN rather than the empty default.
           regUser.m_registryUserName = userName;
           userName = (String)pcmlDoc.getValue(basePcmlName + LIST_REGUSER_PCML_registryUserName, iIndexes);
           regUser.m_registryUserName = userName;

           pcmlPropTxt = PARSE_registryUserDescription;
           userDescription = (String)pcmlDoc.getValue(basePcmlName + LIST_REGUSER_PCML_registryUserDescription, iIndexes);
           regUser.m_desc = userDescription;

           pcmlPropTxt = PARSE_addlInfoListCount;
           addlInfoListCount = pcmlDoc.getIntValue(basePcmlName + LIST_REGUSER_PCML_addlInfoListCount,iIndexes);

           // Reached only when name, description and count were all read.
           regUser.m_bNewUser = false;     // this user was returned from the eimList call, so it can't be "new" (to us anyway)
           errored = false;                // declare us as successful
       }
       finally
       {
           if (errored && EimTrace.isEnabled())
           {
                // log some misc information about the registry user
                EimTrace.log(4, m_traceComp,"extractRegistryUser - Exception parsing registry attribute: " + pcmlPropTxt);
                EimTrace.log(4, "","   registryUserName = " + userName);
                EimTrace.log(4, "","   registryUserDescription = " + userDescription);
           }
       }

       // extract the information from the attr list for the current registry user
       for (int attrCnt = 0; attrCnt < addlInfoListCount; attrCnt++)  // loop while there are attr to be parsed
       {
            String addlInfoItem = null;

            try
            {
                iIndexes[1] = attrCnt;  // define the current attribute for the addl info key document lookup
                pcmlPropTxt = PARSE_info;
                addlInfoItem = (String) pcmlDoc.getValue(basePcmlName + LIST_REGUSER_PCML_info, iIndexes);

                //
                //  add these items to the attributes objects
                //
                RegistryUserAttr regUserAttr = regUser.new RegistryUserAttr(EIM_REGUSER_ADDITIONAL_INFO,addlInfoItem);
                // No change type is given, because these values already exist in the registry.
                regUser.m_vUsrAttrList.addElement(regUserAttr); // add this item to the list
            }
            catch (Exception e)
            {
                EimTrace.log(4, m_traceComp, "extractRegistryUser - exception parsing reguser attribute: " + pcmlPropTxt);
                EimTrace.log(4, "", "   index = " + attrCnt + " of " + addlInfoListCount);
                EimTrace.log(4, "", "   Exception is ", e);

                // An item failure does not stop the loop and the user is still returned. The error
                // shows up through the user's getAdditionalInfo iterator.
                if (regUser.m_addlInfoListExc == null) // only set the exception once
                {
                     regUser.m_addlInfoListExc = EimiSeriesUtilityClass.makeEimException(null, apiName, e);
                     sItemTxt = EimiSeriesUtilityClass.format("msg.listError.registryUsers",new Object[] {userName});

                     regUser.m_addlInfoListExc.setMessage(sItemTxt + "  " + regUser.m_addlInfoListExc.getMessage());
                }
            }
      }
   }
   
    /**
     * One attribute value with its pending change type. Static code creates it through an
     * instance, as in regUser.new.
     */
    private class RegistryUserAttr
    {
      /**
       * Same value as EIM_CHANGETYPE_NONE, so resetting an entry to NONE ends its pending state.
       */
      private final int NO_CHG = -1; // no change for this entity
      private int m_attr = EIM_REGUSER_DESCRIPTION;
      private String m_val = "";
      private int m_chgType = NO_CHG;

      public RegistryUserAttr(int regUserAttr, String regUserValue)
      { // assume no change-type
         m_attr = regUserAttr;
         m_val = regUserValue;
         m_chgType = NO_CHG;
      }

      public RegistryUserAttr(int regUserAttr, String regUserValue,int iChangeType)
      {
         m_attr = regUserAttr;
         m_val = regUserValue;
         m_chgType = iChangeType;
      }

      public int getAttr()
      {
         return m_attr;
      }

      public String getValue()
      {
         return m_val;
      }

      public void setValue(String regUserValue)
      {
         m_val = regUserValue;
      }

      public int getChangeType()
      {
         return m_chgType;
      }

      public void setChangeType(int iChangeType)
      {
         m_chgType = iChangeType;
      }

      /** Does this entry have pending changes to be made in EIM.
       * Part of the standard implementation to execute changes via change().
       * @return true if a change type is set.
       */
      public boolean hasPendingChanges()
      {
         return (m_chgType != NO_CHG);
      }

	@Override
	public boolean equals(Object obj)
	{
		// Equality compares only the attribute type and the value and ignores the change type.
		// contains(), indexOf() and remove(Object) on the attribute list all rely on this, so a
		// probe built without a change type still finds a tagged entry.
		RegistryUserAttr tmpObj = (RegistryUserAttr)obj;
		if (m_attr == tmpObj.getAttr())
			if (m_val.equals(tmpObj.getValue()))
				return true;

		return false;
	}
   }
}
