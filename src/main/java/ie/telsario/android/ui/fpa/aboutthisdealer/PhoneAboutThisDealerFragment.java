/*
 * Phone layout of the dealer's services as one text block, each entry a bullet and non-breaking
 * space followed by the service, with a blank line between entries.
 */
package ie.telsario.android.ui.fpa.aboutthisdealer;

import java.util.List;

import merlin.search.android.R;

public class PhoneAboutThisDealerFragment extends AbstractAboutThisDealerFragment {

    @Override
    protected void formatServices(List<String> services) {

        StringBuilder builder = new StringBuilder();

        for (String service : services) {
            builder.append("\u2022").append("\u00A0").append(service).append("\n\n");
        }

        // Drops the final two newlines; this needs a non-empty list, which the base class
        // guarantees.
        builder.setLength(builder.length() - 2);

        setTextOnView(R.id.services_offered, builder.toString());
    }

}
