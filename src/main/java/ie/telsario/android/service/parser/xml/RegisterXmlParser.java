/*
 * Collects the error list from a register response into a RegisterResponse, using SAX callbacks
 * driven by ParseXml. Inside errorMessages, an errorMessage start tag sets the pending CwsError's
 * code from its errorCode attribute and a message end tag sets its text. The errorMessage end tag
 * then adds the error and starts a fresh one. Example: errorMessages > errorMessage errorCode="12"
 * > message "taken" yields one error with code 12 and message "taken".
 */
package ie.telsario.android.service.parser.xml;

import ie.telsario.android.domain.exception.CwsError;
import ie.telsario.android.service.sss.network.authentication.RegisterResponse;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Given an XML response from the Register API call pull out all the error messages
 */
public class RegisterXmlParser extends DefaultHandler {

    private final ParseXml parseXml;
    private StringBuilder nodeValue;
    private boolean inErrorMessages;
    private boolean inErrorMessage;
    private RegisterResponse response;
    /**
     * Pending error, created in advance so the first errorMessage has an object to fill; replaced
     * after each one is added.
     */
    private CwsError error;

    public RegisterXmlParser(ParseXml parseXml) {
        this.parseXml = parseXml;
        this.response = new RegisterResponse();
        this.nodeValue = new StringBuilder("");
        this.error = new CwsError();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        nodeValue.setLength(0);
        if (localName.equals("errorMessages")) {
            this.inErrorMessages = true;
        }
        if (this.inErrorMessages && localName.equals("errorMessage")) {
            // Integer.parseInt throws NumberFormatException if errorCode is missing or not a whole
            // number.
            this.error.setCode(Integer.parseInt(attributes.getValue("errorCode")));
            this.inErrorMessage = true;
        }
    }


    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        nodeValue.append(new String(ch, start, length));
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (this.inErrorMessage && localName.equals("message")) {
            // Takes all text buffered since the previous start or end tag.
            this.error.setMessage(nodeValue.toString());
        }
        if (this.inErrorMessage && localName.equals("errorMessage")) {
            this.response.addError(this.error);
            this.error = new CwsError();
        }
        if (this.inErrorMessages && localName.equals("errorMessages")) {
            this.inErrorMessages = false;
        }
        nodeValue.setLength(0);

    }

    public RegisterResponse parse(InputStream inputStream) throws IOException, SAXException {
        this.parseXml.parse(inputStream, this);
        // Returns the same response object on every call, so a second parse adds its errors to the
        // first.
        return response;
    }
}
