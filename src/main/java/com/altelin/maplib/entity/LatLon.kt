package com.altelin.maplib.entity

// SKELETON (map helper replaces)
class LatLon(val latitude: Double, val longitude: Double)
