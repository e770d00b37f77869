package com.altelin.maplib.entity

// SKELETON (map helper replaces)
class Location(val latitude: Double, val longitude: Double, val address: String?)
