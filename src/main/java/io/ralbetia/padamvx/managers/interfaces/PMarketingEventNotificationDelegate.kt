/*
 * Marketing notification callbacks with empty defaults, so implementers override only what they
 * need.
 */
package io.ralbetia.padamvx.managers.interfaces

interface PMarketingEventNotificationDelegate {
    fun onClickNotificationView() {}
    fun onClickCloseBanner() {}
}
