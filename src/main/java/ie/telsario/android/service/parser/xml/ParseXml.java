package ie.telsario.android.service.parser.xml;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * This interface defines a method to parse an InputStream that uses a ContentHandler to handle the parse events
 */
public interface ParseXml {
    /**
     * Parses the whole stream, sending its SAX events to contentHandler. Failures surface as
     * IOException or SAXException.
     */
    public void parse(InputStream response, ContentHandler contentHandler) throws IOException, SAXException;
}
