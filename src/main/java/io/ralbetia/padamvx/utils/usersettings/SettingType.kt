/*
 * The kinds of user setting row; a switch is the only one.
 */
package io.ralbetia.padamvx.utils.usersettings

enum class SettingType {
    SWITCH
}
