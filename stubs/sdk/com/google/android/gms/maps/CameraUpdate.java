// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps SDK, not on the class path
// here): a camera move made by CameraUpdateFactory and carried out by GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Move {
        /** The camera after the move, from the map's current camera and size. */
        CameraPosition apply(CameraPosition current, GoogleMap map);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
