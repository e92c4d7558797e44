/*
 * Header item tagged TYPE.HEADER, holding text and a busy flag that defaults to false.
 */
package nl.selvoto.travelguide.departures

class Header(val text: String, val showBusy: Boolean = false)
    : DepartureTimeModel(type = TYPE.HEADER)
