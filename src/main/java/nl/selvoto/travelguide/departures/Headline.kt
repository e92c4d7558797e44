/*
 * Wraps one HeadlineContent as a DepartureTimeModel tagged TYPE.HEADLINE.
 */
package nl.selvoto.travelguide.departures

import nl.selvoto.travelguide.model.newapi.HeadlineContent

class Headline(val item: HeadlineContent): DepartureTimeModel(TYPE.HEADLINE)
