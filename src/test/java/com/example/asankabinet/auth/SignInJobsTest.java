/*
 * Drives MobileAuthModel, the launcher's model, through its sign-in paths against the backend
 * server. The paths are registering a new number by SMS code, signing a known number in by
 * password, sending an unverified account to a code after its password, recovering a password by
 * code, and the messages for a short number and a wrong code. Each action is followed by settle,
 * which waits for busy to clear. Codes are read back from the server's SMS log.
 */
package com.example.asankabinet.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.example.asankabinet.StandInTest;
import com.example.asankabinet.data.api.SessionStore;
import com.example.standin.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sign-in jobs through MobileAuthModel, the model behind the launcher, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest extends StandInTest {
    /**
     * Replaced inside some tests, so a second pass starts at number entry rather than where the
     * last flow ended.
     */
    private MobileAuthModel model;

    @Before
    public void model() {
        model = new MobileAuthModel(app);
    }

    /**
     * Polls until busy clears, so the next assertion sees the finished request.
     */
    private void settle() throws InterruptedException {
        await(() -> !model.busy);
    }

    private void enter(String mobile) throws InterruptedException {
        model.enter(mobile);
        settle();
    }

    /** Sends the code and finishes with the one the SMS stand-in logged. */
    private void code(String password) throws InterruptedException {
        model.send();
        settle();
        assertEquals(MobileAuthModel.Step.OTP, model.step);
        model.finish(server.sms.lastCode(model.mobile), password, password);
        settle();
    }

    /**
     * A new number goes through entry and the code step with the password secret1, leaving that
     * account registered on the server.
     */
    private String register() throws InterruptedException {
        String mobile = newMobile();
        enter(mobile);
        code("secret1");
        return mobile;
    }

    @Test
    public void knownNumberSignsInWithPasswordAndWrongPasswordIsRefused() throws Exception {
        String mobile = register();
        // With a fresh model the registered number is taken to the password step, not the code
        // step.
        model = new MobileAuthModel(app);
        enter(mobile);
        assertEquals(MobileAuthModel.Step.PASSWORD, model.step);
        model.password("wrong-one");
        settle();
        assertEquals("نام کاربری یا رمز عبور درست نیست.", model.error);
        model.password("secret1");
        settle();
        assertEquals(MobileAuthModel.Step.DONE, model.step);
    }

    @Test
    public void unverifiedNumberIsAskedForACodeAfterThePassword() throws Exception {
        String mobile = newMobile();
        // The account is created directly on the server with only a password hash, so its mobile
        // was never confirmed by code.
        BackendStandIn.Account legacy = server.account(mobile);
        legacy.passwordHash = BackendStandIn.hash("secret1");
        enter(mobile);
        model.password("secret1");
        settle();
        assertEquals("verify", model.purpose);
        // The code step is finished with an empty password and still reaches DONE under the verify
        // purpose.
        code("");
        assertEquals(MobileAuthModel.Step.DONE, model.step);
    }

    @Test
    public void forgottenPasswordIsResetByCode() throws Exception {
        String mobile = register();
        model = new MobileAuthModel(app);
        enter(mobile);
        // recover moves the flow to a code step in which finish sets the password passed to it.
        model.recover();
        code("newpass7");
        assertEquals(MobileAuthModel.Step.DONE, model.step);
        // A fresh model proves the new password works for a later sign-in by password.
        model = new MobileAuthModel(app);
        enter(mobile);
        model.password("newpass7");
        settle();
        assertEquals(MobileAuthModel.Step.DONE, model.step);
    }

    @Test
    public void invalidMobileAndWrongCodeGiveTheCodesMessages() throws Exception {
        enter("0912");
        assertEquals("شماره موبایل معتبر وارد کنید.", model.error);
        enter(newMobile());
        model.send();
        settle();
        String code = server.sms.lastCode(model.mobile);
        // The chosen code always differs from the logged one: 111111 when the log holds 000000,
        // otherwise 000000.
        model.finish(code.equals("000000") ? "111111" : "000000", "secret1", "secret1");
        settle();
        // A wrong code keeps the model on OTP with the generic failure message, and no login is
        // saved.
        assertEquals(MobileAuthModel.Step.OTP, model.step);
        assertEquals("عملیات انجام نشد. دوباره تلاش کنید؛ اگر مشکل ادامه داشت با پشتیبانی تماس بگیرید.", model.error);
        assertFalse(SessionStore.hasLogin(app));
    }
}
