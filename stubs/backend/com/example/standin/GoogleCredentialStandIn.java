package com.example.standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.CancellationSignal;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialUnknownException;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.concurrent.Executor;

/**
 * Stand-in for the device's Google account provider of Credential Manager (Play services is not
 * here, and under Robolectric Credential Manager has no provider). {@link #install} registers it
 * the way play-services-auth's manifest does (a service whose meta-data names the provider class),
 * so the app's own Credential Manager call runs unchanged; it answers with a Google ID token that
 * {@link GoogleSignInStandIn} issued for {@link #email}. Call install before the first screen starts.
 */
public final class GoogleCredentialStandIn implements CredentialProvider {
    /** The Google account signed in on the device. */
    public static volatile String email = "maker@gmail.example";

    public GoogleCredentialStandIn(Context context) {}

    public static void install(Context context) {
        // Robolectric offers an empty framework Credential Manager (Android 14+), which Credential
        // Manager would pick first and which never answers; without it, the provider below is used.
        ShadowServiceManager.setServiceAvailability("credential", false);
        ServiceInfo service = new ServiceInfo();
        service.packageName = context.getPackageName();
        service.name = GoogleCredentialStandIn.class.getName() + "Holder";
        service.metaData = new Bundle();
        service.metaData.putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", GoogleCredentialStandIn.class.getName());
        shadowOf(context.getPackageManager()).addOrUpdateService(service);
    }

    @Override public boolean isAvailableOnDevice() { return true; }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancel, Executor executor,
                                CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        executor.execute(() -> {
            try {
                String token = BackendStandIn.shared().google.signIn(email);
                callback.onResult(new GetCredentialResponse(new GoogleIdTokenCredential.Builder()
                        .setId(email).setIdToken(token).build()));
            } catch (Exception e) {
                callback.onError(new GetCredentialUnknownException(String.valueOf(e)));
            }
        });
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancel, Executor executor,
                                  CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onResult(null));
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancel, Executor executor,
                                   CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        executor.execute(() -> callback.onError(new CreateCredentialUnsupportedException("not offered")));
    }
}
