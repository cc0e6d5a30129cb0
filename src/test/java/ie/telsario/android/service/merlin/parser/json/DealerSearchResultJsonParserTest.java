/*
 * Gives DealerSearchResultJsonParser small JSON bodies and checks the DealerContactDetails it
 * returns. The checks cover which dealer is kept, how the phone number is joined and how far the
 * dealer is from a given location. They also cover null on no results and an exception when
 * resultType is not Success.
 */
package ie.telsario.android.service.merlin.parser.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Location;

import ie.telsario.android.domain.dealer.DealerContactDetails;
import ie.telsario.android.domain.exception.CwsErrorResponseException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DealerSearchResultJsonParserTest {

    private static InputStream json(String text) {
        // Wraps the text as UTF-8 bytes, the form the parser reads.
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void lastDealerWinsWithPhoneAndDistanceFromTheUser() throws Exception {
        Location dublin = new Location("test");
        dublin.setLatitude(53.3498);
        dublin.setLongitude(-6.2603);
        String body = "{\"resultType\":\"Success\",\"numberOfResults\":2,\"results\":["
                + "{\"id\":\"1\",\"name\":\"First Motors\"},"
                + "{\"id\":\"7\",\"name\":\"Cork Cars\",\"telephone1\":{\"prefix\":\"+353\",\"std\":\"21\",\"number\":\"4567890\"},"
                + "\"locality\":{\"town\":\"Cork\",\"county\":\"Cork\",\"latitude\":51.8985,\"longitude\":-8.4756}}]}";

        // Two results come back, and the details are those of the second, the last in the list.
        DealerContactDetails details = new DealerSearchResultJsonParser().parse(json(body), dublin);

        assertEquals("Cork Cars", details.getDealer().getName());
        // prefix, std and number are joined with single spaces.
        assertEquals("+353 21 4567890", details.getAdvertiserPhone());
        // From the Dublin point to the Cork coordinates is about 220 km, written as a whole number
        // followed by " kms".
        assertEquals("220 kms", details.getDealer().getDistanceAway());
    }

    @Test
    public void noResultsGiveNoDealer() throws Exception {
        // With no results and a null location, the parser returns null without needing a position.
        assertNull(new DealerSearchResultJsonParser().parse(json("{\"resultType\":\"Success\",\"results\":[]}"), null));
    }

    @Test(expected = CwsErrorResponseException.class)
    public void aResultNotFlaggedGoodIsAnError() throws Exception {
        new DealerSearchResultJsonParser().parse(json("{\"resultType\":\"Failure\",\"results\":[]}"), null);
    }
}
