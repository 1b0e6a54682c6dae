package io.ralbetia.padamvx

/**
 * The build's settings (what the Android build would generate): the drawer's pages in order, the build type
 * that AppEnvironment maps, and the backend's URL, taken from the `ralbetia.server.url` system property.
 */
object BuildConfig {
    const val APPLICATION_ID = "io.ralbetia.padamvx"
    @JvmField val BUILD_TYPE: String = System.getProperty("ralbetia.build.type") ?: "debug"
    @JvmField val DEBUG = BUILD_TYPE == "debug"
    const val VERSION_NAME = "2.7.0.54"
    @JvmField val NODE_NAMES = arrayOf("Menu_RIDES", "Menu_WALLET", "Menu_CONTACT")
    @JvmField val SERVER_URL: String = System.getProperty("ralbetia.server.url") ?: "http://localhost:8080"
}
