/*
 * Holds one stored vehicle valuation and turns its raw fields into display text. The formatting
 * methods only read the fields. Registration formatting goes through
 * VehicleValuationQuery.validateReg and falls back to the raw registration when that returns null.
 * The year methods take the last dash-separated part of manufactureDate. For years after 2012 they
 * append the leading number of the formatted registration.
 */
package ie.telsario.android.domain.valuation

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

data class VehicleValuation(

    var vehicleValuationId: Int = 0,

    var priceWithMileageAdjusted: Double,
    var registration: String,
    var numberOfOwners: Int,
    var make: String,
    var model: String,
    var engineCapacity: Double,
    var fuelType: String,
    var bodyType: String,
    var transmission: String,
    var manufactureDate: String,
    var mileageInKM: Int,
    var valuationDateTime: String,
    var jsonBlob: String,

    var hasBeenSeen: Boolean

) {
    fun formattedRegistration(): String {
        return VehicleValuationQuery.validateReg(registration) ?: registration
    }
    fun formattedPrice(): String {
        // Formats as currency for the Irish English locale with no fraction digits, so 12345.6
        // prints as a whole-euro amount such as "€12,346".
        return NumberFormat.getCurrencyInstance(Locale("EN", "IE")).apply {
            maximumFractionDigits = 0
        }.format(priceWithMileageAdjusted)
    }
    fun formattedMakeAndModel(): String {
        // Lowercases the text and then capitalises only its first character, so "VOLKSWAGEN" gives
        // "Volkswagen".
        val make = make.lowercase().replaceFirstChar { it.uppercaseChar() }
        val model = model.lowercase().replaceFirstChar { it.uppercaseChar() }
        return "$make $model"
    }
    fun formattedMileage(): String {
        // DecimalFormat() groups digits by the default locale, so 120000 gives "120,000km" in an
        // English locale.
        return DecimalFormat().format(mileageInKM) + "km"
    }

    /**
     * Returns the text after the last dash, or the whole string if it has no dash.
     */
    fun formattedYear() = manufactureDate.split("-").last()

    fun formattedTransmission(): String {
        return transmission.lowercase().replaceFirstChar { it.uppercaseChar() }
    }

    fun formattedFuelType(): String {
        return fuelType.lowercase().replaceFirstChar { it.uppercaseChar() }
    }

    fun formattedBodyType(): String {
        return bodyType.lowercase().replaceFirstChar { it.uppercaseChar() }
    }

    // After 2012 the year is followed by the registration's leading number
    fun formattedMinYear(): String {
        // toInt throws NumberFormatException if the year, or the registration's first part, is not
        // numeric.
        return if (formattedYear().toInt() > 2012) {
            val junc = formattedRegistration().split("-").first().toInt()
            // An odd leading number is kept and an even one is lowered by one, so "152-D-1" with
            // year 2015 gives "2015 (151)".
            if (junc % 2 == 1) {
                formattedYear() + " (" + junc + ")"
            } else {
                formattedYear() + " (" + (junc - 1) + ")"
            }
        } else {
            formattedYear()
        }
    }

    fun formattedMaxYear(): String {
        return if (formattedYear().toInt() > 2012) {
            val junc = formattedRegistration().split("-").first().toInt()
            // An even leading number is kept and an odd one is raised by one, so "151-D-1" gives
            // "2015 (152)".
            if (junc % 2 == 0) {
                formattedYear() + " (" + junc + ")"
            } else {
                formattedYear() + " (" + (junc + 1) + ")"
            }
        } else {
            formattedYear()
        }
    }

    fun formattedNewYear(): String {
        val year = manufactureDate.split("-").last()
        return if (year.toInt() > 2012) {
            // The leading number is used unchanged and is not parsed, so a non-numeric part does
            // not throw here.
            val junc = formattedRegistration().split("-").first()
            "$year ($junc)"
        } else {
            year
        }
    }
}
