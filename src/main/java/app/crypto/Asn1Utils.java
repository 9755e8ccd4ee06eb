/*
 * Appends a text suffix to an ASN.1 object identifier's string form.
 */
package app.crypto;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public final class Asn1Utils
{

  public static String concatOid(ASN1ObjectIdentifier oid, String suffix) {
    return oid + suffix;
  }


}
