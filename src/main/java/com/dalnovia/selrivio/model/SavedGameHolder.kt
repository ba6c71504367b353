/*
 * Wraps an optional saved game with an optional date string.
 */
package com.dalnovia.selrivio.model

class SavedGameHolder(val savedGame: SavedGame? = null, val date: String? = null)
