/*
 * Holds the two server environment kinds, debug and production.
 */
package io.ralbetia.models.frontend.server

class PClientServer {
    enum class Environment { DEBUG, PRODUCTION }
}
