// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model.TileProvider), needs Google Play
// services and is not served: the tile source interface (android-maps-utils' heat map implements it).
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
