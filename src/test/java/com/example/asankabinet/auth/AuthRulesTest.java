/*
 * Checks AuthInputRules on identifiers, OTPs and new passwords, and how AuthApi.describeError maps
 * Volley errors to a code and the user's message.
 */
package com.example.asankabinet.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.example.asankabinet.data.api.AuthApi;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AuthInputRules and how AuthApi turns a failed reply into the message the user sees. */
@RunWith(RobolectricTestRunner.class)
public class AuthRulesTest {
    @Test
    public void inputRules() {
        // Spaces are dropped and the +98 prefix becomes a leading 0; a username is only trimmed.
        assertEquals("09123456789", AuthInputRules.identifier(" +98 912 345 6789 "));
        assertEquals("reza_k", AuthInputRules.identifier(" reza_k "));
        // Persian digits become ASCII; a non-digit or a seventh digit gives an empty OTP.
        assertEquals("123456", AuthInputRules.otp(" ۱۲۳۴۵۶ "));
        assertEquals("", AuthInputRules.otp("12345a"));
        assertEquals("", AuthInputRules.otp("1234567"));
        // Four characters pass and three fail; four blanks fail too.
        assertTrue(AuthInputRules.validNewPassword("abcd"));
        assertFalse(AuthInputRules.validNewPassword("abc"));
        assertFalse(AuthInputRules.validNewPassword("    "));
    }

    /**
     * Wraps the status and the UTF-8 body in a ServerError, as Volley would deliver a failed
     * reply.
     */
    private static AuthApi.ErrorInfo reply(int status, String body) {
        return AuthApi.describeError(new ServerError(new NetworkResponse(status,
                body.getBytes(StandardCharsets.UTF_8), false, 0, java.util.Collections.emptyList())));
    }

    @Test
    public void errorMapping() {
        // A known code gets the app's own message even when the server sends one.
        assertEquals("نام کاربری یا رمز عبور درست نیست.", reply(401, "{\"code\":\"wrong_password\",\"message\":\"wrong\"}").message);
        // With no code field, the message field is read as the code.
        assertEquals("wrong_password", reply(401, "{\"message\":\"wrong_password\"}").code);
        assertEquals("این نام کاربری قبلاً استفاده شده است.", reply(409, "{\"code\":\"username_exists\"}").message);
        // An unknown code shows the server's message as it is.
        assertEquals("پیام سرور", reply(400, "{\"code\":\"x\",\"message\":\"پیام سرور\"}").message);
        // A non-JSON 401 body gives unauthorized, while 429 and 503 map by status alone.
        assertEquals("unauthorized", reply(401, "denied").code);
        assertEquals("rate_limited", reply(429, "").code);
        assertEquals("server_error", reply(503, "").code);
        // A failure with no reply at all is reported as network_error.
        assertEquals("network_error", AuthApi.describeError(new NoConnectionError()).code);
    }
}
