package com.ibm.eim.apis;

/**
 * A policy filter: a value (for a certificate filter, subject and issuer DN) that users of a
 * source registry are matched against by a certificate-filter policy association.
 */
public interface EimPolicyFilter
{
   void setSourceRegistryName(String sourceRegistryName);

   String getFilterValue();

   void setFilterValue(String filterValue);
}
