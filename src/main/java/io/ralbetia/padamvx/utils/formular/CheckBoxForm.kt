/*
 * Label, optional link and optional flag for one checkbox item.
 */
package io.ralbetia.padamvx.utils.formular

class CheckBoxForm(
    var checkboxText: String,
    var additionalLinkText: String? = null,
    var additionalLinkUrl: String? = null,
    var isOptional: Boolean
)
