package com.welvatia.chepaudits.dataaccess;

/**
 * Receives each new position found by THLocationManager.
 */
public interface ILocationCallback {

	void locationChanged(THLocation location);
}
