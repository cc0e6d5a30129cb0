/*
 * Serializable pair of a VPC report and the HTML file made from it. isValid is true only when both
 * were supplied, and the final fields mean validity cannot change after construction.
 */
package ie.telsario.android.service.vpc;

import ie.telsario.android.domain.vpc.VpcReport;

import java.io.File;
import java.io.Serializable;

public class EmailVpcResponse implements Serializable
{
    private static final long serialVersionUID = -4602686996186959242L;
    
    private final File file;
    private final VpcReport report;
    
    public EmailVpcResponse(VpcReport report, File file)
    {
        this.report = report;
        this.file = file;
    }
    
    public boolean isValid()
    {
        return (this.file != null && this.report != null);
    }
    
    public File getFile()
    {
        return this.file;
    }
    
    public VpcReport getReport()
    {
        return this.report;
    }
}
