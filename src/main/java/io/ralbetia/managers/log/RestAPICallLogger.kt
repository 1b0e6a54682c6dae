/*
 * Receives each REST call as it is sent, then its success or its failure with code, message and
 * parsed body. ralbetiaAPICallBuilder calls it.
 */
package io.ralbetia.managers.log

import org.json.JSONObject

interface RestAPICallLogger {
    fun APICall(type: String, url: String, params: String?)
    fun successAPICall(callType: String, url: String, params: String, response: JSONObject)
    fun failureAPICall(callType: String, url: String, params: String, code: Int, detail: String, response: JSONObject?)
}
