/*
 * Builds the XML request bodies for login, user profile, registration and owner-review calls by
 * appending literal tags and values to a StringBuilder, with no XML library involved. Each builder
 * is independent and keeps no state, so calls can come in any order. Every body carries an empty
 * accessToken element. The login and registration builders pass credentials through escapeXml
 * before appending them, so markup characters in a password cannot break the document structure.
 * The profile body has no inputs and is logged before it is returned.
 */
package ie.telsario.android.util;

import ie.telsario.android.domain.user.RegistrationData;
import ie.telsario.android.service.sss.network.ownerreviews.OwnerReviewsRequest;

public class XmlPostBuilder {

    public XmlPostBuilder() {

    }

    /**
     * Both credentials are escaped before anything is appended, so a null username or password
     * throws here and no partial body is built.
     */
    public String getLoginPostBuilder(String username, String password) {
        StringBuilder sb = new StringBuilder();
        String escapedUserName = escapeXml(username);
        String escapedPassword = escapeXml(password);
        sb.append("<loginRequest>");
        sb.append("<accessToken></accessToken>");
        sb.append("<username>");
        sb.append(escapedUserName);
        sb.append("</username>");
        sb.append("<password>");
        sb.append(escapedPassword);
        sb.append("</password>");
        sb.append("</loginRequest>");
        return sb.toString();
    }

    public String getUserProfilePostBuilder() {

        StringBuilder sb = new StringBuilder();

        sb.append("<getUserProfileRequest>");
        sb.append("<accessToken>");
        sb.append("</accessToken>");
        sb.append("<userToken>");
        sb.append("</userToken>");
        sb.append("</getUserProfileRequest>");
        TMGLog.d("GETUSERPROFILE POST: " + sb.toString());
        return sb.toString();

    }

    /**
     * The email is sent as the username. The newsletter and thirdparty values come from
     * RegistrationData already in their XML form and are appended as they are, without escaping.
     * sendEmail is always false.
     */
    public String getRegisterPostBuilder(RegistrationData regData) {
        StringBuilder sb = new StringBuilder();

        String email = escapeXml(regData.getEmail());
        String pw = escapeXml(regData.getPassword());
        String ap = regData.getOffersTickedXmlValue();
        String tp = regData.getThirdPartyTickedXmlValue();

        sb.append("<userRegisterRequest xmlns:urs=\"http://www.listings.example/urs/profile\">");
        sb.append("<accessToken></accessToken>");
        sb.append("<username>");
        sb.append(email);
        sb.append("</username>");
        sb.append("<password>");
        sb.append(pw);
        sb.append("</password>");
        sb.append("<newsletter>");
        sb.append(ap);
        sb.append("</newsletter>");
        sb.append("<thirdparty>");
        sb.append(tp);
        sb.append("</thirdparty>");
        sb.append("<sendEmail>");
        sb.append("false");
        sb.append("</sendEmail>");
        sb.append("</userRegisterRequest>");
        return sb.toString();
    }

    /**
     * Each value is appended through its string form. The sortOrder element carries the sort
     * option's key rather than the option itself.
     */
    public String getOwnerReviewsPostString(final OwnerReviewsRequest request) {

        StringBuilder sb = new StringBuilder();

        sb.append("<getOwnerReviewRequest>");

        sb.append("<accessToken>");
        sb.append("</accessToken>");

        sb.append("<make>");
        sb.append(request.getMake());
        sb.append("</make>");

        sb.append("<model>");
        sb.append(request.getModel());
        sb.append("</model>");

        sb.append("<generationId>");
        sb.append(request.getGenerationId());
        sb.append("</generationId>");

        sb.append("<sortOrder>");
        sb.append(request.getSortOption().getSortKey());
        sb.append("</sortOrder>");

        sb.append("<pageNumber>");
        sb.append(request.getPageNumber());
        sb.append("</pageNumber>");

        sb.append("</getOwnerReviewRequest>");

        return sb.toString();
    }

    /**
     * "&" must be replaced first. Otherwise the "&" in entities added by later replacements would
     * be escaped again, so "<" would come out as "&amp;lt;". None of these characters are special
     * in a regex. Null input throws.
     */
    private String escapeXml(String string) {
        // For example, Tom & "Jo" becomes Tom &amp; &quot;Jo&quot;, with each replacement running
        // over the whole string in turn.
        return string.replaceAll("&", "&amp;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;")
                .replaceAll("<", "&lt;").replaceAll(">", "&gt;");
    }

}
