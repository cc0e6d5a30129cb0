package ie.telsario.android.base64;

/**
 * Base64 encoding behind an interface, so callers don't depend on android.util.Base64 directly.
 */
public interface ProxyBase64 {

    String encode(byte[] bytes);
}
