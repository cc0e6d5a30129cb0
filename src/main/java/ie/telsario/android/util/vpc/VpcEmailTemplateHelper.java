/*
 * Prepares an email that shares a vehicle check report. It builds an HTML body with the report's
 * make and model in bold, converted to styled text, and a content URI that names the report file
 * for the attachment.
 */
package ie.telsario.android.util.vpc;

import android.net.Uri;
import android.text.Html;
import android.text.Spanned;

import ie.telsario.android.domain.vpc.VpcReport;

import java.io.File;

public class VpcEmailTemplateHelper {

    public Spanned getEmailBody( final VpcReport fullCheck )
    {
        final StringBuilder emailBuilder = new StringBuilder();
        emailBuilder.append( "Here is your Auto Trader Vehicle Check for:<br/>" );
        emailBuilder.append( "<br/><b>" ).append( fullCheck.getBasicCheck().getMake() ).append( " " );
        emailBuilder.append( fullCheck.getBasicCheck().getModel() ).append( "</b>" );
        emailBuilder.append( "<br/><br/>To view your Vehicle Check please click on the attached file to open the report in your browser.<br/><br/><br/>" );
        emailBuilder.append( "Sent from the AutoTrader <a href=\"https://play.google.com/store/apps/details?id=uk.co.autotrader.androidconsumersearch\">Android App.</a>" );
        return Html.fromHtml( emailBuilder.toString() );
    }

    public Uri getVpcHtmlAsUri( final File pathToReportHtml )
    {
        // Only the file's name is used and its directory is dropped, so a file at /x/report.html
        // gives a URI ending in /report.html under the fixed authority.
        return Uri.parse( "content://uk.co.autotrader.cacheFileProvider/" + pathToReportHtml.getName() );
    }
}
