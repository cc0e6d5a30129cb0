package ie.telsario.android.service.parser.json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.garage.compare.ComparePage;
import ie.telsario.android.domain.search.Channel;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Is a parser for the vehicle compare page response.
 *
 */
public class ComparePageJsonParser {

  private static final String COMPARE_PAGE_NODE = "compare-adverts-page";

  /**
   * Decides whether the extra average-rating attribute is added after parsing.
   */
  private final Channel channel;

  /**
   * A parser for the compare page response json.
   */
  public ComparePageJsonParser(Channel advertChannel) {
    this.channel = advertChannel;
  }

  /**
   * Parses the response input into a compare page.
   *
   * @param responseStream the input stream from the CWS request.
   * @return the parsed compare page.
   * @throws java.io.IOException if there is a problem reading the stream.
   */
  public ComparePage parse(InputStream responseStream)
      throws IOException, JsonSyntaxException, CwsErrorResponseException {
    String responseBody = IOUtils.toString(responseStream, "UTF-8");
    // Get the error json object or the successful response json object.
    JsonParser parser = new JsonParser();
    // The cast requires a top-level JSON object. An array or primitive throws ClassCastException
    // rather than CwsErrorResponseException.
    JsonObject parsedResponse =
        (JsonObject) parser.parse(responseBody);
    ComparePage comparePage;
    // Without a compare page node the response is an error.
    if (parsedResponse.has(COMPARE_PAGE_NODE)) {
          // Get the compare page json object.
          JsonElement comparePageJson = parsedResponse.get(COMPARE_PAGE_NODE);
          Gson gson = new Gson();
          comparePage = gson.fromJson(comparePageJson, ComparePage.class);
    } else {
      throw new CwsErrorResponseException();
    }


    // Insert average rating to compare info attributes.
    if (Channel.CARS == channel) {
      // For the CARS channel, an "Average rating" attribute holding the advert count goes in at
      // index 0 of the first section. For example, 3 adverts add CompareAttribute("Average
      // rating", 3). This needs at least one section and a non-null advert list.
      ComparePage.CompareSection compareSection = comparePage.getSections().get(0);
      int numberOfAdverts = comparePage.getAdverts().size();
      compareSection.getAttributes().add(0,
          new ComparePage.CompareAttribute("Average rating", numberOfAdverts));
    }
    return comparePage;
  }
}
