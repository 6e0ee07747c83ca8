package com.example.standin;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Firebase Cloud Messaging's token service (Play services and Google's servers), which
 * is not here: a plain Robolectric shadow of firebase-messaging's GmsRpc, registered in
 * robolectric.properties. Its getToken, the one call that would ask the service, hands out a new
 * token; firebase-messaging's own code keeps it in the install's data, so FirebaseMessaging.getToken()
 * gives this install the same token from then on.
 */
@Implements(className = "com.google.firebase.messaging.GmsRpc")
public class FirebaseMessagingStandIn {
    @Implementation
    protected Task<String> getToken() {
        return Tasks.forResult("standin-" + UUID.randomUUID() + ":fcm");
    }
}
