/*
 * A position with its address, built by MapManager from successful AMap fixes.
 */
package com.altelin.maplib.entity

class Location(val latitude: Double, val longitude: Double, val address: String?)
