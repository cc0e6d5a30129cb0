package ie.telsario.android.domain.search;

import java.io.Serializable;

/**
 * The <code>SearchParameter</code> interface defines a search parameter
 */
public interface SearchParameter extends Serializable {

    String getValue();

    String getName();

    boolean isNotForced();

    boolean isForced();

    /**
     * Each implementation decides what state the copy carries.
     */
    SearchParameter copy();
}
