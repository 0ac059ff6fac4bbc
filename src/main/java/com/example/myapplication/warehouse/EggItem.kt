package com.example.myapplication.warehouse

/** One kind of egg in the warehouse, as the server's text. */
class EggItem(val quantity: String, val cost: String, val eggImg: String)
