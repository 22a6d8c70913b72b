package ru.galbeno.app.data.model

/** Предмет для записи */
data class BookingPredmet(
    val id: Int,
    val name: String,
    val duration: Int,
    val price: String
)
