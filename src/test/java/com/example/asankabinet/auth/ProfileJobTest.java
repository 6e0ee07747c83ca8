/*
 * Signs up two new numbers by SMS code and has both claim the same login username through
 * ProfileViewModel. The test checks that the second save is refused and that the refusal is tied
 * to the login_username field. The second sign-up comes between the two fills, so the clash is
 * between two accounts and not one account saving twice.
 */
package com.example.asankabinet.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.asankabinet.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile (register2's model) against the stand-in: a login username already taken. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest extends StandInTest {
    /** Signs a new number up by SMS code, as the launcher does. */
    private void signUp() throws InterruptedException {
        // Each step waits for busy to clear before the next call, because enter, send and finish
        // each start a request whose result the next step needs.
        MobileAuthModel auth = new MobileAuthModel(app);
        auth.enter(newMobile());
        await(() -> !auth.busy);
        auth.send();
        await(() -> !auth.busy);
        // The code is read back from the server's SMS log for this number, and the password is
        // given twice as its own confirmation.
        auth.finish(server.sms.lastCode(auth.mobile), "secret1", "secret1");
        await(() -> !auth.busy);
        assertEquals(MobileAuthModel.Step.DONE, auth.step);
    }

    private ProfileViewModel fill(String login) throws InterruptedException {
        ProfileViewModel model = new ProfileViewModel(app);
        model.load();
        // The load must finish before any edit; the account made by SMS already reports a
        // password, because finish set one.
        await(() -> model.current().loaded);
        assertTrue(model.current().hasPassword);
        model.edit("name", "Reza");
        model.edit("namestore", "Kabinet Reza");
        model.edit("login_username", login);
        model.edit("cityid", "7");
        model.edit("username", "1");
        model.save();
        await(() -> !model.current().busy);
        return model;
    }

    @Test
    public void takenLoginUsernameIsShownOnItsField() throws Exception {
        signUp();
        String login = "taken" + newMobile();
        fill(login);
        signUp();
        ProfileViewModel model = fill(login);
        // The refused save leaves saved false and puts the server's message on errorField.
        assertFalse(model.current().saved);
        assertEquals("login_username", model.current().errorField);
        assertEquals("این نام کاربری قبلاً استفاده شده است.", model.current().error);
    }
}
