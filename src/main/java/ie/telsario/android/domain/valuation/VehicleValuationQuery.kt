/*
 * Builds the valuation request URL from a registration and a mileage, and offers static checks for
 * both inputs. The constructor strips spaces from both values and dashes from the registration,
 * then URL-encodes them. buildQueryString returns null unless both values were given.
 */
package ie.telsario.android.domain.valuation

import java.net.URLEncoder

class VehicleValuationQuery(
    reg: String?,
    mileage: String?
) {

    private var reg: String? = reg
    private var mileage: String? = mileage

    init {
        // Removes spaces and dashes, so "152-D-1" becomes "152D1" before encoding.
        this.reg = reg?.replace(" ", "")?.replace("-", "")
        this.reg = this.reg?.let { URLEncoder.encode(it, "utf-8") }
        this.mileage = mileage?.replace(" ", "")?.let { URLEncoder.encode(it, "utf-8") }
    }

    fun buildQueryString(): String? {
        return if (reg != null && mileage != null) {
            "https://api.vehicle-valuations.example/car-valuation/rest/1.0/valuation?vrm=$reg&mileage=${mileage}&accessKey=ACCESS_KEY_PLACEHOLDER"
        } else {
            null
        }
    }

    companion object {

        /**
         * Validates the registration and returns it in the format digits-LETTERS-digits, or null if it doesn't match
         */
        fun validateReg(reg: String?): String? {
            if (reg == null) { return reg }
            val input = reg.replace(" ", "")
            // Accepts 2–3 digits, 1–2 letters and 1–6 digits, with optional dashes between the
            // groups. For example, "152 d 123" becomes "152-D-123".
            val regex = Regex("^([0-9]{2,3})\\-*([A-Za-z]{1,2})\\-*([0-9]{1,6})$")
            val result = regex.matchEntire(input)
            return if (result != null && result.groupValues.size == 4) {
                return "${result.groupValues[1]}-${result.groupValues[2].uppercase()}-${result.groupValues[3]}"
            } else {
                null
            }
        }

        fun validateMileage(mileage: String?): Boolean {
            if (mileage == null) { return false }
            // Accepts only 2 to 6 plain digits, so "10,000" and "5" both fail.
            val regex = Regex("^([0-9]{2,6})$")
            return regex.matchEntire(mileage) != null
        }
    }
}
