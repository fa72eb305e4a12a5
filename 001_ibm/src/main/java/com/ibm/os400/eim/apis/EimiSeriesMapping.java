package com.ibm.os400.eim.apis;

import com.ibm.as400.access.AS400;
import com.ibm.as400.data.ProgramCallDocument;
import com.ibm.eim.apis.EimException;
import com.ibm.eim.apis.EimIdentifier;
import com.ibm.eim.apis.EimIterator;
import com.ibm.eim.apis.EimMapping;
import com.ibm.eim.apis.EimRegistry;
import com.ibm.eim.apis.EimTrace;

import java.util.Vector;

/**
 Provides an implementation of EimMapping, which represents the association of an EIM identifier and a source or target user.
 <p>
 This class contains a complete description of a mapping.
 Some methods of this class are called by other classes of this package.
 These methods are explained in their comments.
 **/
public class EimiSeriesMapping implements EimMapping
{


//----------------------------------------------------------------------
//  Data Members
//----------------------------------------------------------------------
    private        AS400                   m_as400                        = null;
    private        EimiSeriesDomainContext m_ctx                          = null;
    /**
     * A new instance has type 0 until setType is called. getTargetFromSource always sets it, with
     * 1 as the default.
     */
    private        int                     m_assocType;                          /// association type

    private        String                  m_srcRegistryName              = null;  /// source registry name
    private        String                  m_srcGroupRegistryName          = null;  /// source group registry name
    private        String                  m_srcUserName                  = null;  /// source user name
    private        String                  m_tgtRegistryName              = null;  /// target registry name
    private        String                  m_tgtGroupRegistryName          = null;  /// target group registry name
    private        String                  m_tgtUserName                  = null;  /// target user name
    private        EimiSeriesIdentifier    m_id                           = null;  /// EimIdentifier
    private        String                  m_addlInfo                     = null;  /// Additional association information

    private final static String m_traceComp = "EimiSeriesMapping";

    /**
     * The version is packed as version << 16 | release << 8 | modification, so V5R2M0 is 5*65536 +
     * 2*256 = 328192 and V5R3M0 is 328448. This matches the form compared against the value from
     * getVRM().
     */
    private final static int v5r2m0 = (5 << 16) | (2 << 8);
    private final static int v5r3m0 = (5 << 16) | (3 << 8);

    // PCML names of the API input
    private static final String MAP_PCML_sourceRegistryName_len         = "qsyeimustb.sourceRegistryName.len";
    private static final String MAP_PCML_sourceRegistryName_text        = "qsyeimustb.sourceRegistryName.text";
    private static final String MAP_PCML_sourceRegistryUserName_len     = "qsyeimustb.sourceRegistryUserName.len";
    private static final String MAP_PCML_sourceRegistryUserName_text    = "qsyeimustb.sourceRegistryUserName.text";
    private static final String MAP_PCML_targetRegistryName_len         = "qsyeimustb.targetRegistryName.len";
    private static final String MAP_PCML_targetRegistryName_text        = "qsyeimustb.targetRegistryName.text";
    private static final String MAP_PCML_additionalInfo_len             = "qsyeimustb.additionalInfo.len";
    private static final String MAP_PCML_additionalInfo_text            = "qsyeimustb.additionalInfo.text";
    private static final String MAP_PCML_apiSpiFlag                     = "qsyeimustb.apiSpiFlag";

    // PCML names of each returned target record, prefixed by the list family
    private static final String MAP_PCML_targetUserName                 = ".targetIdList.userName";
    private static final String MAP_PCML_srcGroupRegName                = ".targetIdList.srcGroupRegName";
    private static final String MAP_PCML_tgtGroupRegName                = ".targetIdList.tgtGroupRegName";
    private static final String MAP_PCML_associationType                = ".targetIdList.assocType";

    public EimiSeriesMapping( AS400 as400, EimiSeriesDomainContext ctx )
    {
        m_as400 = as400;
        m_ctx = ctx;
    } /// ctor
    
//--- public methods --------------------------------------------

    /*
     * Returns the association type.
     */
    public int getType()
    {
        return( m_assocType );
    } /// getType


    /**
     * Sets the association type.
     */
    public void setType( int assocType )
    {
        m_assocType = assocType;
    } /// setType
    

    /*
    * Sets the source user's EimIdentifier.
    */
   public void setEimIdentifier( EimiSeriesIdentifier id )
   {
       m_id = id;
   } /// setEimIdentifier

    /*
    * Returns the source user's EimIdentifier.
    */
   public EimIdentifier getEimIdentifier( )
   {
       return( m_id );
   } /// getEimIdentifier

    /**
     Sets the value for source group registry name.
     @param   srcGroupRegistryName The name of the source group registry in an association mapping.
     */
    public void setSourceGroupRegistryName( String srcGroupRegistryName )
    {
        m_srcGroupRegistryName = srcGroupRegistryName;
    } /// setSourceGroupRegistryName
    
    /**
     Sets the value for source registry name.
     @param   srcRegistryName The name of the source registry in an association mapping.

     */
    public void setSourceRegistryName( String srcRegistryName )
    {
        m_srcRegistryName = srcRegistryName;
    } /// setSourceRegistryName

    
    /**
     Returns the value for source registry name.
     @return   m_srcRegistryName The name of the source registry in an association mapping.

     */
    public String getSourceRegistryName( )
    {
        return( m_srcRegistryName );
    } /// getSourceRegistryName
    
    /**
     Returns the value for source group registry name.
     
     @return   m_srcGroupRegistryName The name of the source group registry in an association mapping.

     */
    public String getSourceGroupRegistryName( )
    {
        return( m_srcGroupRegistryName );
    } /// getSourceGroupRegistryName


    /**
     Sets the value for source registry user name.
     @param   srcUserName The name of the source user in an association mapping.

     */
    public void setSourceRegistryUserName( String srcUserName )
    {
        m_srcUserName = srcUserName;
    } /// setSourceRegistryUserName


    /**
     Returns the value for source registry user name.
     @return   m_srcUserName The name of the source user in an association mapping.

     */
    public String getSourceRegistryUserName( )
    {
        return( m_srcUserName );
    } /// getSourceRegistryUserName


    /**
     Sets the value for additional information.
     @param   addlInfo The additional information of an association mapping.

     */
    public void setAdditionalInformation( String addlInfo )
    {
        m_addlInfo = addlInfo;
    } /// setAdditionalInformation


    /**
     Returns the value for additional information.
     @return   The additional information in an association mapping.

     */
    public String getAdditionalInformation( )
    {
        return( m_addlInfo );
    } /// getAdditionalInformation

    
    /**
     Sets the value for target registry name.
     @param   tgtRegistryName   The name of the target registry in an association mapping.

     */
    public void setTargetRegistryName( String tgtRegistryName )
    {
        m_tgtRegistryName = tgtRegistryName;
    } /// setTargetRegistryName
    
    /**
     Sets the value for target group registry name.
     @param   tgtGroupRegistryName   The name of the target group registry in an association mapping.

     */
    public void setTargetGroupRegistryName( String tgtGroupRegistryName )
    {
        m_tgtGroupRegistryName = tgtGroupRegistryName;
    } /// setTargetGroupRegistryName


    /**
     Returns the value for target registry name.
     @return target registry name

     */
    public String getTargetRegistryName( )
    {
        return( m_tgtRegistryName );
    } /// getTargetRegistryName
    
    /**
     Returns the value for target group registry name.
     @return target group registry name

     */
    public String getTargetGroupRegistryName( )
    {
        return( m_tgtGroupRegistryName );
    } /// getTargetGroupRegistryName

    /**
     Sets the value for target registry user name.
     @param tgtUserName The name of the target user in an association mapping.

     */
    public void setTargetRegistryUserName( String tgtUserName )
    {
        m_tgtUserName = tgtUserName;
    } /// setTargetRegistryUserName


    /**
     Returns the value for target registry user name.
     @return target registry user name

     */
    public String getTargetRegistryUserName( )
    {
        return( m_tgtUserName );
    } /// getTargetRegistryUserName

    
//--- package methods --------------------------------------------
//
// This class is closely tied to the EimiSeriesDomainContext class. 
//

    /**
     * Returns the mappings of a source user to users of the target registry.
     */
    static EimIterator getTargetFromSource( AS400 as400,
                                            EimiSeriesDomainContext ctx,
                                            EimRegistry srcRegistry,
                                            String srcUserName,
                                            EimRegistry tgtRegistry,
                                            String addlInfo )
        throws EimException
    {
        ProgramCallDocument docPos = null;
        String errorContext = null;
        String programName = "qsyeimustb";                    /*-x program called -x*/
        String outputName = "qsyeimustb";              /*-x outputName for EIM RC -x*/
        String operation = "eimGetTargetFromSource";
        // This is the number of records asked for per call, both for the first call and for each
        // QGYGTLE batch.
        int LIST_BUF_MAX_RECORDS = 100;

        /*-x
         * Create a vector to save up the mappings retrieved
         * in the major loop.
         * Rather than throw the exception we catch, save it up and construct
         * the iterator with it, so the error is reported after the good records
         -x*/
        Vector mappings = new Vector( );           /*-x list of mapping items returned -x*/
        boolean listOpen = true;                   /*-x flag used to signify list still open -x*/
        EimException listException = null;         /*-x First exception we got on parsing a mapping -x*/

        EimTrace.log( 1,
                      m_traceComp, 
                      "eimGetTargetFromSource -- " +
                      "src registry = " + srcRegistry + ", "+
                      "src user = " + srcUserName + ", "+
                      "tgt registry = " + tgtRegistry + ", "+
                      "addl info = " + addlInfo );
        
        try
        {
            EimiSeriesText txt = new EimiSeriesText( as400 );
            // If getVRM() throws, the server is treated as V5R2. Records are then read without
            // association type or group registry names, so each mapping gets type 1 and null group
            // names.
            int serverVrm = v5r2m0;  // default to V5R2
            try
            {
                serverVrm = as400.getVRM( );
            }
            catch( Exception ignore )
            {                        // ignore
            }

            docPos = new ProgramCallDocument( as400,
                                              "com.ibm.os400.eim.apis.eimGetTargetFromSource" );

            docPos.setIntValue( MAP_PCML_apiSpiFlag, ctx.getApiOrSpi( ) );
            docPos.setIntValue( "qsyeimustb.recordsToReturn", LIST_BUF_MAX_RECORDS );
            // The list buffer holds 100 records at 100 bytes each, which is 10000 bytes. The same
            // sizing is repeated for each QGYGTLE call.
            docPos.setIntValue( "qsyeimustb.listLen", LIST_BUF_MAX_RECORDS * 100 ); // 100 bytes per record

            docPos.setValue( "qsyeimustb.eimHandle.handle", ctx.getCurrentHandle( ) );

            String srcRegName = srcRegistry.getName( ); 
            docPos.setIntValue( MAP_PCML_sourceRegistryName_len, txt.lengthOf( srcRegName ) );
            docPos.setStringValue( MAP_PCML_sourceRegistryName_text, srcRegName, 0 );

            String userName = srcUserName;
            docPos.setIntValue( MAP_PCML_sourceRegistryUserName_len, txt.lengthOf( userName ) );
            docPos.setStringValue( MAP_PCML_sourceRegistryUserName_text, userName, 0 );

            String tgtRegName = tgtRegistry.getName( );
            docPos.setIntValue( MAP_PCML_targetRegistryName_len, txt.lengthOf( tgtRegName ) );
            docPos.setStringValue( MAP_PCML_targetRegistryName_text, tgtRegName, 0 );

            // A null addlInfo is sent as empty text with its matching length. The mappings built
            // below still store the caller's value, null included.
            String addlVal = null == addlInfo ? "" : addlInfo; 
            docPos.setIntValue( MAP_PCML_additionalInfo_len, txt.lengthOf( addlVal ) );
            docPos.setStringValue( MAP_PCML_additionalInfo_text, addlVal, 0 );

            /*
             * Call the API.
             */
            boolean callStatus = docPos.callProgram( programName );
            // The system message check comes before the EIM return code check, so a failed program
            // call is reported as a call failure.
            EimiSeriesUtilityClass.checkForAs400Message( docPos, programName, errorContext, callStatus );

            EimiSeriesUtilityClass.checkForEimRc( docPos, outputName, operation, errorContext );
            
            /*-x
             * Get and use list info
             -x*/
            int totalRecords = docPos.getIntValue( "qsyeimustb.listInfo.totalRecords" );
            // The list handle from the first call is reused for every QGYGTLE batch and for the
            // final QGYCLST close.
            int listHandle = docPos.getIntValue( "qsyeimustb.listInfo.handle" );
            int recordsReturned;
            int currentRecord = 0;
            // The first batch comes back in the qsyeimustb output and later batches in the Qgygtle
            // output. Each record field name is built as listFamily + ".targetIdList...", so this
            // prefix must be switched before the next batch is read.
            String listFamily = programName;      /*-x start out with the QSY list stuff -x*/
            int defaultAssocType = 1;

            // When totalRecords is 0 the loop is skipped, no mappings are built, and the list is
            // still closed below.
            while( currentRecord < totalRecords )
            {
                recordsReturned = docPos.getIntValue( listFamily + ".listInfo.recordsReturned" );
                for( int loopCtr=0; loopCtr<recordsReturned; loopCtr++ )
                {
                    // loopCtr indexes within the current batch and restarts at 0 for each batch.
                    // currentRecord counts across all batches.
                    int[] indices = { loopCtr };
                    String targetId = null;
                    // This stays at the default of 1 unless the server is newer than V5R2M0 and
                    // returns a type.
                    int assocType = defaultAssocType;
                    String srcGroupRegName = null;
                    String tgtGroupRegName = null;
                    try
                    {
                        // Each record gets a fresh mapping that is added only after every field
                        // has been read. A record that fails part way therefore never reaches the
                        // list.
                        EimiSeriesMapping mapping = new EimiSeriesMapping( as400, ctx );
                        
                        targetId = (String) docPos.getValue( listFamily + MAP_PCML_targetUserName, indices );
                        // This test is strictly greater than V5R2M0, while the group names below
                        // need V5R3M0 or later. A V5R2M1 server (328193) therefore returns an
                        // association type but no group names.
                        if( serverVrm > v5r2m0 )
                        {
                            assocType = docPos.getIntValue( listFamily + MAP_PCML_associationType, indices );
                        }

                        
                        /*---------------------------------------------------------------------
                          GROUPING
                         
                          The group registry names are returned from V5R3 on.
                        ---------------------------------------------------------------------*/
                        
                        if( serverVrm >= v5r3m0 )
                        {
                            srcGroupRegName = (String) docPos.getValue( listFamily + MAP_PCML_srcGroupRegName, indices );
                        }
                        
                        if( serverVrm >= v5r3m0 )
                        {
                            tgtGroupRegName = (String)docPos.getValue( listFamily + MAP_PCML_tgtGroupRegName, indices );
                        }
                        //--------------------------------------------------------------------

                        mapping.setSourceRegistryName( srcRegistry.getName( ) );
                        mapping.setSourceRegistryUserName( srcUserName );
                        mapping.setTargetRegistryName( tgtRegistry.getName( ) );
                        mapping.setTargetRegistryUserName( targetId );
                        mapping.setAdditionalInformation( addlInfo );
                        
                        mapping.setSourceGroupRegistryName( srcGroupRegName );
                        mapping.setTargetGroupRegistryName( tgtGroupRegName );
                        /*-------------------------------------------------------------------------
                         * set this mapping association type
                         *------------------------------------------------------------------------*/
                        mapping.setType( assocType );

                        /**
                         * Set the source user's EimIdentifier to null.
                         * It is filled in after all the mappings are retrieved.
                         * See the updateMappings() method below.
                        */
                        mapping.setEimIdentifier( null ); // This call is unnecessary since new mapping.m_id will be null.
                        
                        mappings.addElement( mapping );
                    }
                    catch( Exception excp )
                    {
                        EimTrace.log( 2,
                                      m_traceComp, 
                                      "getTargetFromSource - " +
                                      "currentRecord = " + currentRecord + " of " + totalRecords );
                        EimTrace.log( 2,
                                      m_traceComp, 
                                      "getTargetFromSource - Exception parsing mapping",
                                      excp );
                        // Only the first per-record failure is kept. Later failures are traced and
                        // dropped, and the loop goes on with the next record.
                        if( null == listException )
                        {
                            listException = EimiSeriesUtilityClass.makeEimException( errorContext, operation, excp );
                        }
                    }
                    // This is incremented whether or not the record parsed, so a bad record still
                    // counts toward totalRecords.
                    currentRecord++;
                } /// for loopCtr

                /*-x get the next record batch if any remain -x*/

                if( currentRecord < totalRecords )      /*-x there are more records to get -x*/
                {
                    // listOpen starts true and is never cleared, so QGYCLST runs after every list
                    // that was opened without error, even when all records came in the first
                    // batch.
                    listOpen = true;            // leave the list open
                    listFamily = "Qgygtle";
                    operation = "eimGetTargetFromSource-QGYGTLE";
                    docPos.setIntValue( "Qgygtle.listHandle", listHandle );
                    docPos.setIntValue( "Qgygtle.recordsToReturn", LIST_BUF_MAX_RECORDS );
                    docPos.setIntValue( "Qgygtle.listLen", LIST_BUF_MAX_RECORDS * 100 ); // 100 bytes per record

                    // The starting record is 1-based. After a first batch of 100 records,
                    // currentRecord is 100 and the next request starts at record 101.
                    docPos.setIntValue( listFamily + ".startingRecord", currentRecord + 1 );

                    callStatus = docPos.callProgram( listFamily );
                    EimiSeriesUtilityClass.checkForAs400Message( docPos, listFamily, errorContext, callStatus );
                }  // if currentRecord < totalRecords
            }  // while currentRecord < totalRecords =========================================================

            if( listOpen )
            {
                listFamily = "Qgyclst";
                operation = "getTargetFromSource-QGYCLST";
                docPos.setIntValue( "Qgyclst.listHandle", listHandle );
                callStatus = docPos.callProgram( listFamily );
                // A failed close is only dumped to the trace. It does not throw, and the mappings
                // already gathered are still returned.
                if (!callStatus)
                {
                    EimiSeriesUtilityClass.dumpAs400Messages( docPos.getMessageList( listFamily ) );
                }
            }
        } // try
        catch( Exception excp )
        {
            // Any failure outside the per-record handler, such as the API call, the return code
            // check or a QGYGTLE call, discards every mapping gathered so far.
            throw EimiSeriesUtilityClass.makeEimException( errorContext, operation, excp );
        }
        // If every record failed, the first failure is thrown rather than returning an empty
        // iterator.
        if ((listException != null) && (mappings.size() == 0))
        {
            throw listException;
        }
        /*-x
         * Now we deal with associating each mapping with the identifier
         * it belongs to.
         */
        if (mappings.size() > 0)
        {
            updateMappings(mappings, 
                           as400, ctx,
                           srcRegistry, srcUserName,
                           tgtRegistry, addlInfo);
        }
        EimiSeriesIterator iter = new EimiSeriesIterator( mappings );
        // The iterator hands out all good mappings first and then throws this exception. Its
        // message is prefixed with the list error text for the source user.
        if (null != listException)  // If list-based error, enable iterator
        {                           // to throw the message to the caller
                                    // after the last of the good records are returned
            String excpText = EimiSeriesUtilityClass.format("msg.listError.associations",
                                                            new Object[] {srcUserName});
            listException.setMessage( excpText + "  " + listException.getMessage() );
            iter.setEimException( listException );
        }

        return( iter );
    } /// getTargetFromSource
    
    /**
     * updateMappings
     * <p>
     * Helper function to getTargetFromSource().
     * <p>
     * For the identifier association type, the source user may be one of several
     * mapped from an EimIdentifier.  we have to find out about the other identifiers that
     * are associated with other users mapped from the source user. We have to
     * get them, find mappings to the target registry and save them with
     * their identifier.
     * <p>
     * Other association types are left unchanged.
     * <p>
     * @param mappings The vector of EIM mappings.
     * @param as400 The AS400 for the connection.
     * @param ctx The EimiSeriesDomainContext for the mappings.
     * @param srcRegistry The source registry.
     * @param srcUserName The source user name.
     * @param tgtRegistry The target registry.
     * @param addlInfo The additional information.
     * 
     */
    static void updateMappings(Vector mappings,
                               AS400 as400,
                               EimiSeriesDomainContext ctx,
                               EimRegistry srcRegistry,
                               String srcUserName,
                               EimRegistry tgtRegistry,
                               String addlInfo)
    throws EimException
    {
        // Only the type of the first mapping decides the path. Mappings of any type other than 1
        // are left as they are.
        switch (((EimiSeriesMapping) mappings.elementAt(0)).getType())
        {
            case 1:  // identifier association
            {
                // first, find the matching mapping associated with the source identifier so get all identifiers for the source user.
                Vector identifiers = new Vector(0);

                // get identifiers assoc. with the user from the original source
                EimIterator iter = ctx.getIdentifiersForUser(srcRegistry, ((EimiSeriesMapping) mappings.elementAt(0)).getSourceRegistryUserName(), 2);
                if ((null != iter) && iter.hasNext())
                {
                    while (iter.hasNext())
                    {
                        identifiers.add((EimiSeriesIdentifier) iter.next());
                    }
                }

                // With exactly one identifier, every mapping already in the list is tagged with
                // it. No further lookup is done.
                if (identifiers.size() == 1)
                {
                    // only 1 identifier is associated with the source user, and that is it
                    EimiSeriesIdentifier id = (EimiSeriesIdentifier) identifiers.elementAt(0);

                    for (int loopCtr = 0; loopCtr < mappings.size(); loopCtr++)
                    {
                        ((EimiSeriesMapping) mappings.elementAt(loopCtr)).setEimIdentifier(id);
                    }
                }
                else
                {
                    // no identifier or more than 1 identifier is associated with the source user; get the target mappings for each identifier and save those
                    // mappings that match the target registry
                    mappings.removeAllElements();

                    for (int identCtr = 0; identCtr < identifiers.size(); identCtr++)
                    {
                        EimiSeriesIdentifier id = (EimiSeriesIdentifier) identifiers.elementAt(identCtr);
                        iter = ctx.getTargetFromIdentifier(id, tgtRegistry, addlInfo);

                        if ((null != iter) && iter.hasNext())
                        {
                            while (iter.hasNext())
                            {
                                EimiSeriesMapping mapping = (EimiSeriesMapping) iter.next();

                                // Only type 1 mappings into the requested target registry are
                                // kept. The registry name is compared without regard to case.
                                if ((mapping.getTargetRegistryName().equalsIgnoreCase(tgtRegistry.getName())) && (mapping.getType() == 1))
                                {
                                    mapping.setEimIdentifier(id);
                                    // The source registry and user are overwritten so that each
                                    // kept mapping reports the caller's source rather than
                                    // whatever the identifier lookup set.
                                    mapping.setSourceRegistryName(srcRegistry.getName());           // set the source registry name for this mapping
                                    mapping.setSourceRegistryUserName(srcUserName);
                                    mappings.add(mapping);
                                }
                            }
                        }
                    }
                }
                break;
            } // case identifier association
        }
    } /// updateMappings
    
    /*
     * Returns the copyright statement.
     */
    private static String getCopyright()
    {
        return( "(C)Copyright Sample Corp. 2001, 2005" );
    } /// getCopyright

    
} /// EimiSeriesMapping
