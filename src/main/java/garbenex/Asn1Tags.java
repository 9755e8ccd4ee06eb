/*
 * Appends the tagged object's tag number to the caller's builder and returns the builder's whole
 * text, including anything it already held.
 */
package garbenex;

import org.bouncycastle.asn1.ASN1TaggedObject;

public final class Asn1Tags {
    public static String appendTagNumber(final ASN1TaggedObject obj, final StringBuilder sb) {
        sb.append(obj.getTagNo());
        return sb.toString();
    }
}
