/*
 * A coordinate pair; MapView.drawLine turns a list of these into a polyline.
 */
package com.altelin.maplib.entity

class LatLon(val latitude: Double, val longitude: Double)
