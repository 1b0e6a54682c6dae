/*
 * Looks up array elements by their string form, falling back to the first element.
 */
package io.ralbetia.models.frontend

fun <T: StringRepresentable> Array<T>.getValue(value: String): T {
    this.find { it.stringValue == value }?.let {
        return it
    }

    // An empty array makes first() throw NoSuchElementException.
    return first()
}

interface StringRepresentable {
    val stringValue: String
}
