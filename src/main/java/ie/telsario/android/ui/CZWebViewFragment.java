/*
 * Fragment that hosts a WebView for a URL set through setInitialUri, with JavaScript, file access
 * and DOM storage enabled and with support for HTML file uploads. When a page asks for a file,
 * CZWebChromeClient checks storage permission, wraps the WebView's Uri[] callback in a single-Uri
 * callback and creates a new UploadHandler. That handler opens a system chooser for any openable
 * content. The picked result comes back through onActivityResult under FILE_SELECTED, and the
 * handler passes it to the page. The URL survives recreation through the saved-state Bundle.
 */
package ie.telsario.android.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import ie.telsario.android.ui.sell.ATWebViewClient;

import merlin.search.android.R;

public class CZWebViewFragment extends BaseFragment {

    /**
     * Request code sent with the storage permission request in hasPermission.
     */
    public static final int READ_EXTERNAL_STORAGE_PERMISSION_CALLBACK_CODE = 222;
    private WebView myWebView;
    private String initialUri;
    /**
     * Bundle key that onSaveInstanceState writes initialUri under and onCreateView reads it back
     * from.
     */
    private String savedUriKey = "kSavedWebUriKey";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_activity, container, false);
        myWebView = (WebView) view.findViewById(R.id.webview);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setAllowFileAccess(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.setWebChromeClient(new CZWebChromeClient());
        myWebView.setWebViewClient(new ATWebViewClient(getEventBus()));
        // A URL set through setInitialUri before the view exists wins over the saved one, so the
        // saved key is read only when nothing was set, as after recreation.
        if (initialUri == null && savedInstanceState != null) {
            initialUri = savedInstanceState.getString(savedUriKey);
        }
        myWebView.loadUrl(initialUri);
        return view;
    }

    public void setInitialUri(String url) {
        this.initialUri = url;
        // The launchers reuse the fragment they find by class; one already showing keeps its view,
        // so it loads the new page itself.
        if (getView() != null) {
            myWebView.loadUrl(url);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the last URL passed in, not the page the user reached inside the WebView, so
        // recreation reloads that URL.
        outState.putString(savedUriKey, initialUri);
    }

    /**
     * Gives the upload handler the outer fragment, for starting activities and reading strings.
     */
    public class Controller {
        static final int FILE_SELECTED = 4; // Request code for selecting a
        // file.

        CZWebViewFragment getFragment() {
            return CZWebViewFragment.this;
        }
    }

    public class UploadHandler {
        private Controller mController;
        private boolean mCaughtActivityNotFoundException;
        private ValueCallback<Uri> mUploadMessage;

        public UploadHandler(Controller controller) {
            mController = controller;
        }

        /**
         * A cancel that arrives while mCaughtActivityNotFoundException is set clears the flag and
         * leaves the page callback unanswered. Otherwise a non-OK result or a null intent gives
         * null, which tells the page no file was chosen.
         */
        void onResult(int resultCode, Intent intent) {

            if (resultCode == Activity.RESULT_CANCELED && mCaughtActivityNotFoundException) {
                mCaughtActivityNotFoundException = false;
                return;
            }
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();

            // mUploadMessage is kept after answering, so this handler's openFileChooser would
            // return early from now on; each new request therefore gets a new UploadHandler.
            mUploadMessage.onReceiveValue(result);
            mCaughtActivityNotFoundException = false;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // this shouldn't be necessary, but just to make sure
            if (mUploadMessage != null) {
                return;
            }
            // Held so onResult can answer it once the picker returns.
            mUploadMessage = uploadMsg;

            startActivity(createDefaultOpenableIntent());
        }

        private void startActivity(Intent intent) {
            try {
                // Started through the fragment so the result arrives in
                // CZWebViewFragment.onActivityResult with FILE_SELECTED.
                mController.getFragment().startActivityForResult(intent, Controller.FILE_SELECTED);
            } catch (ActivityNotFoundException e) {
                // no app can handle the chooser; ignored
            }
        }

        private Intent createDefaultOpenableIntent() {
            // Create and return a chooser with only the documents...
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");

            // Called with no arguments, so EXTRA_INITIAL_INTENTS is an empty array and the chooser
            // lists only apps for the GET_CONTENT intent.
            Intent chooser = createChooserIntent();
            chooser.putExtra(Intent.EXTRA_INTENT, i);
            return chooser;
        }

        private Intent createChooserIntent(Intent... intents) {
            Intent chooser = new Intent(Intent.ACTION_CHOOSER);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
            chooser.putExtra(Intent.EXTRA_TITLE, mController.getFragment().getResources().getString(R.string.choose_upload));
            return chooser;
        }
    }

    UploadHandler mUploadHandler;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only file-picker results go to the handler, which stays null until a page has asked for
        // a file.
        if (requestCode == Controller.FILE_SELECTED) {
            // Chose a file from the file picker.
            if (null != mUploadHandler) {
                mUploadHandler.onResult(resultCode, intent);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Returns true only on API 23 and up with READ_EXTERNAL_STORAGE granted. Without the grant it
     * also starts the permission request and returns false, and below API 23 it returns false
     * without asking.
     */
    private boolean hasPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_PERMISSION_CALLBACK_CODE);
            }
        }
        return false;
    }

    class CZWebChromeClient extends WebChromeClient {

        // Opens the file picker for an <input type=file> upload.
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // A new handler per request, so a callback kept from an earlier upload cannot block
            // this one.
            CZWebViewFragment.this.mUploadHandler = new UploadHandler(new Controller());
            CZWebViewFragment.this.mUploadHandler.openFileChooser(uploadMsg);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Below API 23 hasPermission is false but the version test fails, so the picker still
            // opens. On 23 and up without the grant this returns false, telling the WebView no
            // chooser is shown while the permission dialog is pending.
            if (!hasPermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return false;
            }

            // Adapts the single-Uri result to the Uri[] the WebView expects: a chosen Uri becomes
            // a one-element array and null stays null for a cancel.
            ValueCallback<Uri> val = new ValueCallback<Uri>() {

                @Override
                public void onReceiveValue(Uri value) {
                    Uri[] tempVal = null;
                    if (value != null) {
                        tempVal = new Uri[]{value};
                    }
                    filePathCallback.onReceiveValue(tempVal);
                }

            };

            openFileChooser(val);

            // Returning true commits to calling filePathCallback later, which happens through
            // UploadHandler.onResult.
            return true;
        }
    }
}
