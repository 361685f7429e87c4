// Stand-in for the obfuscated Base64 codec (a.a.a.a.a.a_2) of an outside SDK: hands on to java.util.Base64.
package a.a.a.a.a;

import java.util.Base64;

public class a_2 {
    /** Base64-encodes. */
    public byte[] b(byte[] data) {
        return Base64.getEncoder().encode(data);
    }

    /** Base64-decodes. */
    public byte[] a(byte[] data) {
        return Base64.getDecoder().decode(data);
    }
}
