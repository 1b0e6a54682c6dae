/*
 * Kinds of marketing notification; INFORMATION is used when the JSON names none.
 */
package io.ralbetia.models.backend

enum class EventType { INFORMATION, PROMOTION, ALERT }
