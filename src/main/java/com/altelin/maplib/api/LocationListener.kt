package com.altelin.maplib.api

import com.altelin.maplib.entity.Location

// SKELETON (map helper replaces)
interface LocationListener {
    fun onReceiveLocation(location: Location)
}
