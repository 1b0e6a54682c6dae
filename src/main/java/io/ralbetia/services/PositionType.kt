/*
 * Origin of a LocationPosition; addresses typed as text are MAP.
 */
package io.ralbetia.services

enum class PositionType { NODE, GEOLOCATION, HISTORY, GOOGLE, MAP, FAVORITE }
