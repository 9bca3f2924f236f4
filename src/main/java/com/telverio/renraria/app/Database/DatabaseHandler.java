package com.telverio.renraria.app.Database;

/**
 * The app's local database helper. The exam screen only declares a field of this type and never
 * uses it, so it has no members.
 */
public class DatabaseHandler {
}
