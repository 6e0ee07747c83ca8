/*
 * Connects PasswordRecoveryFlow to AuthApi and exposes its state as LiveData. Each gateway call is
 * wrapped in an AuthApi callback that reads the relevant token and timing values from the JSON
 * reply, and every flow change republishes a fresh snapshot. All requests share one tag object, so
 * clearing the view model closes the flow and cancels them together.
 */
package com.example.asankabinet.auth;

import android.app.Application;
import android.os.SystemClock;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.example.asankabinet.data.api.ApiClient;
import com.example.asankabinet.data.api.AuthApi;

import org.json.JSONObject;

public final class PasswordRecoveryViewModel extends AndroidViewModel {
    private final Object tag = new Object();
    private final MutableLiveData<PasswordRecoveryFlow.State> state = new MutableLiveData<>();
    private final PasswordRecoveryFlow flow;

    public PasswordRecoveryViewModel(Application app) {
        super(app);
        flow = new PasswordRecoveryFlow(new PasswordRecoveryFlow.Gateway() {
            @Override public void request(String identifier, PasswordRecoveryFlow.Callback callback) {
                AuthApi.requestOtp(app, tag, identifier, adapt(callback, "verification_token"));
            }
            @Override public void verify(String token, String code, PasswordRecoveryFlow.Callback callback) {
                AuthApi.verifyOtp(app, tag, token, code, adapt(callback, "reset_token"));
            }
            @Override public void save(String token, String password, PasswordRecoveryFlow.Callback callback) {
                // Saving needs no token from the reply, so the adapter gets an empty key and
                // passes an empty token.
                AuthApi.setPassword(app, tag, token, "", password, adapt(callback, ""));
            }
        }, SystemClock::elapsedRealtime, this::publish);
        // Publishing once here gives observers an initial IDENTIFIER snapshot before any edit.
        publish();
    }

    private AuthApi.Callback adapt(PasswordRecoveryFlow.Callback callback, String tokenKey) {
        return new AuthApi.Callback() {
            @Override public void onSuccess(JSONObject data) {
                callback.success(tokenKey.isEmpty() ? "" : data.optString(tokenKey, ""),
                        data.optString("masked_mobile", ""), data.optInt("expires_in", 120),
                        data.optInt("resend_after", 120));
            }
            @Override public void onError(String errorCode, String message) {
                callback.error(errorCode, message);
            }
        };
    }

    /**
     * LiveData.setValue requires the main thread, so every path reaching publish must run there.
     */
    private void publish() { state.setValue(flow.state()); }
    public LiveData<PasswordRecoveryFlow.State> state() { return state; }
    public PasswordRecoveryFlow flow() { return flow; }

    @Override protected void onCleared() {
        flow.close();
        ApiClient.get(getApplication()).cancel(tag);
    }
}
