/*
 * Wraps a WeatherInfo as a DepartureTimeModel tagged TYPE.WEATHER_INFO.
 */
package nl.selvoto.travelguide.departures

class Weather(val item:WeatherInfo): DepartureTimeModel(TYPE.WEATHER_INFO)
