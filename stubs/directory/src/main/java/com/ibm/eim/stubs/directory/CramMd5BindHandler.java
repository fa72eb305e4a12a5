package com.ibm.eim.stubs.directory;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.listener.InMemoryRequestHandler;
import com.unboundid.ldap.listener.InMemorySASLBindHandler;
import com.unboundid.ldap.sdk.BindResult;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.ResultCode;

/**
 * Stands in for the EIM directory server's CRAM-MD5 SASL bind (RFC 2195), which ConnectInfo asks
 * for with PROTECT_CRAM_MD5 or PROTECT_CRAM_MD5_OPTIONAL. The first stage sends a challenge; the
 * second takes "&lt;user DN&gt; &lt;hex HMAC-MD5 of the challenge keyed with the password&gt;" and
 * checks it against the configured bind credentials.
 */
class CramMd5BindHandler
    extends InMemorySASLBindHandler
{
    private static final String CHALLENGE = "CRAM-MD5 challenge";

    private final SecureRandom _random = new SecureRandom();

    @Override
    public String getSASLMechanismName()
    {
        return "CRAM-MD5";
    }

    @Override
    public BindResult processSASLBind(InMemoryRequestHandler handler, int messageID, DN bindDN,
                                      ASN1OctetString credentials, List<Control> controls)
    {
        String challenge = (String) handler.getConnectionState().remove(CHALLENGE);
        if (credentials == null || challenge == null) {
            challenge = "<" + Long.toUnsignedString(_random.nextLong()) + "." + System.currentTimeMillis() + "@127.0.0.1>";
            handler.getConnectionState().put(CHALLENGE, challenge);
            return new BindResult(messageID, ResultCode.SASL_BIND_IN_PROGRESS, null, null, null, null,
                                  new ASN1OctetString(challenge));
        }
        try {
            // The digest is the last word; the user name before it may hold spaces.
            String response = credentials.stringValue();
            int blank = response.lastIndexOf(' ');
            DN dn = new DN(response.substring(0, blank));
            byte[] password = handler.getAdditionalBindCredentials(dn);
            if (password != null) {
                Mac mac = Mac.getInstance("HmacMD5");
                mac.init(new SecretKeySpec(password, "HmacMD5"));
                byte[] expected = mac.doFinal(challenge.getBytes(StandardCharsets.UTF_8));
                byte[] given = HexFormat.of().parseHex(response.substring(blank + 1).toLowerCase());
                if (MessageDigest.isEqual(expected, given)) {
                    handler.setAuthenticatedDN(dn);
                    return new BindResult(messageID, ResultCode.SUCCESS, null, null, null, null);
                }
            }
        } catch (Exception e) {
            // A malformed response counts as wrong credentials.
        }
        return new BindResult(messageID, ResultCode.INVALID_CREDENTIALS, null, null, null, null);
    }
}
