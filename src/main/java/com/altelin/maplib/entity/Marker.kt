package com.altelin.maplib.entity

// SKELETON (map helper replaces)
class Marker @JvmOverloads constructor(val latitude: Double, val longitude: Double, val iconRes: Int, val data: String? = null)
