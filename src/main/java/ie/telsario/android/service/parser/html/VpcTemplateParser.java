/*
 * Fills an HTML report template with a vehicle's check results. The VRM, make and model
 * placeholders get escaped summary values, and the three summary placeholders get item counts with
 * singular or plural wording. One table row per sorted item is built in a shared StringBuilder and
 * swapped into the status rows placeholder. Each row is assembled by calling the image, title and
 * description helpers in that order, between fixed tag appends. The description helper relies on a
 * '<br/>' being the last text written before it runs.
 */
package ie.telsario.android.service.parser.html;

import ie.telsario.android.domain.vpc.ApprovedCheck;
import ie.telsario.android.domain.vpc.BasicCheck;
import ie.telsario.android.domain.vpc.Item;
import ie.telsario.android.domain.vpc.Status;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Parser for the VPC report template.
 */
public class VpcTemplateParser {
  /**
   * Inline CSS applied to both cells of each status row, the image cell and the title and
   * description cell.
   */
  private static final String STYLE = "style=\"height:40px; font-size:12px; " +
      "padding:5px; border-bottom:solid #000; border-width:1px;\"";

  private static final String REPORT_CROSS_URL = "http://www" +
      ".autotrader.co.uk/consumer-iphone/vpc/images/reportCross.png";
  private static final String REPORT_EXCLAMATION_URL = "http://www" +
      ".autotrader.co.uk/consumer-iphone/vpc/images/reportExclamation.png";
  private static final String REPORT_TICK_URL = "http://www" +
      ".autotrader.co.uk/consumer-iphone/vpc/images/reportTick.png";

  /**
   * Returns a HTML string based on the template in the given input stream,
   * populated with the given checks.
   * @param inputStream the input stream for the HTML template.
   * @param basicCheck the basic check details.
   * @param approvedCheck the full vehicle report details.
   * @return the populated HTML.
   * @throws IOException if there are problems reading the HTML.
   */
  public String parseAndPopulate(InputStream inputStream, BasicCheck
      basicCheck, ApprovedCheck approvedCheck) throws IOException {
    // This overload takes no charset, so the template is decoded with the platform default
    // encoding, unlike the JSON parsers' UTF-8 reads.
    String template = IOUtils.toString(inputStream);
    // Insert vehicle summary data.
    template = insertVehicleSummary(template, basicCheck);
    // Insert the summary colour counts.
    template = insertSummaryColourCounts(template, approvedCheck);

    // Rows build up here and are substituted with one replace afterwards; every helper appends to
    // this builder, so the order of calls sets the order of cells.
    StringBuilder linesBuilder = new StringBuilder();
    List<Item> sortedItems = approvedCheck.getSortedItems();
    int sortedSize = sortedItems.size();
    for (int i = 0; i < sortedSize; i++) {
      Item item = sortedItems.get(i);
      linesBuilder.append("<tr>");
      // Insert status image.
      insertItemStatusImage(linesBuilder, item);
      linesBuilder.append("<td " + STYLE + ">");
      // Insert item title.
      insertItemTitle(linesBuilder, item);
      linesBuilder.append("<br/>");
      // Insert description items.
      insertItemDescription(linesBuilder, item);
      linesBuilder.append("</td>");

      linesBuilder.append("</tr>");
    }

    // Insert colour rows.
    template = template.replace("[STATUS TABLE ROWS]", linesBuilder.toString());

    // Information rows are left empty.
    return template.replace("[INFO TABLE ROWS]", "");
  }

  /**
   * Values are HTML-escaped so characters such as < or & cannot break the markup; String.replace
   * swaps every occurrence of each placeholder.
   */
  private static String insertVehicleSummary(String template, BasicCheck
      basicCheck) {
    return template.replace("[VRM]", StringEscapeUtils.escapeHtml4(basicCheck.getVrm()))
        .replace("[MAKE]", StringEscapeUtils.escapeHtml4(basicCheck.getMake()))
        .replace("[MODEL]", StringEscapeUtils.escapeHtml4(basicCheck.getModel()));
  }

  /**
   * The clean count always reads 'clean'. Caution and warning counts use the singular only for
   * exactly 1: 0 gives '0 cautions', 1 gives '1 caution' and 3 gives '3 warnings'.
   */
  private static String insertSummaryColourCounts(String template, ApprovedCheck
      approvedCheck) {
    template = template.replace("[SUMMARY_GREEN]", approvedCheck
        .getTotalCleanItems() + " clean");
    int totalCautions = approvedCheck.getTotalCautionItems();
    template = template.replace("[SUMMARY_AMBER]", totalCautions + (totalCautions == 1 ? " " +
        "caution" : " " +
        "cautions"));
    int totalWarnings = approvedCheck.getTotalWarningItems();
    template = template.replace("[SUMMARY_RED]", totalWarnings + (totalWarnings == 1 ? " " +
        "warning" : " warnings"));
    return template;
  }

  private static void insertItemStatusImage(StringBuilder builder, Item
      item) {
    // Stays empty for any status other than RED, AMBER or GREEN, including null, which leaves the
    // image cell blank.
    String imageUrl = "";
    if (item.getStatus() == Status.RED) {
      imageUrl = REPORT_CROSS_URL;
    } else if (item.getStatus() == Status.AMBER) {
      imageUrl = REPORT_EXCLAMATION_URL;
    } else if (item.getStatus() == Status.GREEN) {
      imageUrl = REPORT_TICK_URL;
    }

    builder.append("<td " + STYLE + ">");
    if (StringUtils.isNotBlank(imageUrl)) {
      builder.append("<img src=\"");
      builder.append(imageUrl);
      builder.append("\"/>");
    }
    builder.append("</td>");
  }

  private static void insertItemTitle(StringBuilder builder, Item item) {
    builder.append("<a style=\"color:#fff; "
        + "text-decoration:none; display:inline-block;\"");
    // An href is written only for a non-null, non-whitespace link; otherwise the anchor has no
    // target.
    if (item.getLink() != null && !item.getLink().trim().equals("")) {
      builder.append(" href=\"");
      builder.append(StringEscapeUtils.escapeHtml4(item.getLink()));
      builder.append("\"");
    }
    builder.append(">"); //close the first opened tag

    builder.append("<b style=\"border-bottom:1px solid white\">");
    builder.append(StringEscapeUtils.escapeHtml4(item.getName()));
    builder.append("</b>");
    builder.append("</a>");
  }

  /**
   * Writes each escaped value followed by a break, then cuts the final 5 characters, the trailing
   * '<br/>'. With no values, the cut instead removes the '<br/>' that parseAndPopulate appends
   * after the title, which is why that append must come right before this call.
   */
  private static void insertItemDescription(StringBuilder builder, Item
      item) {
    for (String i : item.getValues()) {
      builder.append(StringEscapeUtils.escapeHtml4(i));
      builder.append("<br/>");
    }

    // Remove last <br/>.
    builder.delete(builder.length() - 5, builder.length());
  }
}
