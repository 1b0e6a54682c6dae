/*
 * Maps environment id strings to constants via create, and each constant to a server environment:
 * DEBUG to DEBUG, RELEASE to PRODUCTION.
 */
package io.ralbetia.padamvx.environment

import io.ralbetia.models.frontend.server.PClientServer

enum class AppEnvironment(val id: String) {
    DEBUG("debug"),
    RELEASE("release");

    fun getServerEnvironment(): PClientServer.Environment {
        return when (this) {
            DEBUG -> PClientServer.Environment.DEBUG
            RELEASE -> PClientServer.Environment.PRODUCTION
        }
    }

    companion object {
        /**
         * Matching is exact and case-sensitive; any other string throws.
         */
        fun create(env: String): AppEnvironment {
            return when (env) {
                "debug" -> DEBUG
                "release" -> RELEASE
                else -> throw Exception("Unsupported environment $env")
            }
        }
    }
}
