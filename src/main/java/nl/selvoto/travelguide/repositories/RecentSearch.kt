package nl.selvoto.travelguide.repositories

import nl.selvoto.travelguide.model.GooglePlace

/**
 * Recently chosen places, oldest first, kept as JSON by RecentSearchRepository.
 */
class RecentSearch(val items: MutableList<GooglePlace> = mutableListOf())
