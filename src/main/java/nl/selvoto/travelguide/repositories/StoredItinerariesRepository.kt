/*
 * One shared instance, injectable through its constructor; it has no state or methods.
 */
package nl.selvoto.travelguide.repositories

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class StoredItinerariesRepository @Inject constructor()
