/*
 * Collects a registration and a mileage from the user, validates both and queues a valuation
 * request. The submit button and the Done key on the mileage keyboard both go through
 * startValuation. startValuation queues the request only when both checks pass. It then clears
 * focus and the keyboard, returns to the fragment recorded as previous, and shows a recoloured
 * toast.
 */
package ie.telsario.android.domain.valuation

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders

import ie.telsario.android.helpers.NavigationHelper
import ie.telsario.android.manager.TCNavigationManager
import ie.telsario.android.manager.VehicleValuationsManager
import ie.telsario.android.ui.BaseFragment
import ie.telsario.android.ui.keyboard.KeyboardHelper

import merlin.search.android.R

class AddValuation : BaseFragment() {
    private lateinit var valuationViewModel: ValuationViewModel

    private lateinit var startValuationButton: Button
    private lateinit var valuationReg: EditText
    private lateinit var valuationMileage: EditText

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.new_valuation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        valuationViewModel = ViewModelProviders.of(this).get(ValuationViewModel::class.java)

        startValuationButton = findViewById(R.id.start_new_valuation) as Button
        valuationReg = findViewById(R.id.new_valuation_reg_input) as EditText
        valuationMileage = findViewById(R.id.new_valuation_mileage_input) as EditText

        // Focus starts on the registration field, the first value the form expects.
        valuationReg.requestFocus()
        valuationMileage.clearFocus()

        val constraintLayout = findViewById(R.id.add_val_constraint_layout) as View

        startValuationButton.setOnClickListener { startValuation(view) }

        // Done on the mileage keyboard submits the form. Returning true consumes that action,
        // while false leaves other IME actions to default handling.
        valuationMileage.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                startValuation(view)
                true
            } else {
                false
            }
        }

        // Tapping empty space clears focus from both fields and hides the keyboard. The context
        // check skips this once the fragment is detached.
        constraintLayout.setOnClickListener {
            if (context != null) {
                valuationReg.clearFocus()
                valuationMileage.clearFocus()
                KeyboardHelper.closeKeyboard(view)
            }
        }
    }

    private fun startValuation(view: View) {
        // The && short-circuits, so mileage is checked only after the registration passes, and at
        // most one error dialog appears per attempt. Passing false makes each check run.
        if (validateReg(false) && validateMileage(false)) {
            val reg = valuationReg.text.toString()
            val mileage = valuationMileage.text.toString()
            val valuationQuery = VehicleValuationQuery(reg, mileage)
            // The raw field text is queued as entered. The manager is a shared instance, so the
            // request does not depend on this fragment staying alive.
            VehicleValuationsManager.instance.queueValuationQuery(valuationQuery)

            valuationReg.clearFocus()
            valuationMileage.clearFocus()
            startValuationButton.requestFocus()

            KeyboardHelper.closeKeyboard(view)

            // Goes back to whichever fragment the navigation manager recorded as previous; when
            // none is recorded, the form stays on screen. fragmentManager is force-unwrapped, so
            // the fragment must be attached.
            val previousFragment = TCNavigationManager.previousFragment()
            if (previousFragment != null) {
                NavigationHelper.loadFragment(fragmentManager!!, previousFragment)
            }

            // Display a temporary success toast
            val toast = Toast.makeText(context, "Your Valuation request has been queued ", Toast.LENGTH_LONG)
            val toastView = toast.view
            // SRC_IN keeps the toast background's shape but replaces its colour with black; the
            // message text is then set to white.
            toastView.background.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_IN)
            (toastView.findViewById<View>(android.R.id.message) as TextView).setTextColor(resources.getColor(R.color.white))
            toast.show()
        }
    }

    /**
     * Shows an alert and returns false when VehicleValuationQuery.validateReg yields null for the
     * entered text. Passing true for hasFocus skips the check entirely.
     */
    private fun validateReg(hasFocus: Boolean): Boolean {
        if (!hasFocus) {
            if (VehicleValuationQuery.validateReg(valuationReg.text.toString()) == null) {
                context?.let {
                    val ad = AlertDialog.Builder(it)
                    ad.setTitle("Validation Error")
                    ad.setMessage("The vehicle registration value could not be recognised, please check and try again")
                    ad.setPositiveButton("OK") { _, _ ->
                    }
                    ad.show()
                    return false
                }
            }
        }
        return true
    }

    /**
     * Follows the same pattern as validateReg, but the query's mileage check returns a Boolean
     * rather than a nullable result.
     */
    private fun validateMileage(hasFocus: Boolean): Boolean {
        if (!hasFocus) {
            if (!VehicleValuationQuery.validateMileage(valuationMileage.text.toString())) {
                context?.let {
                    val ad = AlertDialog.Builder(it)
                    ad.setTitle("Validation Error")
                    ad.setMessage("The mileage value could not be recognised, please check and try again")
                    ad.setPositiveButton("OK") { _, _ ->
                    }
                    ad.show()
                    return false
                }
            }
        }
        return true
    }
}
