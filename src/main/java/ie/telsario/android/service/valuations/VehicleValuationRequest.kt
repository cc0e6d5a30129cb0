/*
 * Fetches a vehicle valuation over HTTP on a background thread and stores it on the main thread.
 * doInBackground turns the first parameter into a server address and reads the whole reply body as
 * one string. onPostExecute then parses that string with Gson and converts it. It inserts the
 * result through a ValuationViewModel built on the application and fires VALUATIONS_UPDATED on the
 * application's event bus. A parse or insert failure fires VALUATION_ERROR instead.
 */
package ie.telsario.android.service.valuations

import android.os.AsyncTask
import com.google.gson.Gson
import ie.telsario.android.domain.SystemEvent
import ie.telsario.android.domain.valuation.ValuationViewModel
import ie.telsario.android.domain.valuation.VehicleValuation
import ie.telsario.android.helpers.EnvironmentSwitch
import ie.telsario.android.http.LiveAutotraderHttpClient
import ie.telsario.android.service.merlin.parser.json.gson.GsonValuation
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class VehicleValuationRequest : AsyncTask<String?, Unit?, String?>() {

    override fun doInBackground(vararg params: String?): String? {
        val urlConnection: HttpURLConnection = URL(LiveAutotraderHttpClient.toServerAddress(params[0])).openConnection() as HttpURLConnection
        try {
            // Reading responseCode sends the request, and the body is read only for a 200 reply.
            if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                val inputStream = BufferedInputStream(urlConnection.inputStream)
                return readStream(inputStream)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // This runs on every path, including the early return with the body.
            urlConnection.disconnect()
        }
        // An empty string means a non-200 reply or a failed request or read. Gson yields no object
        // for it, so onPostExecute ends in its catch and fires VALUATION_ERROR.
        return ""
    }

    fun readStream(inputStream: BufferedInputStream): String {
        val bufferedReader = BufferedReader(InputStreamReader(inputStream))
        val result = StringBuilder()
        // forEachLine drops line breaks and closes the reader, so a two-line body of "{" and "}"
        // comes back as "{}".
        bufferedReader.forEachLine { result.append(it) }
        return result.toString()
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)

        val gson: Gson = Gson()
        try {
            val parsedValuation: GsonValuation = gson.fromJson(result, GsonValuation::class.java)
            if (result != null) {
                // The raw JSON string is passed on along with the parsed object.
                val valuation: VehicleValuation = parsedValuation.toVehicleValuation(result)
                val viewModel: ValuationViewModel = ValuationViewModel(EnvironmentSwitch.getInstance().getTelsarioSearchApplication())
                viewModel.insert(valuation)
                EnvironmentSwitch.getInstance().getTelsarioSearchApplication().eventBus.activateSystemEvent(SystemEvent.VALUATIONS_UPDATED)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            EnvironmentSwitch.getInstance().getTelsarioSearchApplication().eventBus.activateSystemEvent(SystemEvent.VALUATION_ERROR)
        }
    }
}
