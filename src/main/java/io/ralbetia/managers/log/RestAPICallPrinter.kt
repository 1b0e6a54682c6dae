/*
 * Formats the start, success and failure of REST calls into multi-line debug log entries under the
 * "API_CALL" tag. Each method builds its text and logs it only inside an isLoggable guard.
 */
package io.ralbetia.managers.log

import android.util.Log
import io.ralbetia.api.ralbetiaAPICallBuilder.prettyPrint
import org.json.JSONObject

class RestAPICallPrinter : RestAPICallLogger {

    private val API_CALL = "API_CALL"

    /**
     * This is a getter that returns false, so none of the methods below currently builds or emits
     * anything. Because it is re-evaluated on each call, the guard also skips the string building
     * and pretty-printing.
     */
    private val isLoggable: Boolean
        get() = false

    override fun APICall(type: String, url: String, params: String?) {
        if (isLoggable) {
            // The message starts with a space and a newline so that the dashed header begins on
            // its own line.
            Log.d(
                API_CALL, " \n" +
                        "------------------- INIT CALL -------------------\n" +
                        "Type : $type\n" +
                        "URL : $url\n" +
                        "Params : $params\n" +
                        "---------------------------------------------------"
            )
        }
    }

    override fun successAPICall(callType: String, url: String, params: String, response: JSONObject) {
        if (isLoggable) {
            // The response body is pretty-printed with the prettyPrint extension imported from the
            // API call builder.
            val SUCCESS = " \n" +
                    "------------------- [V] SUCCESS RESPONSE -------------------\n" +
                    "Type : $callType\n" +
                    "URL : $url\n" +
                    "Params : $params\n" +
                    "----\n" +
                    "Response : \n" + response.prettyPrint() + "\n" +
                    "-------------------------------------------------------------"

            Log.d(API_CALL, SUCCESS)
        }
    }

    /**
     * response may be null. In that case the template below prints the literal "null" on the
     * Response line.
     */
    override fun failureAPICall(callType: String, url: String, params: String, code: Int, detail: String, response: JSONObject?) {
        if (isLoggable) {
            val FAILURE = " \n" +
                    "------------------- [X] FAILURE RESPONSE -------------------\n" +
                    "Type : $callType\n" +
                    "URL : $url\n" +
                    "Params : $params\n" +
                    "----\n" +
                    "Code : $code\n" +
                    "Detail : $detail\n" +
                    "Response : \n${response?.prettyPrint()}\n" +
                    "-------------------------------------------------------------"

            Log.d(API_CALL, FAILURE)
        }
    }

}
