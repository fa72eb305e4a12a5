package com.ibm.eim.apis;

/**
 * A user identity that policy filters can be formatted from: a certificate.
 */
public interface EimUserIdentity
{
   /** @return encoding of the data: 0 DER certificate, 1 base64 certificate */
   int getType();

   /** @return the certificate */
   byte[] getData();
}
