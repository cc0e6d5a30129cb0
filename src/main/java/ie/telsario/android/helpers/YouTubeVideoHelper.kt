/*
 * Builds an HTML page that embeds a YouTube player in an iframe, then controls that player from a
 * WebView. prepareWebViewForVideo turns on JavaScript and loads the page from getYouTubeHTML. That
 * page ends with the script from youtubeAPIjs, which loads the iframe API and, once the API is
 * ready, assigns the global player variable. pauseVideo and playVideo call methods on that
 * variable through evaluateJavascript, so they only work once the page and the API have finished
 * loading.
 */
package ie.telsario.android.helpers

import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView

class YouTubeVideoHelper {

    companion object {

        fun getYouTubeHTML(id: String): String {
            // The query string sets rel=0, fs=0, playsinline=1 and enablejsapi=1. The enablejsapi
            // flag is what lets the script appended below control this frame.
            return "<html><body style=\"background-color: black; margin: 0;\"><iframe id=\"iframe-player\" class=\"youtube-player\" style=\"\" type=\"text/html\" " +
                    "width=\"100%\" height=\"100%\" src=\"https://www.youtube.com/embed/" +
                    id +
                    "?rel=0&fs=0&playsinline=1&enablejsapi=1\" frameborder=\"0\" />" +
                    youtubeAPIjs() + "</body></html>"
        }


        fun prepareWebViewForVideo(webView: WebView, id: String) {
            val webSettings: WebSettings  = webView.settings
            webSettings.javaScriptEnabled = true
            webView.webChromeClient = object : WebChromeClient() {}
            webView.loadData(getYouTubeHTML(id), "text/html", "UTF-8")
        }

        fun stopVideo(webView: WebView) {
            webView.loadUrl("")
        }

        fun pauseVideo(webView: WebView) {
            webView.evaluateJavascript("player.pauseVideo();", null)
        }

        fun playVideo(webView: WebView) {
            webView.evaluateJavascript("player.playVideo();", null)
        }

        fun isEnabled(): Boolean {
            return true
        }

        // Loads the YouTube iframe API and binds the embedded player to the global "player" variable
        fun youtubeAPIjs(): String {
            // The 'iframe-player' id passed to YT.Player must match the iframe id written in
            // getYouTubeHTML, or the player variable will not be bound to the embedded frame.
            return "<script type=\"text/javascript\">\n" +
                    "  var tag = document.createElement('script');\n" +
                    "  tag.id = 'iframe-js';\n" +
                    "  tag.src = 'https://www.youtube.com/iframe_api';\n" +
                    "  var firstScriptTag = document.getElementsByTagName('script')[0];\n" +
                    "  firstScriptTag.parentNode.insertBefore(tag, firstScriptTag);" +
                    "  var player;\n" +
                    "  function onYouTubeIframeAPIReady() {\n" +
                    "    player = new YT.Player('iframe-player', {\n" +
                    "        events: {\n" +
                    "        }\n" +
                    "    });\n" +
                    "  }\n" +
                    "</script>\n"
        }
    }
}
