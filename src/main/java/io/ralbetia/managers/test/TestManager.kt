/*
 * Tracks pending asynchronous calls through an Espresso counting idling resource, so tests can
 * wait until the count returns to idle, and keeps a flag for an asynchronous error. Both increment
 * and decrement only act when isTestable is true.
 */
package io.ralbetia.managers.test

import androidx.test.espresso.idling.CountingIdlingResource

class TestManager {

    // Global resource
    private val RESOURCE = "GLOBAL"

    // Async call counter
    @JvmField
    val asyncCallCounter = CountingIdlingResource(RESOURCE)

    // Async error response
    @JvmField
    var isOnAsyncError = false

    // Test account
    var testAccount = "tester@test.example"
    var testPassword = "YOUR_TEST_PASSWORD"

    // Test nodes
    var departureNodeName = "Chatelet"
    var arrivalNodeName = "Gare Saint-Lazare"

    /**
     * Increment async call
     */
    fun incrementAsyncCall() {
        if (isTestable) {
            // Starting a new call clears any earlier error flag.
            unsetAsyncError()
            asyncCallCounter.increment()
        }
    }

    /**
     * Decrement async call
     */
    fun decrementAsyncCall() {
        // Skips decrementing when the counter is already idle, which would otherwise push the
        // count below zero.
        if (!asyncCallCounter.isIdleNow && isTestable) {
            asyncCallCounter.decrement()
        }
    }

    fun setAsyncError() { isOnAsyncError = true }

    fun unsetAsyncError() { isOnAsyncError = false }

    private val isTestable: Boolean
        get() = false
}
