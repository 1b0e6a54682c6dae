/*
 * Search mode, sent as request_type by name; NEXT_SERVICE is the default.
 */
package io.ralbetia.services

enum class RequestType { DATE, NEXT_SERVICE }
