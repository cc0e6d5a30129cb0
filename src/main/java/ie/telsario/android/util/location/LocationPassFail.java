/*
 * Callbacks through which the listener reports a fix or a failed search.
 */
package ie.telsario.android.util.location;

import android.location.Location;

interface LocationPassFail {

    void onSuccess( Location location );

    void onFailure();
}
