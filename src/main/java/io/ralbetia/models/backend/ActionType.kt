/*
 * Kinds of action a marketing event can carry; NONE is used when the JSON names none.
 */
package io.ralbetia.models.backend

enum class ActionType { URL, FULL_PAGE, IN_APP_LINK, NONE }
