package ie.telsario.android.ui;

import android.os.Bundle;

/**
 * Callback that receives a response code and a Bundle of result data.
 */
public interface ResponseHandler {

    public void handleResponse(int responseCode, Bundle resultData);

}
