/*
 * Passenger states of a booking; the models fall back to WAITING when the JSON has none.
 */
package io.ralbetia.models.backend

enum class PassengerStatus { WAITING, ONBOARD, DROPPED_OFF, CANCELLED, NO_SHOW }
