/*
 * A map point; MapView's marker methods read only its coordinates.
 */
package com.altelin.maplib.entity

class Marker @JvmOverloads constructor(val latitude: Double, val longitude: Double, val iconRes: Int, val data: String? = null)
