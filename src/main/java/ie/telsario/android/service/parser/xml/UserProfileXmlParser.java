/*
 * Builds a UserProfile from a user profile response. It gathers errorMessages entries into
 * CwsError objects the same way RegisterXmlParser does, and also reads userToken, databaseId and
 * emailVerified. characters collects text into nodeValue, which is cleared at every start and end
 * tag, so a leaf element's end tag sees only that element's text.
 */
package ie.telsario.android.service.parser.xml;

import ie.telsario.android.domain.exception.CwsError;
import ie.telsario.android.service.sss.network.authentication.UserProfile;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Given an XML response from the User Profile API call pull out all the error messages
 */
public class UserProfileXmlParser extends DefaultHandler {

    private final ParseXml parseXml;
    private StringBuilder nodeValue;
    private boolean inErrorMessages;
    private boolean inErrorMessage;
    private UserProfile userProfile;
    private CwsError error;

    public UserProfileXmlParser(ParseXml parseXml) {
        this.parseXml = parseXml;
        this.userProfile = new UserProfile();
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
            this.inErrorMessage = true;
            // Integer.parseInt throws NumberFormatException if the errorCode attribute is missing
            // or not a whole number.
            this.error.setCode(Integer.parseInt(attributes.getValue("errorCode")));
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
            this.error.setMessage(nodeValue.toString());
        }
        if (this.inErrorMessage && localName.equals("errorMessage")) {
            this.userProfile.addError(this.error);
            this.error = new CwsError();
        }
        if (this.inErrorMessages && localName.equals("errorMessages")) {
            this.inErrorMessages = false;
        }

        // These three are read wherever they appear, whatever the error flags say, and a later
        // element with the same name overwrites the earlier value.
        if (localName.equals("userToken")) {
            this.userProfile.setUserToken(nodeValue.toString());
        } else if (localName.equals("databaseId")) {
            this.userProfile.setDatabaseId(nodeValue.toString());
        } else if (localName.equals("emailVerified")) {
            // Boolean.parseBoolean gives true only for "true" in any letter case; "yes", "1",
            // empty or padded text all give false.
            this.userProfile.setEmailVerified(Boolean.parseBoolean(nodeValue.toString()));
        }
        nodeValue.setLength(0);

    }

    public UserProfile parse(InputStream inputStream) throws IOException, SAXException {
        this.parseXml.parse(inputStream, this);
        // Returns the same profile object on each call, so a second parse adds to the earlier
        // errors and overwrites the earlier values.
        return this.userProfile;
    }
}
