/*
 * Lets a web page in a WebView ask the app to pick a photo and upload it. The page calls the
 * object registered as "Android" with a JSON request. The parsed upload target is stored, and the
 * photo picker is launched. When the host passes the picker result to onActivityResult, the chosen
 * image is copied into the picker's temp file, and a REQUEST_UPLOAD_SELL_IMAGE event is fired on
 * the event bus carrying the file path and target url. handleUploadComplete then reloads the page
 * and shows any network error. The pending target is kept across recreation by onSaveInstanceState
 * and restoreState.
 */
package ie.telsario.android.ui.image.upload;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.ui.sell.ATWebViewClient;
import ie.telsario.android.ui.widget.ATIntentPicker;
import ie.telsario.android.util.AndroidUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class ImageUploadHelper {

    /**
     * Receives the upload request event and is also handed to the WebViewClient installed in the
     * constructor.
     */
    private EventBus eventBus;
    private WebView webView;

    /* Upload target requested by the web page; cleared once the picked image has been handled. */
    private ImageUrlData imageUrlData;

    /**
     * Wires three things: the page-to-native bridge, a retry button that reloads the page, and the
     * WebViewClient. JavaScript is enabled so page scripts can reach the bridge under the name
     * "Android".
     */
    public ImageUploadHelper(final Fragment fragment, EventBus eventBus, final WebView webView, View retryImageButton) {
        this.eventBus = eventBus;
        this.webView = webView;

        // Stores the request even when it is null (an unparsable request) and still opens the
        // picker. A null target is then reported as unavailable in onActivityResult.
        final WebAppInterface webAppInterface = new WebAppInterface(new WebAppInterface.Callback() {
            @Override
            public void call(ImageUrlData imageUrlData) {
                setImageUrlData(imageUrlData);
                ATIntentPicker.startPicker(fragment); // responsible for image selection
            }
        });
        retryImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    webView.reload();
                }
            }
        });
        webView.addJavascriptInterface(webAppInterface, "Android");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new ATWebViewClient(eventBus));
    }

    /**
     * Accepts null because either stream may never have been opened before a failure. Close errors
     * are dropped so that the second stream is still closed.
     */
    private void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Reloads the page and hides the spinner. A popup is shown only when NETWORK_ERROR holds
     * non-blank text, so a missing or blank value ends with no message.
     */
    public void handleUploadComplete(Map<EventKey, Object> parameterMap, AppCompatActivity activity, View retrySpinner) {
        String failureErrorMsg = (String) EventBus.getParameter(EventKey.NETWORK_ERROR, parameterMap);
        if (webView != null) {
            webView.reload();
        }
        if (retrySpinner != null) {
            retrySpinner.setVisibility(View.GONE);
        }
        if (StringUtils.isNotBlank(failureErrorMsg)) {
            AndroidUtils.displayPopUpMessage(activity, failureErrorMsg, false);
        }
    }

    /**
     * Ignores every result except a successful SELECT_PHOTO, and in that case leaves imageUrlData
     * untouched. Without a pending target it shows the unavailable message. Otherwise it copies
     * the picked image and sends the upload event.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, View retrySpinner, AppCompatActivity activity) {
        if (requestCode == ATIntentPicker.SELECT_PHOTO && resultCode == Activity.RESULT_OK) {
            if (imageUrlData != null) {
                if (retrySpinner != null) {
                    retrySpinner.setVisibility(View.VISIBLE);
                }
                FileInputStream uploadFileInputStream = null;
                FileOutputStream copyStream = null;
                File saveFile = ATIntentPicker.getTempFile();
                try {
                    if (data != null) {
                        /* Without a returned uri nothing is copied, but the temp file is still
                         * checked below.
                         */
                        Uri uriForImage = data.getData();
                        if (uriForImage != null) {
                            // The output stream is opened before the descriptor, so if opening the
                            // descriptor throws, the finally block still closes it.
                            copyStream = new FileOutputStream(saveFile);
                            /* Read the image through a file descriptor and copy it into the temp file */
                            ParcelFileDescriptor parcelFileDescriptor = activity.getContentResolver().openFileDescriptor(uriForImage, "r");
                            uploadFileInputStream = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
                            IOUtils.copy(uploadFileInputStream, copyStream);
                        }
                    }

                    // The upload event is sent only if the temp file has content. For example, a
                    // copied image yields a map of FILE_PATH to the temp file's absolute path and
                    // UPLOAD_IMAGE_URL to the page's "url" value.
                    if (ATIntentPicker.isNotEmpty(saveFile)) {
                        Map<EventKey, Object> parameterMap = new HashMap<>();
                        parameterMap.put(EventKey.FILE_PATH, saveFile.getAbsolutePath());
                        parameterMap.put(EventKey.UPLOAD_IMAGE_URL, imageUrlData.uploadUrl);
                        eventBus.activateSystemEvent(SystemEvent.REQUEST_UPLOAD_SELL_IMAGE, parameterMap);
                    } else {
                        AndroidUtils.displayPopUpMessage(activity, "Failed to attach photo, please try again at https://selling.example", false);
                    }
                } catch (Exception ex) {
                    AndroidUtils.displayPopUpMessage(activity, "The service is temporarily unavailable, please try again at https://selling.example", false);
                } finally {
                    // Clearing happens in finally, so each page request is consumed by one picker
                    // result, whether the upload succeeded or failed.
                    imageUrlData = null;
                    closeStream(copyStream);
                    closeStream(uploadFileInputStream);
                }
            } else {
                AndroidUtils.displayPopUpMessage(activity, "The service is temporarily unavailable, please try again at https://selling.example", false);
            }
        }
    }

    /**
     * The back key first walks back through the WebView history. The listener reacts only to
     * ACTION_DOWN, so one press steps back once. It returns false when there is no history, so the
     * key falls through to normal handling.
     */
    public void setupBackButtonListener() {
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });
    }

    public void setImageUrlData(ImageUrlData imageUrlData) {
        this.imageUrlData = imageUrlData;
    }

    public static List<SystemEvent> getImageUploadEvents() {
        // Arrays.asList gives a fixed-size list, so callers cannot add to it.
        return Arrays.asList(SystemEvent.UPLOAD_SELL_IMAGE_COMPLETE);
    }

    /**
     * Saves the WebView history and the pending target under "imageUrlDateKey". restoreState reads
     * the same key, so the two must stay in step.
     */
    public void onSaveInstanceState(Bundle bundle) {
        if (webView != null) {
            webView.saveState(bundle);
        }
        bundle.putSerializable("imageUrlDateKey", imageUrlData);
    }

    /**
     * A null bundle means a fresh start, so the given url is loaded. Otherwise history and the
     * pending target, possibly null, are restored. With no WebView, nothing is loaded or restored.
     */
    public void restoreState(Bundle savedInstanceState, String url) {
        if (webView != null) {
            if (savedInstanceState == null) {
                webView.loadUrl(url);
            } else {
                webView.restoreState(savedInstanceState);
                ImageUrlData imageUrlData = (ImageUrlData) savedInstanceState.getSerializable("imageUrlDateKey");
                setImageUrlData(imageUrlData);
            }
        }
    }

    static class WebAppInterface {

        private final Callback callback;

        public WebAppInterface(Callback callback) {
            this.callback = callback;
        }

        /**
         * Parses JSON such as {"url":"u"} into an ImageUrlData whose uploadUrl is "u". If parsing
         * throws, the callback gets null.
         */
        @JavascriptInterface
        public void uploadNativeImage(String requestArgsString) {

            ImageUrlData imageUrlData = null;

            try {
                Gson gson = new Gson();
                imageUrlData = gson.fromJson(requestArgsString, ImageUrlData.class);
            } catch (Exception ignore) {
                /* An unparsable request is passed on as null */
            } finally {
                // Runs in finally so the callback fires once per call, whether parsing succeeded
                // or failed.
                callback.call(imageUrlData);
            }
        }

        interface Callback {
            void call(ImageUrlData imageUrlData);
        }
    }

    /**
     * Serializable so it can be stored in the saved-state Bundle.
     */
    static class ImageUrlData implements Serializable {

        private static final long serialVersionUID = 6054363125839057893L;

        /**
         * Maps the JSON key "url" onto this field.
         */
        @SerializedName("url")
        public String uploadUrl;

    }

}
