package com.example.standin;

import static com.example.standin.BackendStandIn.API;
import static com.example.standin.BackendStandIn.error;

import com.example.standin.BackendStandIn.Account;
import com.example.standin.BackendStandIn.Call;
import com.example.standin.BackendStandIn.Refused;
import com.example.standin.BackendStandIn.Reply;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the backend's profile endpoints (part of the backend stand-in): legacy/androidapp3.php
 * reads the signed-in account's profile, legacy/androidapp2.php saves it.
 */
final class ProfileArea {
    private ProfileArea() {}

    static void register(BackendStandIn server) {
        server.route(API + "legacy/androidapp3.php", call -> load(server, call));
        server.route(API + "legacy/androidapp2.php", call -> save(server, call));
    }

    /** Complete: name, shop, phone, login username, a province 0-30 and a workshop kind 1-3. */
    static boolean complete(Account account) {
        for (String key : new String[] {"name", "namestore", "tell", "login_username"})
            if (account.profile.getOrDefault(key, "").trim().isEmpty()) return false;
        return account.profile.getOrDefault("cityid", "").matches("[0-9]|[12][0-9]|30")
                && account.profile.getOrDefault("username", "").matches("[123]");
    }

    /** The account of the bearer, which must own the mobile asked about. */
    private static Account owner(BackendStandIn server, Call call, String mobile) throws Refused {
        Account account = server.bearer(call).account;
        if (!account.mobile.equals(mobile)) throw new Refused(error(403, "forbidden", "not your account"));
        return account;
    }

    private static Reply load(BackendStandIn server, Call call) throws Exception {
        Account account = owner(server, call, call.param("mobile"));
        JSONObject row = new JSONObject();
        for (String key : new String[] {"name", "namestore", "login_username", "adress", "tell", "cityid", "username"})
            row.put(key, account.profile.getOrDefault(key, ""));
        row.put("has_password", account.hasPassword()).put("mobile_verified", account.mobileVerified)
                .put("google_linked", !account.googleSubject.isEmpty());
        return new Reply(200, "application/json", new JSONArray().put(row).toString());
    }

    private static Reply save(BackendStandIn server, Call call) throws Refused {
        Account account = owner(server, call, call.required("mobile"));
        for (String key : new String[] {"name", "namestore", "tell", "login_username", "username", "cityid"}) call.required(key);
        if (!call.field("username").matches("[123]") || !call.field("cityid").matches("[0-9]|[12][0-9]|30")) {
            return error(422, "invalid_field", "username must be 1-3 and cityid 0-30");
        }
        String password = call.field("password");
        if (password.isEmpty() ? !account.hasPassword() && account.googleSubject.isEmpty()
                : password.length() < 6 || password.getBytes(StandardCharsets.UTF_8).length > 72) {
            return error(422, "weak_password", "password must be 6 characters to 72 bytes");
        }
        String login = call.field("login_username").trim();
        for (Account other : server.accounts.values()) {
            if (other != account && login.equalsIgnoreCase(other.profile.getOrDefault("login_username", ""))) {
                return BackendStandIn.text("username_exists");
            }
        }
        for (String key : new String[] {"name", "namestore", "adress", "tell", "username", "cityid", "city"})
            account.profile.put(key, call.field(key).trim());
        account.profile.put("login_username", login);
        if (!password.isEmpty()) account.passwordHash = BackendStandIn.hash(password);
        return BackendStandIn.text("1");
    }
}
