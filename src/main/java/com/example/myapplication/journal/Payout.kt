package com.example.myapplication.journal

/** One payout or journal entry, as the server's text. */
class Payout(val sum: String, val type: String, val datetime: String, val description: String)
