/*
 * Maps role strings to enum values, with UNKNOWN as the fallback.
 */
package ru.galbeno.app.data.auth

enum class UserType(val value: String) {
    ADMIN("admin"),
    STUDENT("student"),
    TUTOR("tutor"),
    PARENT("parent"),
    UNKNOWN("");

    companion object {
        /**
         * The match is exact and case-sensitive, so "Admin" or null yields UNKNOWN.
         */
        fun from(s: String?) = entries.firstOrNull { it.value == s } ?: UNKNOWN
    }
}
