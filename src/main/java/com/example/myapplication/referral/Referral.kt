package com.example.myapplication.referral

/** One referral of level 1 to 3, as the server's text. */
class Referral(val name: String, val surname: String, val lastActive: String, val fillup: String, val level: String)
