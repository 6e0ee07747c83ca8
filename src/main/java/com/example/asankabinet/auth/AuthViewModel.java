/*
 * Android view model that connects two login state machines to the server API and exposes their
 * snapshots as LiveData. The Google flow and the password flow each get a gateway that calls
 * AuthApi under one shared request tag, a session saver that stores the reply through
 * SessionStore, and a change callback that republishes that flow's state. parseReply turns every
 * JSON success body into a GoogleLoginFlow.Reply. Password login is allowed only while neither
 * flow is busy and the Google flow is still on its first step. Clearing the model closes both
 * flows and cancels tagged requests.
 */
package com.example.asankabinet.auth;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.example.asankabinet.data.api.ApiClient;
import com.example.asankabinet.data.api.AuthApi;
import com.example.asankabinet.data.api.SessionStore;

import org.json.JSONObject;

public final class AuthViewModel extends AndroidViewModel {
    /**
     * Every request from this model carries this tag, so onCleared can cancel all outstanding
     * calls with one call.
     */
    private final Object requestTag = new Object();
    private final MutableLiveData<GoogleLoginFlow.State> state = new MutableLiveData<>();
    private final MutableLiveData<PasswordLoginFlow.State> passwordState = new MutableLiveData<>();
    private final GoogleLoginFlow flow;
    private final PasswordLoginFlow passwordFlow;
    public String identifierDraft = "";
    public String passwordDraft = "";

    public AuthViewModel(Application application) {
        super(application);
        flow = new GoogleLoginFlow(new GoogleLoginFlow.Gateway() {
            @Override
            public void googleLogin(String token, GoogleLoginFlow.Callback callback) {
                AuthApi.googleLogin(application, requestTag, token, adapt(callback));
            }

            @Override
            public void registerGoogle(String token, String mobile, GoogleLoginFlow.Callback callback) {
                // AuthApi takes the mobile before the token, the reverse of the gateway's own
                // parameter order.
                AuthApi.registerGoogle(application, requestTag, mobile, token, adapt(callback));
            }
        }, reply -> SessionStore.saveLogin(application, reply), this::publish);
        passwordFlow = new PasswordLoginFlow((login, password, callback) ->
                AuthApi.passwordLogin(application, requestTag, login, password, new AuthApi.Callback() {
                    @Override
                    public void onSuccess(JSONObject value) {
                        GoogleLoginFlow.Reply reply = parseReply(value);
                        // A successful password login always counts as a linked account.
                        reply.linked = true;
                        callback.success(reply);
                    }

                    @Override public void onError(String code, String message) {
                        callback.error(code, message);
                    }
                }),
                reply -> SessionStore.saveLogin(application, reply),
                this::publishPassword);
        // Seeds both LiveData objects with starting snapshots, so observers get a value before any
        // flow event. Because setValue is used, flow changes and API callbacks must arrive on the
        // main thread.
        publish();
        publishPassword();
    }

    public LiveData<GoogleLoginFlow.State> state() {
        return state;
    }

    public GoogleLoginFlow flow() {
        return flow;
    }

    public LiveData<PasswordLoginFlow.State> passwordState() {
        return passwordState;
    }

    public PasswordLoginFlow passwordFlow() {
        return passwordFlow;
    }

    public boolean busy() {
        // The Google state exposes busy as a method and the password state as a field. Either
        // running request counts as busy.
        return flow.state().busy() || passwordFlow.state().busy;
    }

    public void passwordLogin(String identifier, String password) {
        // Refused while any request runs or while the Google flow has moved to its MOBILE or DONE
        // step, so only one login path can be in progress.
        if (busy() || flow.state().step != GoogleLoginFlow.Step.GOOGLE) return;
        passwordFlow.login(identifier, password);
    }

    private void publish() {
        state.setValue(flow.state());
    }

    private void publishPassword() {
        passwordState.setValue(passwordFlow.state());
    }

    private static GoogleLoginFlow.Reply parseReply(JSONObject value) {
        GoogleLoginFlow.Reply reply = new GoogleLoginFlow.Reply();
        // Either key marks the account as linked. Missing keys fall back to false, "" or 0, so a
        // reply without access_token or expires_at later fails validSession instead of throwing
        // here.
        reply.linked = value.optBoolean("linked", false)
                || value.optBoolean("google_linked", false);
        reply.needsMobile = value.optBoolean("needs_mobile", false);
        reply.email = value.optString("email", "");
        reply.mobile = value.optString("mobile", "");
        reply.accessToken = value.optString("access_token", "");
        reply.expiresAt = value.optLong("expires_at", 0);
        reply.profileComplete = value.optBoolean("profile_complete", false);
        return reply;
    }

    /**
     * Wraps a flow callback so raw JSON is parsed before the flow sees it, and errors pass through
     * unchanged.
     */
    private AuthApi.Callback adapt(GoogleLoginFlow.Callback callback) {
        return new AuthApi.Callback() {
            @Override
            public void onSuccess(JSONObject value) {
                callback.success(parseReply(value));
            }

            @Override
            public void onError(String code, String message) {
                callback.error(code, message);
            }
        };
    }

    @Override
    protected void onCleared() {
        // The drafts are cleared, and closing each flow invalidates its pending callbacks. After
        // that, the in-flight network calls are cancelled.
        passwordDraft = "";
        flow.close();
        passwordFlow.close();
        ApiClient.get(getApplication()).cancel(requestTag);
    }
}
