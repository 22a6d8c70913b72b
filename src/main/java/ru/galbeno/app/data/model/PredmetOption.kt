/*
 * Pairs a predmet id with its name, with no JSON key renaming.
 */
package ru.galbeno.app.data.model

data class PredmetOption(val id: Int, val name: String)
