/*
 * A named server URL. domain is another name for url, and the one-argument constructor uses the
 * domain as the name too.
 */
package io.ralbetia.models.frontend.server

import java.io.Serializable

class PServer(var name: String, var url: String) : Serializable {
    constructor(domain: String) : this(domain, domain)

    var domain: String
        get() = url
        set(value) { url = value }
}
