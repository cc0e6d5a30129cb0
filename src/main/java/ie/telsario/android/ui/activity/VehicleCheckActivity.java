/*
 * Drives the paid vehicle check flow. When the back stack is empty, doResume shows the basic check
 * fragment. A VPC_REPORT_SAVED event starts a Google Play purchase for the report's VRM and user
 * details, and the result holder is handed to the billing service. doResume reads that holder:
 * success publishes UPDATE_VPC_REPORT and REQUEST_VPC_APPROVED_CHECK and then consumes the
 * purchase, while failure publishes DELETE_VPC_REPORT. A later RETRIEVED_VPC_REPORT event either
 * shows the approved report or reports a failure. purchaseResult and vpcReport are saved and
 * restored across recreation so the flow can continue.
 */
package ie.telsario.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;

import ie.telsario.android.base64.LiveProxyBase64;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.vpc.ApprovedCheck;
import ie.telsario.android.domain.vpc.BillingStatus;
import ie.telsario.android.domain.vpc.PurchaseResult;
import ie.telsario.android.domain.vpc.VpcReport;
import ie.telsario.android.domain.vpc.request.ApproveCheckRequest;
import ie.telsario.android.domain.vpc.request.UserDetails;
import ie.telsario.android.domain.vpc.request.VerificationPacket;
import ie.telsario.android.domain.vpc.request.VpcPayload;
import ie.telsario.android.domain.vpc.request.VpcPurchaseData;
import ie.telsario.android.google.billing.Purchase;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.link.LinkTracker;
import ie.telsario.android.service.tracking.page.PageTracker;
import ie.telsario.android.ui.vpc.VehicleCheckApprovedReportFragment;
import ie.telsario.android.ui.vpc.VehicleCheckBasicCheckFragment;
import ie.telsario.android.util.AndroidUtils;
import ie.telsario.android.util.FragmentHelper;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class VehicleCheckActivity extends BaseEventActivity {

	/**
	 * Bundle key used by both doSaveInstanceState and doRestoreInstanceState for vpcReport.
	 */
	private static final String VPC_REPORT_KEY = "vpcReportKey";

	/**
	 * Created per purchase and given to the billing service; doResume acts on it once it holds a
	 * result, and both handlers reset it to null so a result is handled once.
	 */
	private PurchaseResult purchaseResult;
	/**
	 * Report being bought; set in launchPurchaseFlow or restored from the bundle, and its VRM
	 * identifies it in the update, download and delete events.
	 */
	private VpcReport vpcReport;
	
	@Override
	protected void doCreate(Bundle savedInstanceState) {
		configureActionBar();
	}
	
	@Override
	protected void doResume() {
		// Only with an empty back stack is the basic check fragment, looked up by class, launched
		// full screen.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			Fragment vpcPriceFragment = FragmentHelper.findFragment(getSupportFragmentManager(), VehicleCheckBasicCheckFragment.class);
		
			FragmentHelper.launchFragmentFullScreen(getSupportFragmentManager(), vpcPriceFragment, true);
		}

		// Any result other than FAIL is treated as success; a result restored from the bundle is
		// also processed here once the activity resumes.
		if (purchaseResult != null &&  purchaseResult.getResult() != null) {
            switch (purchaseResult.getResult()) {
                case FAIL:
                    handlePurchaseFailed(purchaseResult.getMessage());
                    break;

                default:
                    handlePurchaseSuccess(purchaseResult.getPurchase());
                    break;
            }
        }
	}

	@Override
	protected void doActivityResult(int requestCode, int resultCode, Intent data) {
		// The Google Play service gets the activity result first; the base handling runs only when
		// that service does not claim it.
		if (!(getCSAApplication().getGooglePlayService().handleActivityResult(requestCode, resultCode, data))) {
			super.doActivityResult(requestCode, resultCode, data);
		}
	}


    @Override
	public Collection<SystemEvent> getEventsToListenFor() {
		return Arrays.asList(SystemEvent.REQUEST_VPC_PRICE, SystemEvent.RETRIEVED_VPC_REPORT, SystemEvent.VPC_REPORT_SAVED, SystemEvent.PROMPT_DIALOG_DISMISSED);
	}

	@Override
	public void onEvent(SystemEvent event, Map<EventKey, Object> eventParameters) {
		switch (event) {
		case VPC_REPORT_SAVED:
			// Saving the report is what starts the purchase.
			launchPurchaseFlow(eventParameters);
			break;
		case REQUEST_VPC_PRICE:
			requestVpcPrice();
			break;
		case RETRIEVED_VPC_REPORT:
			onReportRetrieved(eventParameters);
			break;
		case PROMPT_DIALOG_DISMISSED:
			// Dismissing a prompt dialog closes the whole activity.
			finish();
			break;

		}
	}

	private void launchPurchaseFlow(Map<EventKey, Object> eventParameters) {
		// Stored in the field because the success and failure handlers run in later calls and
		// still need this report.
		vpcReport = (VpcReport) EventBus.getParameter(EventKey.VPC_REPORT, eventParameters);

		VpcPayload vpcPayload = new VpcPayload();
        vpcPayload.setVrm(vpcReport.getVrm());
        vpcPayload.setUserDetails((UserDetails)EventBus.getParameter(EventKey.VPC_USER_DETAILS, eventParameters));

    	// A new holder replaces any earlier one for each purchase started.
    	purchaseResult = new PurchaseResult();
        getCSAApplication().getGooglePlayService().purchaseVpc(vpcPayload, purchaseResult, this);
	}

	public void handlePurchaseSuccess(Purchase purchase) {
		// Cleared first so a later doResume cannot process this purchase again.
		purchaseResult = null;
    	
		markButtonAsDownloading();

		// The developer payload is read back as JSON into a VpcPayload; when it is absent, a new
		// empty VpcPayload is used instead.
		String devPayload = purchase.getDeveloperPayload();

		VpcPayload payload;
		
		if (devPayload != null) {
			Gson gson = new Gson();
			payload = gson.fromJson(devPayload, VpcPayload.class);
		} else {
			payload = new VpcPayload();
		}

		// The report is marked purchased and the approved check is requested before the purchase
		// is consumed.
		updateAsPurchased(purchase, payload);
		downloadReport(purchase, payload);

		getCSAApplication().getGooglePlayService().consumeVpc(purchase);
	}

	private void downloadReport(Purchase purchase, VpcPayload vpcPayload) {
		// The order id ties the approved-check request to this Play purchase.
		ApproveCheckRequest approveCheckRequest = new ApproveCheckRequest(purchase.getOrderId(), vpcPayload.getVrm(), vpcPayload.getUserDetails());
		// The raw purchase JSON and its signature form the verification packet sent with the
		// request.
		VerificationPacket verificationPacket = new VerificationPacket(purchase.getOriginalJson(), purchase.getSignature(), new LiveProxyBase64());

		Map<EventKey, Object> eventParameters = new HashMap<EventKey, Object>();
		eventParameters.put(EventKey.APPROVED_CHECK_REQUEST, approveCheckRequest);
		eventParameters.put(EventKey.VERIFICATION_PACKET, verificationPacket);
		eventParameters.put(EventKey.VPC_REPORT, vpcReport);

		EventBus eventBus = getEventBus();
		eventBus.activateSystemEvent(SystemEvent.REQUEST_VPC_APPROVED_CHECK, eventParameters);
	}

	private void updateAsPurchased(Purchase purchase, VpcPayload vpcPayload) {
		VpcPurchaseData purchaseData = new VpcPurchaseData();
		purchaseData.setOrderId(purchase.getOrderId());
		purchaseData.setSignature(purchase.getSignature());
		purchaseData.setOriginalJson(purchase.getOriginalJson());
		purchaseData.setUserDetails(vpcPayload.getUserDetails());

		Map<EventKey, Object> eventParameters = new HashMap<EventKey, Object>();
		eventParameters.put(EventKey.VPC_REPORT, vpcReport);
		// UPDATE_VPC_REPORT carries the report, its PURCHASED billing status and the order id,
		// signature, raw JSON and user details.
		eventParameters.put(EventKey.VPC_BILLING_STATUS, BillingStatus.PURCHASED);
		eventParameters.put(EventKey.VPC_PURCHASE_DATA, purchaseData);

		EventBus eventBus = getEventBus();
		eventBus.activateSystemEvent(SystemEvent.UPDATE_VPC_REPORT, eventParameters);
	}

	private void markButtonAsDownloading() {
		VehicleCheckBasicCheckFragment basicCheckFragment = FragmentHelper.findFragment(getSupportFragmentManager(), VehicleCheckBasicCheckFragment.class);

		// If the basic check fragment is not found, the button state is left as it is.
		if (basicCheckFragment != null) {
			basicCheckFragment.markButtonAsDownloading();
		}
	}

	public void handlePurchaseFailed(String errorMessage) {
		// Cleared so doResume does not report the same failure twice.
		purchaseResult = null;
		enableBuyButton();
		AndroidUtils.displayPopUpMessage(this, errorMessage, true);

		Map<EventKey, Object> eventParameters = new HashMap<EventKey, Object>();
		// The report to delete is identified by its VRM, and failure link-tracking data is sent
		// with it.
		eventParameters.put(EventKey.VPC_REG, vpcReport.getVrm());
		eventParameters.put(EventKey.LINK_TRACK_DATA, LinkTracker.vpcReportFail());

		EventBus eventBus = getEventBus();
		eventBus.activateSystemEvent(SystemEvent.DELETE_VPC_REPORT, eventParameters);
	}

	public void enableBuyButton() {
		VehicleCheckBasicCheckFragment basicCheckFragment = FragmentHelper.findFragment(getSupportFragmentManager(), VehicleCheckBasicCheckFragment.class);

		if (basicCheckFragment != null) {
			basicCheckFragment.enableBuyButton();
		}
	}

	public void onReportRetrieved(Map<EventKey, Object> eventParameters) {
		// The buy button is re-enabled whatever the outcome of the download.
		enableBuyButton();

		VpcReport vpcReport = (VpcReport) EventBus.getParameter(EventKey.VPC_REPORT, eventParameters);
		ApprovedCheck approvedCheck = null;

		if (vpcReport != null) {
			approvedCheck = vpcReport.getApprovedCheck();
		}

		// A report is shown only if it exists and has an approved check that is valid; otherwise
		// the failure is tracked and an error popup appears.
		if (approvedCheck != null && approvedCheck.isValid()) {
			VehicleCheckApprovedReportFragment approvedReportFragment = new VehicleCheckApprovedReportFragment();
			Bundle args = new Bundle();
			args.putSerializable("keyVpcReport", vpcReport);
			approvedReportFragment.setArguments(args);
			LinkTracker.trackVPCReportSuccess(getEventBus());
			PageTracker.trackVPCReport(getEventBus());
			// The report fragment goes into android.R.id.content, above the basic check screen.
			FragmentHelper.launchFragmentInContainer(getSupportFragmentManager(), approvedReportFragment, android.R.id.content, true, false);
		} else {
			LinkTracker.trackVPCReportFail(getEventBus());
			AndroidUtils.displayPopUpMessage(this, "Vehicle Check report failed to download - please contact customer services", true);
		}
	}

    @Override
    protected void doSaveInstanceState(Bundle outState) {
        super.doSaveInstanceState(outState);

        if (purchaseResult != null) {
            // This literal key must match the one read in doRestoreInstanceState.
            outState.putSerializable("keyPurchaseResult", purchaseResult);
        }

		if (vpcReport != null) {
			outState.putSerializable(VPC_REPORT_KEY, vpcReport);
		}
    }

	@Override
    protected void doRestoreInstanceState(Bundle savedInstanceState) {
        super.doRestoreInstanceState(savedInstanceState);

		// A key missing from the bundle comes back as null and leaves the field empty.
		if (savedInstanceState != null) {
			vpcReport = (VpcReport) savedInstanceState.getSerializable(VPC_REPORT_KEY);
			purchaseResult = (PurchaseResult) savedInstanceState.getSerializable("keyPurchaseResult");
		}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the Help entry matched in onOptionsItemSelected.
		menu.add(Menu.NONE, 1, Menu.NONE, "Help");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			handleBackClick();
			break;
		case 1:
			Map<EventKey, Object> eventParameters = new HashMap<EventKey, Object>();
			// Help opens an FAQ page through OPEN_WEB_PAGE, with link and page tracking data
			// attached.
			eventParameters.put(EventKey.URL, "http://www.used-car-listings.example/consumer-android/android_vpc_faq.html?origin=android");
			eventParameters.put(EventKey.LINK_TRACK_DATA, LinkTracker.vpcHelp());
			eventParameters.put(EventKey.PAGE_TRACK_DATA, PageTracker.vpcHelp());

			EventBus eventBus = getEventBus();
			eventBus.activateSystemEvent(SystemEvent.OPEN_WEB_PAGE, eventParameters);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning true from here consumes the back key, so the activity's own back handling
			// does not run and handleBackClick decides.
			return handleBackClick();
		default:
			return super.onKeyUp(keyCode, event);
		}
	}

	private boolean handleBackClick() {
		FragmentManager fragmentManager = getSupportFragmentManager();

		// One entry or fewer finishes the activity; with two or more, such as a report over
		// another entry, only the top entry is popped.
		if (fragmentManager.getBackStackEntryCount() <= 1) {
			finish();
		}
		else {
			fragmentManager.popBackStack();
		}
		// Always true, so both the home item and the back key count as handled.
		return true;
	}

	private void requestVpcPrice() {
		getCSAApplication().getGooglePlayService().getVpcPrice();
	}
}
