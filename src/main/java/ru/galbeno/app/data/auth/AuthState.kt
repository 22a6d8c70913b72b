/*
 * Three login stages; only Needs2FA carries data, its loginUuid.
 */
package ru.galbeno.app.data.auth

sealed class AuthState {
    data object LoggedOut : AuthState()
    data class Needs2FA(val loginUuid: String) : AuthState()
    data object LoggedIn : AuthState()
}
