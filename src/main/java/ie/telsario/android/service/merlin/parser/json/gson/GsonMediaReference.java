/*
 * Points to one media item of an advert by id, MIME type and URI, all returned as raw strings.
 */
package ie.telsario.android.service.merlin.parser.json.gson;

public class GsonMediaReference {

    public String getId() {
        return id;
    }

    public String getUri() {
        return this.uri;
    }

    public String getMimeType() {
        return mimeType;
    }

    private String id;
    private String mimeType;
    private String uri;
}
