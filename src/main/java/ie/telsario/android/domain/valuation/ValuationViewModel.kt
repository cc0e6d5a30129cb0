package ie.telsario.android.domain.valuation

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import ie.telsario.android.persistence.database.VehicleValuationRoomDatabase

class ValuationViewModel(application: Application) : AndroidViewModel(application) {

    val database = VehicleValuationRoomDatabase.getDatabase(application)
    // The ViewModel maintains a reference to the repository to get data.
    private val repository: ValuationRepository
    private val valuationDAO = database.valuationDAO()
    var allValuations : List<VehicleValuation>?

    init {
        repository = ValuationRepository(valuationDAO)
        allValuations = repository.allValuations
    }

    fun updateValuations() : List<VehicleValuation>? {
        allValuations = repository.getValuations()
        return allValuations
    }

    fun insert(valuation: VehicleValuation) {
        repository.insert(valuation)
    }
}
