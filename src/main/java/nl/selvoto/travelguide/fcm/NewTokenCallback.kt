package nl.selvoto.travelguide.fcm

import nl.selvoto.travelguide.repositories.NotificationsRepository

/**
 * Runs once the notification settings are refreshed after a new messaging token: saving them
 * sends the new token to the backend.
 */
fun onNewTokenCallback(notificationRepository: NotificationsRepository): () -> Unit = {
    notificationRepository.saveChanges { }
}
