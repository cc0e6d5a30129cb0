package ie.telsario.android.base64;

import android.util.Base64;

/**
 * Encodes with android.util.Base64 on a single line, with no trailing newline.
 */
public class LiveProxyBase64 implements ProxyBase64 {

    @Override
    public String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
