/*
 * Lifecycle states for a playlist's load, expand and save phases, each with its in-progress, error
 * and end values.
 */
package com.mellania.populerterlengkap2020;

/**
 * Status of a playlist manager's last load, expand or save, kept in its preferences.
 */
public enum PlaylistStatus {
	UNKNOWN, LOADING, ERROR_LOADING, CANCELLED_LOADING, STALE, NOT_FOUND, FRESH,
	EXPANDING, ERROR_EXPANDING, CANCELLED_EXPANDING, EXPANDED, SAVING, SAVED, ERROR_SAVING
}
