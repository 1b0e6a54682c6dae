package io.ralbetia.padamvx.utils.formular

/**
 * Both callbacks default to doing nothing, so an implementer overrides only the ones it needs.
 */
interface FormularDelegate {

    /**
     * Notifies the delegate that a form value has changed.
     */
    fun formularElementValueDidChange() {
        // do nothing
    }

    /**
     * The text of the given url was clicked
     * @param fieldTag : The tag of the link clicked
     */
    fun formularElementClicked(fieldTag: String){
        //do nothing
    }
}
