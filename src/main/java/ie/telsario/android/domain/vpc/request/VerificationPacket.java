package ie.telsario.android.domain.vpc.request;

import ie.telsario.android.base64.ProxyBase64;
import ie.telsario.android.util.Digester;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class VerificationPacket {

	private final static String SECRET_KEY = "YOUR_SECRET_KEY";


	private final String signedData;
	private final String signature;

	private final ProxyBase64 base64;

	/**
	 * @param base64 a wrapper for the Base64 class that is used to encode the data
	 */
	public VerificationPacket(String signedData, String signature, ProxyBase64 base64) {
		this.signedData = signedData;
		this.signature = signature;

		this.base64 = base64;
	}

	public String getMd5(String publicKey, long timestamp) {
		return Digester.MD5(getVerificationFields(publicKey, getJsonString(signedData, signature), SECRET_KEY, timestamp));
	}

	public String getBase64() {
		return base64Encode(getJsonPacket(signedData, signature));
	}

	private static String getVerificationFields(String publicKey, String json, String secretKey, long timestamp) {
		return publicKey + json + secretKey + timestamp;
	}

	private String base64Encode(byte[] bytes) {
		return base64.encode(bytes);
	}

	private static byte[] getJsonPacket(String signedData, String signature) {
		String jsonString = getJsonString(signedData, signature);

		byte[] bytes;
		try {
			bytes = jsonString.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = jsonString.getBytes(Charset.defaultCharset());
		}
		return bytes;

	}

	private static String getJsonString(String signedData, String signature) {
		// signedData is already JSON, so it is inserted unquoted
		return "{\"data\":" + signedData + "," + getJSONPair("s", signature) + "}";
	}


	/**
	 * @return a JSON string holding the signed data and its signature
	 */
	public String toJson() {

		return "{\"signedData\":" + signedData + "," + getJSONPair("signature", signature) + "}";
	}

	/**
	 * @return something like "name":"value"
	 */
	private static String getJSONPair(String name, String value) {

		return "\"" + name + "\":\"" + value + "\"";
	}


}
