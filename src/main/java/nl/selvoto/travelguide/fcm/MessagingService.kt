/*
 * Receives Firebase Cloud Messaging events. Each incoming message's data map goes to a single
 * PushNotification for display, and a new token triggers a refresh of notification settings
 * through the repository.
 */
package nl.selvoto.travelguide.fcm

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import nl.selvoto.travelguide.TravelguideApplication

class MessagingService : FirebaseMessagingService() {
    /**
     * Created with the service, and it reads the application from the Dagger component at that
     * moment.
     */
    private val pushNotification = PushNotification()

    override fun onNewToken(token: String) {
        val notificationRepository = TravelguideApplication.daggerComponent.notificationRepository()
        notificationRepository.refreshNotificationSettings(onNewTokenCallback(notificationRepository))
        super.onNewToken(token)
    }


    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        pushNotification.show(remoteMessage.data)
    }

}
