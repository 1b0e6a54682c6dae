/*
 * Holds one user setting's tag, type and title, with an optional enabled flag.
 */
package io.ralbetia.padamvx.utils.usersettings

class UserSetting(val tag: String, val type: SettingType, val title: String, var isEnabled: Boolean? = null)
