package io.ralbetia.ralbetia_android_design_system_module.puitextview

/**
 * PUITextviewRideParams reads its ride_param attribute as an index into this enum, so the order
 * matters. Like TagType, NONE comes first so that a missing attribute adds no icon.
 */
enum class RideParam {
    NONE,
    DATE,
    SEAT
}
