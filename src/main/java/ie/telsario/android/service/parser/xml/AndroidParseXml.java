package ie.telsario.android.service.parser.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Implementation of ParseXml that can be used for Android Applications
 * Wraps the Android parse implementation to ensure both Android and The Java Parsers work the same
 */
public class AndroidParseXml implements ParseXml {
    /**
     * An AssertionError from the platform parser is rethrown as an IOException with the original
     * as its cause. Callers then only handle the exceptions ParseXml declares.
     */
    @Override
    public void parse(final InputStream inputStream, final ContentHandler handler) throws IOException, SAXException {
        try {
            // The stream is always decoded as UTF-8.
            android.util.Xml.parse(inputStream, Xml.Encoding.UTF_8, handler);
        } catch (AssertionError assertionError) {
            throw new IOException("Changed AssertionError back to IOException", assertionError);
        }
    }
}
