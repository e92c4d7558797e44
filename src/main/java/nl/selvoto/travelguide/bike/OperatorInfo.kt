/*
 * Carries an operator's display details plus one location's availability and capacity; isWatertaxi
 * defaults to whether operatorName is exactly "Watertaxi".
 */
package nl.selvoto.travelguide.bike

import nl.selvoto.travelguide.model.newapi.bike.Deeplink

class OperatorInfo(
    val operatorName: String,
    val description: String,
    val deeplink: Deeplink,
    val color: Int,
    val textColor: Int,
    val moreInfoUrl: String?,
    val iconUrl: String,
    val numberAvailable: Int?,
    val capacity: Int?,
    val isWatertaxi: Boolean = operatorName == "Watertaxi"
)
