package ie.telsario.android.domain.fpa.techspecs;

import java.io.Serializable;

/**
 * This interface is a top level type that is implemented by all the different types of features and
 * specification details.
 */
public interface SpecDetail extends Serializable {

    /**
     * The row label. The enum spec types return their fixed title here.
     */
    public String getTitle();
}
