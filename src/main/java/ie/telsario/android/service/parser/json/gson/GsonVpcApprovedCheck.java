/*
 * Holds the result of an approved check: the vrm, a status string, a list of Item entries and an
 * email link, each null when the response omits it.
 */
package ie.telsario.android.service.parser.json.gson;

import ie.telsario.android.domain.vpc.Item;

import java.util.List;

public class GsonVpcApprovedCheck {
    private String vrm;
    private String status;
    private List<Item> items;
    private String emailLink;

    public String getVrm() {
        return vrm;
    }

    public String getStatus() {
        return status;
    }

    public List<Item> getItems() {
        return items;
    }

    public String getEmailLink() {
        return emailLink;
    }

}
