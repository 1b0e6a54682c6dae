/*
 * A credit pack built from an int array holding value then price; an array shorter than two
 * throws.
 */
package io.ralbetia.models.frontend.payment

import java.io.Serializable

class CreditsPack(values: IntArray) : Serializable {
    val value: Int = values[0]
    val price: Int = values[1]
    var selected: Boolean = false
}
