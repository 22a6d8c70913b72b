// Stand-in for Firebase Cloud Messaging's RemoteMessage: the data map, the message id and the
// notification's title and body.
package com.google.firebase.messaging

class RemoteMessage(
    val data: Map<String, String>,
    val messageId: String?,
    val notification: Notification?
) {
    class Notification(val title: String?, val body: String?)
}
