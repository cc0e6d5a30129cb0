package ie.telsario.android.service.billing;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.LiveApplicationObjectFactory;
import ie.telsario.android.PackageManagerBasedVersionString;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.vpc.PurchaseResult;
import ie.telsario.android.domain.vpc.request.VpcPayload;
import ie.telsario.android.google.billing.IabHelper;
import ie.telsario.android.google.billing.Purchase;
import ie.telsario.android.preferences.AppPreferences;
import ie.telsario.android.service.billing.tasks.CheckPurchasesTask;
import ie.telsario.android.service.billing.tasks.ConsumeVpcTask;
import ie.telsario.android.service.billing.tasks.GetVpcPriceTask;
import ie.telsario.android.service.billing.tasks.PurchaseVpcTask;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;

import org.apache.commons.lang3.StringUtils;

public class LiveGooglePlayService implements GooglePlayService {

    /**
     * Creates the billing helpers and billing tasks
     */
    private final LiveApplicationObjectFactory factory;

    /**
     * Broadcasting the event to all listeners
     */
    private final EventBus eventBus;

    /**
     * Defines if the Google Billing service is supported or not. This is cached so that the calculations don't need to be
     * performed upon each check.
     */
    private final boolean billingSupported;

    /**
     * Defines if Google Play is actually available or not. This is cached so that the calculations don't need to be performed
     * upon each check.
     */
    private final boolean googlePlayAvailable;
    /**
     * The IabHelper instance for making a purchase.
     */
    private IabHelper purchaseBillingHelper;

    /**
     * Both flags are computed once here and never change; with a null application both stay false
     * and no GCM registration is checked.
     */
    public LiveGooglePlayService(LiveApplicationObjectFactory factory, EventBus eventBus, TelsarioSearchApplication application) {
        this.factory = factory;
        this.eventBus = eventBus;

        // Check if Google Play services are available and whether the Play Store package is installed,
        // which is required for In-App billing
        boolean billingSupported = false;
        boolean googlePlayAvailable = false;
        if (application != null) {
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(application);
            googlePlayAvailable = (resultCode == ConnectionResult.SUCCESS);
            if (googlePlayAvailable) {
                try {
                    // Billing also needs the Play Store package; flags 0 request no extra info,
                    // and a missing package leaves billingSupported false.
                    application.getPackageManager().getApplicationInfo("com.android.vending",
                            0);
                    // It will only get here if it finds the application
                    billingSupported = true;
                } catch (PackageManager.NameNotFoundException ignored) {
                }
                // GCM registration is only considered when Play services are available, and may
                // fire GCM_REGISTER during construction.
                registerWithGCMIfNeeded(application);
            }
        }
        this.billingSupported = billingSupported;
        this.googlePlayAvailable = googlePlayAvailable;
    }

    @Override
    public boolean isBillingSupported() {
        return billingSupported;
    }

    @Override
    public boolean isGooglePlayAvailable() {
        return googlePlayAvailable;
    }

    /**
     * Fires {@link ie.telsario.android.domain.SystemEvent#GCM_REGISTER}
     * if a GCM registration is required.
     */
    private void registerWithGCMIfNeeded(TelsarioSearchApplication application) {
        if (requiresGCMRegistration(application)) {
            eventBus.activateSystemEvent(SystemEvent.GCM_REGISTER);
        }
    }

    /**
     * A registration is required if there is no stored GCM registration id or if the
     * app version differs from the one stored with the registration.
     */
    private boolean requiresGCMRegistration(TelsarioSearchApplication application) {
        AppPreferences applicationPreferences = application.getApplicationPreferences();
        String registrationId = applicationPreferences.getGcmRegistrationId();
        boolean registrationRequired = true;

        if (StringUtils.isNotBlank(registrationId)) {
            // If the app has been updated then force a re-registration again.
            String gcmAppVersion = applicationPreferences.getGcmAppVersion();
            // For example a registration stored under version "1.2" is redone once the app reports
            // "1.3"; a blank id always requires registration.
            registrationRequired = !StringUtils.equals(PackageManagerBasedVersionString.getAppVersion(application), gcmAppVersion);
        }

        return registrationRequired;
    }

    @Override
    public void getVpcPrice() {
        // Each request gets its own helper; the task only runs once setup succeeds, otherwise the
        // setup listener reports the failure.
        IabHelper helper = factory.createBillingHelper();

        GetVpcPriceTask getPriceTask = factory.createVpcPriceTask(helper, eventBus);

        helper.startSetup(factory.createGooglePlayOnSetupFinishedListener(getPriceTask));
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean processedResult = false;

        if (purchaseBillingHelper != null) {
            // A result is processed only after purchaseVpc; the helper is cleared either way, so a
            // later result with no new purchase returns false.
            processedResult = purchaseBillingHelper.handleActivityResult(requestCode, resultCode, data);

            // Null the billing helper regardless of success
            purchaseBillingHelper = null;
        }

        return processedResult;
    }

    @Override
    public void purchaseVpc(VpcPayload payload, PurchaseResult purchaseListener, AppCompatActivity activity) {
        // Only the latest purchase helper is kept and handleActivityResult uses it.
        purchaseBillingHelper = factory.createBillingHelper();

        PurchaseVpcTask purchaseTask = factory.createPurchaseVpcTask(purchaseBillingHelper, purchaseListener, payload, activity);

        GooglePlayOnSetupFinishedListener callbackListener = factory.createGooglePlayOnSetupFinishedListener(purchaseTask);

        purchaseBillingHelper.startSetup(callbackListener);
    }

    @Override
    public void consumeVpc(Purchase purchase) {
        IabHelper consumeBillingHelper = factory.createBillingHelper();

        // The purchase is consumed on a fresh helper, independent of the one used to buy it.
        ConsumeVpcTask consumeVpcTask = factory.createConsumeVpcTask(consumeBillingHelper, purchase);

        consumeBillingHelper.startSetup(factory.createGooglePlayOnSetupFinishedListener(consumeVpcTask));
    }

    @Override
    public void checkPurchases() {
        IabHelper billingHelper = factory.createBillingHelper();

        CheckPurchasesTask checkPurchasesTask = factory.createCheckPurchasesTask(billingHelper, eventBus);

        billingHelper.startSetup(factory.createGooglePlayOnSetupFinishedListener(checkPurchasesTask));
    }

    @Override
    public void getOpenSourceSoftwareLicenseInfo(Context context) {
        // The licence information is not loaded; an empty licence is sent
        eventBus.activateSystemEvent(SystemEvent.RETRIEVED_LICENCE, EventBus.createEventParam(EventKey.LICENCE, ""));
    }
}
