// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: an Android Service whose two
// callbacks the app overrides. The system (or a test, as the host) hands it messages and tokens.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(message: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
