package ie.telsario.android.helpers;

import android.webkit.CookieManager;
import android.webkit.WebView;

import com.tealium.internal.listeners.WebViewCreatedListener;
import com.tealium.library.Tealium;

import ie.telsario.android.TelsarioSearchApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EnvironmentSwitch {
    private static EnvironmentSwitch ourInstance = new EnvironmentSwitch();

    private TelsarioSearchApplication telsarioSearchApplication;
    private EnvironmentTypes bannerEnvironment;
    private EnvironmentTypes locationEnvironment;
    private EnvironmentTypes serverEnvironment;
    private EnvironmentTypes rateMyAppEnvironment;
    private EnvironmentTypes requestLoggingEnvironment;
    private EnvironmentTypes tealiumEnvironment;
    private EnvironmentTypes tealiumLoggingEnvironment;
    private EnvironmentTypes bannerService;

    public static EnvironmentSwitch getInstance() {
        return ourInstance;
    }

    private EnvironmentSwitch() {
        bannerEnvironment = EnvironmentTypes.kEnvironmentLive;
        locationEnvironment = EnvironmentTypes.kEnvironmentLive;
        serverEnvironment = EnvironmentTypes.kEnvironmentLive;
        rateMyAppEnvironment = EnvironmentTypes.kEnvironmentLive;
        requestLoggingEnvironment = EnvironmentTypes.kEnvironmentLive;
        tealiumEnvironment = EnvironmentTypes.kEnvironmentLive;
        tealiumLoggingEnvironment = EnvironmentTypes.kEnvironmentLive;
        bannerService = EnvironmentTypes.kEnvironmentDFP;
    }

    public void setTelsarioSearchApplication(TelsarioSearchApplication telsarioSearchApplication) {
        this.telsarioSearchApplication = telsarioSearchApplication;
    }

    public String environmentFilter(String searchTerm) {
        EnvironmentTypes environmentType = EnvironmentTypes.kEnvironmentNone;

        if(searchTerm != null && searchTerm.length() >= 4) {
            Pattern pattern = Pattern.compile("^(QA|LIVE|DEV|OAS|DFP)_(LOCATION|BANNERS|SERVERS|RATING|REQUESTS|TEALIUM|TEALIUMLOGS)$");
            Matcher matcher = pattern.matcher(searchTerm);
            if(matcher.matches() && matcher.groupCount() >= 2) {
                String environment = matcher.group(1);
                String group = matcher.group(2);

                switch (environment) {
                case "LIVE":
                    environmentType = EnvironmentTypes.kEnvironmentLive;
                    break;
                case "QA":
                    environmentType = EnvironmentTypes.kEnvironmentQA;
                    break;
                case "DEV":
                    environmentType = EnvironmentTypes.kEnvironmentDev;
                    break;
                case "OAS":
                    environmentType = EnvironmentTypes.kEnvironmentOAS;
                    break;
                case "DFP":
                    environmentType = EnvironmentTypes.kEnvironmentDFP;
                    break;
                }

                if (environmentType != EnvironmentTypes.kEnvironmentNone && environmentType != EnvironmentTypes.kEnvironmentOAS && environmentType != EnvironmentTypes.kEnvironmentDFP) {
                    switch (group) {
                    case "BANNERS":
                    	bannerEnvironment = environmentType;
                        searchTerm = "";
                        break;
                    case "LOCATION":
                        locationEnvironment = environmentType;
                        searchTerm = "";
                        break;
                    case "SERVERS":
                        serverEnvironment = environmentType;
                        searchTerm = "";
                        break;
                    case "RATING":
                        rateMyAppEnvironment = environmentType;
                        searchTerm = "";
                        break;
                    case "REQUESTS":
                        requestLoggingEnvironment = environmentType;
                        searchTerm = "";
                        break;
                    case "TEALIUM":
                        tealiumEnvironment = environmentType;
                        initialiseTealium();
                        searchTerm = "";
                        break;
                    case "TEALIUMLOGS":
                        tealiumLoggingEnvironment = environmentType;
                        initialiseTealium();
                        searchTerm = "";
                        break;
                    }
                }

                if((environmentType == EnvironmentTypes.kEnvironmentOAS  || environmentType == EnvironmentTypes.kEnvironmentDFP) && group.equals("BANNERS")) {
                    bannerService = environmentType;
                    searchTerm = "";
                }
            }
        }

        return searchTerm;
    }

    public EnvironmentTypes getBannerEnvironment() {
        return bannerEnvironment;
    }

    public EnvironmentTypes getLocationEnvironment() {
        return locationEnvironment;
    }

    public EnvironmentTypes getServerEnvironment() {
        return serverEnvironment;
    }

    public EnvironmentTypes getRequestLoggingEnvironment() {
        return requestLoggingEnvironment;
    }

    public EnvironmentTypes getRateMyAppEnvironment() {
        return rateMyAppEnvironment;
    }

    public EnvironmentTypes getTealiumEnvironment() {
        return tealiumEnvironment;
    }

    public EnvironmentTypes getTealiumLoggingEnvironment() {
        return tealiumLoggingEnvironment;
    }

    public EnvironmentTypes getBannerService() {
        return bannerService;
    }

    public TelsarioSearchApplication getTelsarioSearchApplication() {
        return telsarioSearchApplication;
    }

    public void setBannerService(EnvironmentTypes bannerService) {
        this.bannerService = bannerService;
    }

    public void initialiseTealium() {
        if(telsarioSearchApplication != null) {
            String environment = "prod";

            if(tealiumEnvironment == EnvironmentTypes.kEnvironmentQA) {
                environment = "qa";
            }

            if(tealiumEnvironment == EnvironmentTypes.kEnvironmentDev) {
                environment = "dev";
            }

            Tealium.Config config = Tealium.Config.create(telsarioSearchApplication, "YOUR_TEALIUM_ACCOUNT", "YOUR_TEALIUM_PROFILE", environment);

            config.getEventListeners().add(new WebViewCreatedListener() {
                @Override
                public void onWebViewCreated(WebView webView) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setAcceptCookie(true);
                    cookieManager.setAcceptThirdPartyCookies(webView, true);
                    CookieManager.setAcceptFileSchemeCookies(true);
                }
            });

            // Silence Tealium logging.
            config.setForceOverrideLogLevel("SILENT");

            Tealium.createInstance("main", config);
        }
    }
}
