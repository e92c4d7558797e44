/*
 * Wraps a StopModel tagged TYPE.STOP; savedStop defaults to false.
 */
package nl.selvoto.travelguide.departures

class Stop(
        val item: StopModel,
        val savedStop: Boolean = false
) : DepartureTimeModel(type = TYPE.STOP)
