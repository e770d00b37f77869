/*
 * Receives each location fix that MapManager passes on to its listeners.
 */
package com.altelin.maplib.api

import com.altelin.maplib.entity.Location

interface LocationListener {
    fun onReceiveLocation(location: Location)
}
