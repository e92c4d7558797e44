/*
 * Holds weather text plus an optional icon, weather icon and temperature.
 */
package nl.selvoto.travelguide.departures

class WeatherInfo(val icon:Int?, val text:String, val weatherIcon:Int?, val temperature:Int?)
