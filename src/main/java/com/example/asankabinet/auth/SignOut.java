package com.example.asankabinet.auth;

import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.exceptions.ClearCredentialException;

import com.example.asankabinet.data.api.AuthApi;
import com.example.asankabinet.data.api.SessionStore;
import com.example.asankabinet.market.AutoConnection;
import com.example.asankabinet.market.OrderClient;
import com.example.asankabinet.orders.OrderNotifications;
import com.example.asankabinet.push.PushManager;

/**
 * The single logout path. The current bearer token is captured first, local session state and
 * singletons are cleared, then push is unregistered and, once that has answered, the server logout
 * is sent with the captured token, and stored credentials are cleared.
 */
public final class SignOut {
    private SignOut() {
    }

    public static void clear(Context context) {
        Context app = context.getApplicationContext();
        // Read before SessionStore.clear, so the push unregister and the server logout can still
        // send the old token.
        String token = SessionStore.token(app);
        SessionStore.clear(app);
        MobileAuthSession.clear(app);
        OrderClient.clear();
        AutoConnection.clear(app);
        OrderNotifications.signOut(app);
        // Queued after the clear: ApiClient refuses a request queued under the old session once
        // the session has changed. The logout waits for the unregister's answer: the server refuses
        // an unregister once the session has ended.
        PushManager.unregister(app, token, () -> AuthApi.logout(app, token));
        try {
            // Fire-and-forget: the result and errors are ignored, and the local sign-out has
            // already finished above.
            CredentialManager.create(app).clearCredentialStateAsync(
                    new ClearCredentialStateRequest(), android.os.CancellationSignal.class.cast(null),
                    ContextCompat.getMainExecutor(app),
                    new CredentialManagerCallback<>() {
                        @Override
                        public void onResult(Void result) {
                        }

                        @Override
                        public void onError(ClearCredentialException error) {
                        }
                    });
        } catch (RuntimeException ignored) {
        }
    }
}
