// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (Google's servers and Play services
// cannot be had here): only getInstance().token, a push token made once per install and kept.
package com.google.firebase.messaging

import android.app.Application
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor(private val context: Context) {

    val token: Task<String>
        get() {
            val prefs = context.getSharedPreferences("firebase_messaging_stub", Context.MODE_PRIVATE)
            val saved = prefs.getString("token", null)
            if (saved != null) return Tasks.forResult(saved)
            val created = UUID.randomUUID().toString()
            prefs.edit().putString("token", created).apply()
            return Tasks.forResult(created)
        }

    companion object {
        @JvmStatic
        fun getInstance(): FirebaseMessaging {
            // The real library finds the app through its own content provider; the current
            // Application is read the same way Android's own code can.
            val app = Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null) as Application
            return FirebaseMessaging(app)
        }
    }
}
