package ie.telsario.android.domain.valuation

import android.app.Application
import ie.telsario.android.TelsarioSearchApplication
import ie.telsario.android.domain.SystemEvent
import ie.telsario.android.helpers.EnvironmentSwitch

object ValuationNotificationHelper {

    private lateinit var valuationViewModel : ValuationViewModel
    private var listOfUnreadValuations : MutableList<VehicleValuation>? = null

    fun numOfUnreadValuations() : Int {
        listOfUnreadValuations = ArrayList()

        val instance = EnvironmentSwitch.getInstance()
        val application = instance.getTelsarioSearchApplication() as TelsarioSearchApplication

        valuationViewModel = ValuationViewModel(application)

        val valuations = valuationViewModel.allValuations

        valuations?.forEach {
            if(!it.hasBeenSeen){
                listOfUnreadValuations?.add(it)
            }
        }

        return listOfUnreadValuations?.size ?: 0
    }


    fun updateNotification() {
        val valuations = valuationViewModel.allValuations
        listOfUnreadValuations = valuations?.toMutableList()

        val instance = EnvironmentSwitch.getInstance()
        val app = instance.getTelsarioSearchApplication() as TelsarioSearchApplication
        app.eventBus.activateSystemEvent(SystemEvent.UPDATE_VALUATION_NOTIFICATION)
    }

    init {
        val instance = EnvironmentSwitch.getInstance()
        val application = instance.getTelsarioSearchApplication() as Application

        valuationViewModel = ValuationViewModel(application)
    }


}
