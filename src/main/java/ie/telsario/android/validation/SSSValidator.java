/*
 * Decides whether a search parameter's value is added for a refinement. A null value is never
 * added. For MAKE it is always added, for CAR_TYPE never, and for other refinements only when the
 * parameter is not forced.
 */
package ie.telsario.android.validation;

import ie.telsario.android.domain.search.SearchParameter;
import ie.telsario.android.domain.search.SearchRefinement;

public class SSSValidator {

    public static boolean shouldAddParameterValue( final SearchParameter parameter, final SearchRefinement refinementUrlSegment )
    {
        return parameter.getValue() != null && (( refinementUrlSegment != SearchRefinement.CAR_TYPE && parameter.isNotForced() ) || refinementUrlSegment == SearchRefinement.MAKE );
    }
}
