/*
 * The user's credit balance and saved cards; the card list is empty by default.
 */
package io.ralbetia.models.backend

class PWallet(val creditBalance: Double, val creditcards: List<PCreditCard> = emptyList())
