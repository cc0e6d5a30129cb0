/*
 * Reads a raw Android resource as UTF-8 text once, in the constructor, and keeps it so that later
 * Gson parsing or string access needs no further I/O. A failure while reading or closing is logged
 * rather than thrown, and the object keeps whatever text was read before the failure.
 */
package ie.telsario.android.util;

import android.content.res.Resources;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;

public class RawJsonFileReader {
	
	private static final String LOGTAG = RawJsonFileReader.class.getSimpleName();
	
	private String jsonString;

	public RawJsonFileReader(Resources res, int resourceId) {
		final InputStream stream = res.openRawResource(resourceId);
        final Writer writer = new StringWriter();
        String line;
        try {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            // readLine drops line terminators and none are written back, so the stored text is
            // every line joined end to end.
            while ((line = reader.readLine()) != null) {
                writer.write(line);
            }
        } catch (Exception e) {
            Log.e(LOGTAG, "Unhandled exception while using RawJsonFileReader", e);
        } finally {
            try {
                stream.close();
            } catch (Exception e) {
                Log.e(LOGTAG, "Unhandled exception while using RawJsonFileReader", e);
            }
        }
        jsonString = writer.toString();
    }
	
	/**
	 * Each call builds a new default Gson and parses the stored text into the requested class.
	 */
	public <T> T constructUsingGson(Class<T> clazz) {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        final Gson gson = gsonBuilder.create();
        return gson.fromJson(jsonString, clazz);
    }

	public String getJsonString() {
		return jsonString;
	}
	
}
