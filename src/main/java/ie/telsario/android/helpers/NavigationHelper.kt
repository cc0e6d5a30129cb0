/*
 * Opens each app screen in the main fragment container. It gets the screen's fragment from
 * FragmentHelper.findFragment by class, configures it, and hands it to
 * FragmentHelper.launchFragmentInContainer. Most paths also register the fragment with
 * TCNavigationManager.pushFragment between those steps, so the usual order is configure, push,
 * then launch. Setup reaches a screen in one of three ways: setter calls on the fragment, a Bundle
 * set as its arguments, or extras written onto the launching activity's intent for the full page
 * ad. handleNavRouteSelection maps a NavigationRoute to one of these launchers, and several menu
 * routes funnel into launchWebFragment with a fixed address.
 */
package ie.telsario.android.helpers

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager

import ie.telsario.android.domain.fpa.FullPageAd
import ie.telsario.android.domain.garage.compare.ComparableVehicle
import ie.telsario.android.domain.search.SearchLocation
import ie.telsario.android.domain.valuation.AddValuation
import ie.telsario.android.domain.valuation.FullValuationFragment
import ie.telsario.android.domain.valuation.ValuationFragment
import ie.telsario.android.domain.valuation.VehicleValuation
import ie.telsario.android.manager.TCNavigationManager
import ie.telsario.android.service.event.EventKey
import ie.telsario.android.service.merlin.network.expertreviews.ExpertReview
import ie.telsario.android.service.tracking.ViewOrigin
import ie.telsario.android.ui.BaseFragment
import ie.telsario.android.ui.CZWebViewFragment
import ie.telsario.android.ui.fpa.FullPageAdvertFragment
import ie.telsario.android.ui.fpa.expertreviews.ExpertReviewFragment
import ie.telsario.android.ui.fpa.expertreviews.ExpertReviewsFragment
import ie.telsario.android.ui.garage.adverts.SavedCarsFragment
import ie.telsario.android.ui.garage.compare.CompareFragment
import ie.telsario.android.ui.garage.searches.SavedCarSearchesFragment
import ie.telsario.android.ui.landing.LandingFragment
import ie.telsario.android.ui.navigation.GlobalNavFragment
import ie.telsario.android.ui.navigation.NavigationRoute
import ie.telsario.android.ui.nearme.DealerDataProvider
import ie.telsario.android.ui.nearme.NearMeFragment
import ie.telsario.android.ui.nearme.UniversalDealerMapFragment
import ie.telsario.android.ui.results.AbstractSearchResultsFragment
import ie.telsario.android.ui.results.cars.CarSearchResultsFragment
import ie.telsario.android.ui.results.cars.DealerStockResultsFragment
import ie.telsario.android.ui.search.CombinedSearchFormFragment
import ie.telsario.android.ui.search.delegate.PhoneSearchFormDelegate
import ie.telsario.android.util.FragmentHelper

import merlin.search.android.R

/**
 * Holds no state of its own; every function sits in the companion object, so callers invoke them
 * on the class without creating an instance.
 */
class NavigationHelper {
    companion object {
        /**
         * The near-me fragment is marked with setCreatingFromNavHelper(true) before it is pushed
         * and launched, so the flag is already in place when the launch call runs.
         */
        fun launchDealersNearMeFragment(fragmentManager: FragmentManager) {
            val dealersNearMeFragment = FragmentHelper.findFragment(
                fragmentManager,
                NearMeFragment::class.java
            )
            dealersNearMeFragment.setCreatingFromNavHelper(true)
            TCNavigationManager.pushFragment(dealersNearMeFragment)
            FragmentHelper.launchFragmentInContainer(
                fragmentManager,
                dealersNearMeFragment,
                R.id.main_fragment_container,
                true,
                false)
        }

        /**
         * Unlike most launchers here, this does not call TCNavigationManager.pushFragment. The
         * fragment goes straight to the container with false as the last argument, the slot other
         * launchers fill from addtobackstack.
         */
        fun launchSavedCarSearchesFragment(fragmentManager: FragmentManager) {
            val savedCarSearchesFragment = FragmentHelper.findFragment(
                    fragmentManager,
                    SavedCarSearchesFragment::class.java
            )
            FragmentHelper.launchFragmentInContainer(
                    fragmentManager,
                    savedCarSearchesFragment,
                    R.id.main_fragment_container,
                    true,
                    false)
        }

        /**
         * addtobackstack is forwarded unchanged as the last argument of launchFragmentInContainer.
         * Apart from that and the TCNavigationManager push, the settings match
         * launchSavedCarSearchesFragment.
         */
        fun launchSavedAdvertsFragment(fragmentManager: FragmentManager, addtobackstack: Boolean) {
            val saveCarsFragment = FragmentHelper.findFragment(
                fragmentManager,
                SavedCarsFragment::class.java
            )
            TCNavigationManager.pushFragment(saveCarsFragment)
            FragmentHelper.launchFragmentInContainer(
                fragmentManager,
                saveCarsFragment,
                R.id.main_fragment_container,
                true,
                addtobackstack)
        }

        /**
         * The route picks the screen. DEALERS leaves for the near-me screen without touching any
         * results fragment. DEALER_STOCK_CARS picks DealerStockResultsFragment, and any other
         * route picks CarSearchResultsFragment.
         */
        fun launchSearchResultsFragment(
                fragmentManager: FragmentManager,
                navRoute: NavigationRoute,
                runningSavedSearch: Boolean
        ) {
            if (navRoute == NavigationRoute.DEALERS) {
                launchDealersNearMeFragment(fragmentManager)
                return
            }
            // The result is typed as AbstractSearchResultsFragment, so the reset, postNavResume
            // and launch steps below apply to either concrete class.
            val resultsFragment: AbstractSearchResultsFragment = FragmentHelper.findFragment(
                    fragmentManager,
                    if (navRoute == NavigationRoute.DEALER_STOCK_CARS)
                        DealerStockResultsFragment::class.java
                    else
                        CarSearchResultsFragment::class.java
            )
            // Running a saved search clears the results fragment through reset() first, so the
            // postNavResume call and the launch that follow act on the cleared fragment.
            if (runningSavedSearch) {
                resultsFragment.reset()
            }
            // Only a fragment that is already resumed gets postNavResume(), and it gets it before
            // being launched again. A fragment that is not resumed skips this step.
            if (resultsFragment.isResumed) {
                resultsFragment.postNavResume()
            }
            TCNavigationManager.pushFragment(resultsFragment)
            FragmentHelper.launchFragmentInContainer(
                    fragmentManager,
                    resultsFragment,
                    R.id.main_fragment_container,
                    true,
                    false)
        }

        /**
         * Always uses the dealer-stock route with runningSavedSearch false, so reset() is never
         * called through this path.
         */
        fun launchDealerStockViewFragment(fragmentManager: FragmentManager) {
            launchSearchResultsFragment(fragmentManager, NavigationRoute.DEALER_STOCK_CARS, false)
        }

        fun launchViewDealerOnMap(
            fragmentManager: FragmentManager,
            dealerDataProvider: DealerDataProvider?,
            viewOrigin: ViewOrigin
        ) {
            // The safe call makes this true both when dealerDataProvider is null and when its
            // dealer is null. In either case nothing is pushed or launched.
            if (dealerDataProvider?.dealer == null) {
                return
            }
            val bundle = Bundle()
            val dealerMapFragment = FragmentHelper.findFragment(
                    fragmentManager,
                    UniversalDealerMapFragment::class.java
            ) as UniversalDealerMapFragment
            // The provider and origin are stored as Serializable arguments under "keyDataProvider"
            // and "keyViewOrigin". The map fragment must read them back with these exact keys, and
            // they are set before the push and the launch.
            bundle.putSerializable("keyDataProvider", dealerDataProvider)
            bundle.putSerializable("keyViewOrigin", viewOrigin)
            dealerMapFragment.arguments = bundle

            TCNavigationManager.pushFragment(dealerMapFragment)
            FragmentHelper.launchFragmentInContainer(
                fragmentManager,
                dealerMapFragment,
                R.id.main_fragment_container,
                true,
                false)
        }

        /**
         * Each call sets the route and a new PhoneSearchFormDelegate on the form, replacing
         * whatever the fragment held before. The addtobackstack value is then forwarded to the
         * launch.
         */
        fun launchSearchFormFragment(
                fragmentManager: FragmentManager,
                navRoute: NavigationRoute,
                addtobackstack: Boolean
        ) {
            val searchFormFragment  =FragmentHelper.findFragment(
                    fragmentManager,
                    CombinedSearchFormFragment::class.java
            ) as CombinedSearchFormFragment
            searchFormFragment.navigationRoute = navRoute
            searchFormFragment.setSearchFormDelegate(PhoneSearchFormDelegate())
            TCNavigationManager.pushFragment(searchFormFragment)
            FragmentHelper.launchFragmentInContainer(
                    fragmentManager,
                    searchFormFragment,
                    R.id.main_fragment_container,
                    true,
                    addtobackstack)
        }

        /**
         * Needs no setup of its own: the fragment is looked up, pushed and launched, just as in
         * launchValuationsFormFragment.
         */
        fun launchAddValuationFormFragment(fragmentManager: FragmentManager) {
            val addValuationFormFragment =FragmentHelper.findFragment(
                fragmentManager,
                AddValuation::class.java
            )
            TCNavigationManager.pushFragment(addValuationFormFragment)
            FragmentHelper.launchFragmentInContainer(
                fragmentManager,
                addValuationFormFragment,
                R.id.main_fragment_container,
                true,
                false)
        }

        fun launchValuationsFormFragment(fragmentManager: FragmentManager) {
            val valuationsFormFragment =FragmentHelper.findFragment(
                fragmentManager,
                ValuationFragment::class.java
            )
            TCNavigationManager.pushFragment(valuationsFormFragment)
            FragmentHelper.launchFragmentInContainer(
                fragmentManager,
                valuationsFormFragment,
                R.id.main_fragment_container,
                true,
                false)
        }

        /**
         * The valuation to show is handed over through setValuation before the push, with null
         * passed as its second parameter.
         */
        fun launchFullValuationFormFragment(fragmentManager: FragmentManager, valuation: VehicleValuation) {
            val valuationFormFragment= FragmentHelper.findFragment(
                fragmentManager,
                FullValuationFragment::class.java
            ) as FullValuationFragment

            valuationFormFragment.setValuation(valuation, null)
            TCNavigationManager.pushFragment(valuationFormFragment)
            FragmentHelper.launchFragmentInContainer(
                fragmentManager,
                valuationFormFragment,
                R.id.main_fragment_container,
                true,
                false)
        }

        /**
         * The landing and global nav launchers are the only calls here that pass false as the
         * fourth argument of launchFragmentInContainer; every other call passes true.
         */
        fun launchLandingFragment(fragmentManager: FragmentManager) {
            val landingFragment =FragmentHelper.findFragment(
                fragmentManager,
                LandingFragment::class.java
            )
            TCNavigationManager.pushFragment(landingFragment)

            FragmentHelper.launchFragmentInContainer(
                fragmentManager,
                landingFragment,
                R.id.main_fragment_container,
                false,
                false)
        }

        /**
         * Same steps as launchLandingFragment, except that addtobackstack is forwarded instead of
         * a fixed false.
         */
        fun launchGlobalNavFragment(fragmentManager: FragmentManager, addtobackstack: Boolean) {
            val globalNavFragment =FragmentHelper.findFragment(
                fragmentManager,
                GlobalNavFragment::class.java
            )
            TCNavigationManager.pushFragment(globalNavFragment)
            FragmentHelper.launchFragmentInContainer(
                fragmentManager,
                globalNavFragment,
                R.id.main_fragment_container,
                false,
                addtobackstack)
        }

        /**
         * Same steps as launchWebFragment with a fixed address, except that addtobackstack is
         * forwarded instead of false.
         */
        fun launchSellMyCarFragment(fragmentManager: FragmentManager, addtobackstack: Boolean) {
            val webFragment =FragmentHelper.findFragment(
                    fragmentManager,
                    CZWebViewFragment::class.java
            ) as CZWebViewFragment
            webFragment.setInitialUri("https://sell.motors.example/sell-your-car?noheader=true#/edit")

            TCNavigationManager.pushFragment(webFragment)
            FragmentHelper.launchFragmentInContainer(
                    fragmentManager,
                    webFragment,
                    R.id.main_fragment_container,
                    true,
                    addtobackstack)
        }

        /**
         * Same steps as launchWebFragment with a fixed address. This method is public, and
         * handleNavRouteSelection calls it for MANAGE_MY_AD.
         */
        fun launchManageMyAd(fragmentManager: FragmentManager) {
            val webFragment =FragmentHelper.findFragment(
                fragmentManager,
                CZWebViewFragment::class.java
            ) as CZWebViewFragment
            webFragment.setInitialUri("https://sell.motors.example/my-adverts?noheader=true#/sign-in/")

            TCNavigationManager.pushFragment(webFragment)
            FragmentHelper.launchFragmentInContainer(
                fragmentManager,
                webFragment,
                R.id.main_fragment_container,
                true,
                false)
        }

        /**
         * The three private launchers below are called only from handleNavRouteSelection. Each one
         * is launchWebFragment with a fixed address.
         */
        private fun launchAskTelsarioFragment(fragmentManager: FragmentManager) {
            launchWebFragment(fragmentManager, "https://mobile.motors.example/ask-expert")
        }

        private fun launchNewCarsFragment(fragmentManager: FragmentManager) {
            launchWebFragment(fragmentManager, "https://mobile.motors.example/new-cars")
        }

        /**
         * This private one-argument overload is separate from the public three-argument
         * launchExpertReviewsFragment below, which shows ExpertReviewsFragment full screen instead
         * of a web page.
         */
        private fun launchExpertReviewsFragment(fragmentManager: FragmentManager) {
            launchWebFragment(fragmentManager, "https://mobile.motors.example/car-reviews")
        }

        fun launchExpertReviewsFragment(fragmentManager: FragmentManager, advert: FullPageAd, expertReview: ExpertReview) {
            // This screen is always a new instance rather than a lookup by class. It is shown full
            // screen and is not pushed onto TCNavigationManager.
            val fragment = ExpertReviewsFragment()

            // The ad and the review go into the arguments Bundle under "keyFpa" and
            // "keyExpertReview". launchExpertReviewFragment uses the same keys for the
            // single-review screen.
            val bundle = Bundle()
            bundle.putSerializable("keyFpa", advert)
            bundle.putSerializable("keyExpertReview", expertReview)
            fragment.arguments = bundle

            FragmentHelper.launchFragmentFullScreen(fragmentManager, fragment, true)
        }

        /**
         * Uses the same argument keys as the method above, but the fragment comes from
         * findFragment, is pushed to TCNavigationManager, and goes into the main container rather
         * than full screen.
         */
        fun launchExpertReviewFragment(fragmentManager: FragmentManager, advert: FullPageAd, expertReview: ExpertReview) {
            val fragment = FragmentHelper.findFragment(fragmentManager, ExpertReviewFragment::class.java)
                    as ExpertReviewFragment

            val bundle = Bundle()
            bundle.putSerializable("keyFpa", advert)
            bundle.putSerializable("keyExpertReview", expertReview)
            fragment.arguments = bundle

            TCNavigationManager.pushFragment(fragment)
            FragmentHelper.launchFragmentInContainer(fragmentManager, fragment, R.id.main_fragment_container, true, false)
        }

        fun launchMotoringAdviceFragment(fragmentManager: FragmentManager) {
            launchWebFragment(fragmentManager, "https://mobile.motors.example/motoringadvice")
        }

        fun launchMotoringNewsFragment(fragmentManager: FragmentManager) {
            launchWebFragment(fragmentManager, "https://mobile.motors.example/news")
        }

        fun launchUsedCarGuidesFragment(fragmentManager: FragmentManager) {
            launchWebFragment(fragmentManager, "https://mobile.motors.example/buying-guides")
        }

        fun launchPrivacyPolicyFragment(fragmentManager: FragmentManager) {
            launchWebFragment(
                    fragmentManager,
                    "https://mobile.motors.example/index.cfm?fuseaction=privacy"
            )
        }

        /**
         * Shared path for the fixed-address web screens. It sets the initial address on the
         * CZWebViewFragment, pushes it, then launches it with true and false as the last two
         * arguments.
         */
        fun launchWebFragment(fragmentManager: FragmentManager, initialUri: String) {
            val fragment = FragmentHelper.findFragment(
                    fragmentManager,
                    CZWebViewFragment::class.java
            ) as CZWebViewFragment
            fragment.setInitialUri(initialUri)

            TCNavigationManager.pushFragment(fragment)
            FragmentHelper.launchFragmentInContainer(
                    fragmentManager,
                    fragment,
                    R.id.main_fragment_container,
                    true,
                    false)
        }

        /**
         * params must hold ADVERT_ID as a non-null String, because the non-null cast below throws
         * if the entry is missing, null or of another type. LOCATION may be absent, which gives a
         * null "Location" extra.
         */
        fun launchFullPageAdFragment(launchingActivity: AppCompatActivity?, fragmentManager: FragmentManager, params: Map<EventKey, Any?>) {
            val advertId =
                    params[EventKey.ADVERT_ID] as String
            val location =
                    params[EventKey.LOCATION] as SearchLocation?
            val fragment = FragmentHelper
                    .findFragment(fragmentManager, FullPageAdvertFragment::class.java)
                    as FullPageAdvertFragment

            // These values go onto the launching activity's intent, not into fragment arguments.
            // When launchingActivity or its intent is null, every putExtra is skipped, yet the
            // fragment is still pushed and launched.
            launchingActivity?.intent?.putExtra("AdvertId", advertId)
            launchingActivity?.intent?.putExtra("Location", location)
            (params[EventKey.HIDE_MORE_STOCK] as Boolean?)?.let {
                launchingActivity?.intent?.putExtra("keyHideMoreStock", it)
            } ?: run {
                launchingActivity?.intent?.putExtra("keyHideMoreStock", false)
            }
            // Only the presence of the key counts here. A FROM_COMPARE entry mapped to false or
            // null still writes true, and only an absent key writes false; FROM_SAVE_ADVERT below
            // follows the same rule.
            launchingActivity?.intent?.putExtra(
                "keyFromCompare",
                params.containsKey(EventKey.FROM_COMPARE)
            )
            launchingActivity?.intent?.putExtra(
                "keyFromSaveAdvert",
                params.containsKey(EventKey.FROM_SAVE_ADVERT)
            )

            // The push and launch run after every extra has been written, so the intent is
            // complete by the time the fragment is launched.
            TCNavigationManager.pushFragment(fragment)
            FragmentHelper.launchFragmentInContainer(
                fragmentManager,
                fragment,
                R.id.main_fragment_container,
                true,
                false
            )
        }

        /**
         * setComparableVehicles receives the caller's list object itself, cast to MutableList,
         * before the fragment is pushed and launched.
         */
        @Suppress("UNCHECKED_CAST")
        fun launchCompareCarsfragment(fragmentManager: FragmentManager, selectedvehicles: List<ComparableVehicle>) {
            val compareCarsFragment  =FragmentHelper.findFragment(
                    fragmentManager,
                    CompareFragment::class.java
            ) as CompareFragment
            compareCarsFragment.setComparableVehicles(selectedvehicles as MutableList<ComparableVehicle>)

            TCNavigationManager.pushFragment(compareCarsFragment)
            FragmentHelper.launchFragmentInContainer(
                    fragmentManager,
                    compareCarsFragment,
                    R.id.main_fragment_container,
                    true,
                    false)
        }

        /**
         * Routes not listed fall to the else branch and do nothing. For example, DEALERS or
         * DEALER_STOCK_CARS passed here launch no screen; those routes are handled by
         * launchSearchResultsFragment.
         */
        fun handleNavRouteSelection(fragmentManager: FragmentManager, navigationRoute: NavigationRoute) {
            when (navigationRoute) {
                NavigationRoute.VALUATION -> launchValuationsFormFragment(fragmentManager)
                NavigationRoute.SAVED_CAR_SEARCHES -> launchSavedCarSearchesFragment(fragmentManager)
                NavigationRoute.MANAGE_MY_AD -> launchManageMyAd(fragmentManager)
                NavigationRoute.ASK_TELSARIO -> launchAskTelsarioFragment(fragmentManager)
                NavigationRoute.NEW_CARS -> launchNewCarsFragment(fragmentManager)
                // This resolves to the private one-argument overload, so this route opens the
                // reviews web page, not ExpertReviewsFragment.
                NavigationRoute.EXPERT_REVIEWS -> launchExpertReviewsFragment(fragmentManager)
                NavigationRoute.MOTORING_ADVICE -> launchMotoringAdviceFragment(fragmentManager)
                NavigationRoute.MOTORING_NEWS -> launchMotoringNewsFragment(fragmentManager)
                NavigationRoute.USED_CAR_GUIDES -> launchUsedCarGuidesFragment(fragmentManager)
                NavigationRoute.PRIVACY_POLICY -> launchPrivacyPolicyFragment(fragmentManager)
                else -> return
            }
        }

        /**
         * Launches a fragment the caller built, using the same container settings as most
         * launchers here. It does not call TCNavigationManager.pushFragment, so the fragment is
         * not registered there the way most launched screens are.
         */
        fun loadFragment(fragmentManager: FragmentManager, fragment: BaseFragment) {
            FragmentHelper.launchFragmentInContainer(fragmentManager,
                fragment,
                R.id.main_fragment_container,
                true,
                false)
        }
    }
}
