/*
 * Builds an OwnerReviewsWrapper from owner review XML by acting as the SAX handler that ParseXml
 * drives. characters collects text into nodeValue, and startElement sets nesting flags for
 * generation, model, make and bodyType. endElement sends the collected text, by element name,
 * either to the wrapper or to the review being filled, which is committed on each userReview end
 * tag. Any errorMessages element stops the parse with a SAXException. The wrapper and flags are
 * set up only in the constructor and are never reset, so use one parser instance per response.
 */
package ie.telsario.android.service.parser.xml;

import ie.telsario.android.domain.fpa.ownerreviews.OwnerReview;
import ie.telsario.android.service.sss.network.ownerreviews.OwnerReviewsWrapper;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang3.StringEscapeUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser for owner reviews xml
 */
public class OwnerReviewsXmlParser extends DefaultHandler {

    private final ParseXml parseXml;
    /**
     * Collects generation-level values and the finished reviews; parse returns this same instance.
     */
    private OwnerReviewsWrapper ownerReviewsWrapper;
    /**
     * Review being filled: body, title, rating and other review elements write here until the
     * userReview end tag adds it to the wrapper.
     */
    private OwnerReview ownerReview;

    /**
     * Cleared at start and end tags, so at each end tag it holds the text received since the
     * previous tag.
     */
    private StringBuilder nodeValue;
    /**
     * Track position in the tree: inModel is only set inside a generation and inMake only inside a
     * generation's model, which lets the shared name element be told apart.
     */
    private boolean inModel;
    private boolean inMake;
    private boolean inGeneration;
    private boolean inBodyType;


    /**
     * Starts with an empty review so the fields of the first userReview have an object to fill.
     */
    public OwnerReviewsXmlParser(ParseXml parseXml) {
        this.ownerReviewsWrapper = new OwnerReviewsWrapper();
        this.ownerReview = new OwnerReview();
        this.nodeValue = new StringBuilder("");
        this.parseXml = parseXml;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // SAX may deliver one text node in several chunks, so text is appended rather than
        // assigned.
        nodeValue.append(new String(ch, start, length));
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        nodeValue.setLength(0);
        // An errorMessages element anywhere fails the whole parse with a SAXException that has no
        // message, and nothing gathered so far is returned.
        if (localName.equals("errorMessages")) {
            throw new SAXException();
        }
        if (localName.equals("generation")) {
            inGeneration = true;
        }
        if (inGeneration && localName.equals("model")) {
            inModel = true;
        }
        if (inGeneration && inModel && localName.equals("make")) {
            inMake = true;
        }
        if (inGeneration && localName.equals("bodyType")) {
            inBodyType = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // HTML 3.2 entities are unescaped for every element. For example, "&eacute;" becomes "é".
        String nodeValueString = StringEscapeUtils.unescapeHtml3(nodeValue.toString());

        // Adds the filled review and starts a new one; reviews are only added here, so review
        // fields after the last userReview end tag are not kept.
        if (localName.equals("userReview")) {
            ownerReviewsWrapper.addOwnerReview(ownerReview);
            ownerReview = new OwnerReview();
        } else if (localName.equals("generation")) {
            inGeneration = false;
        } else if (localName.equals("make")) {
            if (inGeneration && inModel) {
                inMake = false;
            }
        } else if (localName.equals("model")) {
            if (inGeneration) {
                inModel = false;
            }
        } else if (inGeneration && localName.equals("bodyType")) {
            inBodyType = false;
        } else if (localName.equals("name")) {
            if (inGeneration && inModel && inMake) {
                ownerReviewsWrapper.setMake(nodeValueString);
            } else if (inGeneration && inModel) {
                ownerReviewsWrapper.setModel(nodeValueString);
            }
        } else if (localName.equals("introductionYear")) {
            if (inGeneration) {
                ownerReviewsWrapper.setIntroductionYear(nodeValueString);
            }
        } else if (localName.equals("discontinueYear")) {
            if (inGeneration) {
                ownerReviewsWrapper.setDiscontinueYear(nodeValueString);
            }
        } else if (localName.equals("displayName")) {
            if (inBodyType) {
                ownerReviewsWrapper.setBodyType(nodeValueString);
            }
        } else if (localName.equals("overallRating")) {
            if (inGeneration) {
                // Integer.parseInt does not trim, so numeric elements must hold bare digits; empty
                // or padded text throws NumberFormatException.
                ownerReviewsWrapper.setOverallRating(Integer.parseInt(nodeValueString));
            } else {
                ownerReview.setOverallRating(Integer.parseInt(nodeValueString));
            }

        } else if (localName.equals("reviewCount")) {
            ownerReviewsWrapper.setReviewCount(Integer.parseInt(nodeValueString));
        } else if (localName.equals("body")) {
            ownerReview.setBody(nodeValueString);
        } else if (localName.equals("title")) {
            ownerReview.setTitle(nodeValueString);
        } else if (localName.equals("derivative")) {
            ownerReview.setDerivative(nodeValueString);
        } else if (localName.equals("firstName")) {
            ownerReview.setFirstName(nodeValueString);
        } else if (localName.equals("day")) {
            ownerReview.setDay(Integer.parseInt(nodeValueString));
        } else if (localName.equals("month")) {
            ownerReview.setMonth(Integer.parseInt(nodeValueString));
        } else if (localName.equals("year")) {
            ownerReview.setYear(Integer.parseInt(nodeValueString));
        } else if (localName.equals("surname")) {
            ownerReview.setSurname(nodeValueString);
        } else if (localName.equals("thumbsDownCount")) {
            ownerReview.setThumbsDown(Integer.parseInt(nodeValueString));
        } else if (localName.equals("thumbsUpCount")) {
            ownerReview.setThumbsUp(Integer.parseInt(nodeValueString));
        } else if (localName.equals("townCity")) {
            ownerReview.setLocation(nodeValueString);
        } else if (localName.equals("practicality")) {
            ownerReview.setPracticality(Integer.parseInt(nodeValueString));
        } else if (localName.equals("reliability")) {
            ownerReview.setReliability(Integer.parseInt(nodeValueString));
        } else if (localName.equals("howItDrives")) {
            ownerReview.setHowItDrives(Integer.parseInt(nodeValueString));
        } else if (localName.equals("runningCost")) {
            ownerReview.setRunningCost(Integer.parseInt(nodeValueString));
        } else if (localName.equals("currentPage")) {
            ownerReviewsWrapper.setPageNumber(Integer.parseInt(nodeValueString));
        } else if (localName.equals("imageUriRest")) {
            ownerReviewsWrapper.setImageUrl(nodeValueString);
        } else if (localName.equals("channel")) {
            ownerReviewsWrapper.setChannel(nodeValueString);
        }
        nodeValue.setLength(0);
    }

    /**
     * Runs the stream through ParseXml with this handler and returns the wrapper built during the
     * callbacks; calling it again adds to the same wrapper.
     */
    public OwnerReviewsWrapper parse(InputStream inputStream) throws IOException, SAXException {
        parseXml.parse(inputStream, this);
        return ownerReviewsWrapper;
    }
}
