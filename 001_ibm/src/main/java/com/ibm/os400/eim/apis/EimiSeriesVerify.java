package com.ibm.os400.eim.apis;

import com.ibm.as400.access.AS400;
import com.ibm.eim.apis.EimControllerContext;
import com.ibm.eim.apis.EimDomainContext;
import com.ibm.eim.apis.EimException;
import com.ibm.eim.apis.EimObjectNotFoundException;
import com.ibm.eim.apis.EimUrl;
import com.ibm.eim.apis.EimVerify;

/* An implementation of the EimVerify interface
 * Implementation detail: We are extending the EimiSeriesConnectionInfo
 * because it simplifies EimVerify implementation.
*/
public class EimiSeriesVerify extends EimiSeriesConnectionInfo implements EimVerify
{
	// Host system - the one used to test the EIM connection
	private AS400 as400 = null;

	/**
	 * EimiSeriesVerify constructor comment.
	 */
	public EimiSeriesVerify(AS400 sys)
	{
		super();
		// Every context created here uses this system.
		as400 = sys;
	}

	/**
	 * Returns the EimControllerContext object.
	 * @return The current EimControllerContext object.
	 * @exception EimException if an error occurred while getting the
	 * information.
	 */
	public EimControllerContext getEimControllerContext()
	  throws EimException
	{
		EimiSeriesControllerContext ctlCtx = new EimiSeriesControllerContext(as400);
		//copy our object's data
		copyTo(ctlCtx);
		return ctlCtx;
	}
  /**
   * Returns the EimDomainContext object.
   * @return The current EimDomainContext object, or null if the LDAP URL has no domain name.
   * @exception EimException If an error occurred while getting the
   * information.
   */
  public EimDomainContext getEimDomainContext()
	throws EimException
  {
	EimiSeriesDomainContext domCtx = new EimiSeriesDomainContext(as400);
	//copy our object's data
	copyTo(domCtx);

	// use EimUrl to determine if we have a domain name;
	// if there is one, connect to eim.
	try
	{
		EimUrl url = new EimUrl(getLdapUrl());
		String domainName = url.getDomainName();
		// A missing or blank domain name gives null, and no connection is attempted.
		if (domainName == null || domainName.trim().length() == 0)
			domCtx = null;
		else // we have a valid domain name, so connect to EIM
			domCtx.ConnectToEim();
	  	return domCtx;
	}
	catch (EimException e)
	  {
		 throw e;
	  }
  }

  /**
   * Verifies the connection to the system domain.
   * This configures a new connection to the system server in order to do the test.
   * @return true Indicates that the connection is correct.
   * @exception EimException Thrown if the connection is not correct.
   */
  public boolean verifyConnection()
	throws EimException
  {
	  // create a handle and throw away immediately, just successful testing.
	  setCurrentHandle(EimiSeriesUtilityClass.getHandle(this,as400));
	  // The handle is freed whether or not the connect succeeds. The method returns true or
	  // throws, and never returns false.
	  try {EimiSeriesUtilityClass.ConnectToEim(this,as400,isConnectToMaster());}
	  finally {EimiSeriesUtilityClass.freeHandle(this,as400);}
	  // if there are no errors --- the connection is OK
	  return true;
  }

  /**
   * Verifies the current domain.
   * @return true Indicates that the domain is correct.
   */
   public boolean verifyDomain()
	 throws EimException
  {
	// Don't need connection if only doing a getDomains()
	EimiSeriesControllerContext controllerContext =
	  new EimiSeriesControllerContext(as400);
          // Only the connection info is copied into the controller context.
          //copy just the connection info from the connection info object to the
          //controller context object for use in the getDomains method
          copyTo(controllerContext);

      try
      {
          // Only the not-found case maps to false. Any other EimException reaches the caller.
          controllerContext.getDomains();
      }
   	  catch (EimObjectNotFoundException eonfe)
   	  {
   	  	//return false, not found - not explicit just say the domain is not found
		return false;
   	  }

	   //If you get to this point, your domain is verified
       return true;
    }

  /**
   * Verifies the registry with the filters specified.
   * This test returns true if a registry can be found matching the
   * description and type specified by the filters.
   * @param name A filter to specify the registry to verify.
   * @param description A filter to specify the registry to verify.
   * @param type A filter to specify the registry to verify.
   * @return true If a registry with the filters was found.
   * @exception EimException If an error occurred while verifying the registry.
   */
  public boolean verifyRegistry(
    String name,
    String description,
    int type)
    throws EimException
  {
    boolean regOk = true;

	// use a local copy of the domain context
	EimiSeriesDomainContext domCtx = new EimiSeriesDomainContext(as400);
	// Works on a copy, so this object's own fields are not changed. The copy is closed even if the
	// connect or the lookup fails.
	copyTo(domCtx);
    try
    {
    	domCtx.ConnectToEim();
		// False only when no registry matches the filters. Errors are thrown instead.
		if (domCtx.getRegistriesByName(name, description, type).hasNext() == false)    //get REGISTRY(s) from EIM database
		  regOk = false;
    }
    finally
    {
	  // disconnect after using
	  domCtx.close();
    }
    return regOk;
  }

  private static String getCopyright()
  {
    return "(C)Copyright Sample Vendor 2001, 2005";
  }
}
