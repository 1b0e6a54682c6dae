/*
 * PUITextviewTag indexes these constants by its type attribute, so order matters: 0 (the default)
 * is NONE.
 */
package io.ralbetia.ralbetia_android_design_system_module.puitextview

enum class TagType {
    NONE,
    DATE,
    TRAVEL_TIME,
    WALKING_TIME,
    PRICE
}
