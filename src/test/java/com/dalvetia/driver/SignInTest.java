/*
 * Each test queues the mock server's JSON answers with answer() before the tap that sends a
 * request, drives a screen with type and click, then checks the form-encoded body with assertSent
 * and the screen started next with next or nextIntent. Where answer() gets two bodies, the test
 * expects two requests to use them in turn: the first shows an error dialog and the second goes
 * on. splash() builds SplashActivity in two steps so the server address can be replaced after
 * onCreate. Data's static fields, shared preferences and the default Locale outlive one activity,
 * so tests set or reset them themselves.
 */
package com.dalvetia.driver;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvetia.driver.contants.Data;
import com.dalvetia.driver.module.activities.ChangePassword;
import com.dalvetia.driver.module.activities.ForgotPasswordScreen;
import com.dalvetia.driver.module.activities.HomeActivity;
import com.dalvetia.driver.module.activities.LoginActivity;
import com.dalvetia.driver.module.activities.OTPConfirmScreen;
import com.dalvetia.driver.module.activities.RegistrationEmailActivity;
import com.dalvetia.driver.module.activities.RegistrationEnterNameActivity;
import com.dalvetia.driver.module.activities.RegistrationPhoneActivity;
import com.dalvetia.driver.module.activities.SplashActivity;
import com.dalvetia.driver.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, sign-in, password recovery, registration and password change, against a mock server. */
public class SignInTest extends AppTestBase {

    /**
     * Create runs alone, then the mock address overwrites the one onCreate chose, and only then do
     * start and resume run, so any request sent from them reaches the mock server.
     */
    private SplashActivity splash() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        Data.SERVER_URL = serverUrl();   // onCreate points the app at server.example
        controller.start().resume().visible();
        settle();
        return controller.get();
    }

    /**
     * The stored access token from the myPref preferences, or "" where none is stored, as after
     * the flag 101 answer below.
     */
    private static String storedToken() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE)
                .getString("access_token", "");
    }

    /**
     * The error a TextInputLayout shows for its field: "Required" for an empty phone or password
     * in the tests below, null where none is set.
     */
    private static CharSequence error(LoginActivity activity, int layout) {
        return ((TextInputLayout) activity.findViewById(layout)).getError();
    }

    /**
     * With no stored token the splash shows its two buttons and sends no token sign-in, while
     * applying the language and ring settings saved beforehand.
     */
    @Test
    public void startWithoutTokenShowsLoginAndRegisterAndAppliesSettings() throws Exception {
        // Saved before splash() so that onCreate reads them; "es" becomes the JVM default locale,
        // which is checked below.
        Prefs.with(RuntimeEnvironment.getApplication()).save("LANG", "es");
        Prefs.with(RuntimeEnvironment.getApplication()).save("IS_RING_ENABLE", "0");
        SplashActivity splash = splash();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.buttonLogin).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.buttonRegister).getVisibility());
        assertEquals(0, count("access_token_login"));
        assertEquals("es", Locale.getDefault().getLanguage());
        assertEquals("0", Prefs.with(splash).getString("IS_RING_ENABLE", ""));
        // Locale.setDefault is JVM-wide, so it is set back to US before later tests run in
        // Spanish.
        Locale.setDefault(Locale.US);
        click(splash, R.id.buttonRegister);
        assertEquals(RegistrationEnterNameActivity.class, next(splash));
    }

    /**
     * signIn(1, 0, "ALEX100") leaves the token tok stored, which the start sends as
     * access_token=tok; the answer's token fresh then replaces it.
     */
    @Test
    public void storedTokenLogsInAndOpensHome() throws Exception {
        signIn(1, 0, "ALEX100");
        answer("access_token_login", login("fresh", 0, "{}"));
        SplashActivity splash = splash();
        assertSent("access_token=tok", sent("access_token_login"));
        assertEquals(HomeActivity.class, next(splash));
        assertEquals("fresh", storedToken());
    }

    /**
     * A second argument of 1 to login() opens ChangePassword flagged as a first login instead of
     * home; a popup object in place of popup 0 shows an update dialog with its title, here for
     * cur_version 2 with is_force 0.
     */
    @Test
    public void tokenLoginBranches() throws Exception {
        signIn(1, 0, "ALEX100");
        answer("access_token_login", login("fresh", 1, "{}"));
        Intent change = nextIntent(splash());
        assertEquals(ChangePassword.class.getName(), change.getComponent().getClassName());
        assertTrue(change.getBooleanExtra("isFirstTimeLogin", false));

        // Works on the text login() returns, so that text must hold "popup":0 exactly for the
        // replacement to take place.
        answer("access_token_login", login("fresh", 0, "{}").replace("\"popup\":0",
                "\"popup\":{\"title\":\"Version 2 is out\",\"cur_version\":2,\"is_force\":0}"));
        splash();
        assertTrue(dialog().contains("Version 2 is out"));
    }

    /**
     * Each splash() here is a new start against the next answer. Flag 105 and flag 4 show the
     * server's error in a dialog, and flag 4 also hides the progress wheel and shows the login
     * button. A refused connection gives the server-fail panel, and flag 101 clears the token and
     * starts the splash again.
     */
    @Test
    public void tokenLoginErrors() throws Exception {
        signIn(1, 0, "ALEX100");
        answer("access_token_login", "{\"flag\":105,\"error\":\"Please update the app.\"}");
        splash();
        assertTrue(dialog().contains("Please update the app."));

        answer("access_token_login", "{\"flag\":4,\"error\":\"Something went wrong.\"}");
        SplashActivity failed = splash();
        assertTrue(dialog().contains("Something went wrong."));
        assertEquals(View.GONE, failed.findViewById(R.id.progress_wheel).getVisibility());
        assertEquals(View.VISIBLE, failed.findViewById(R.id.buttonLogin).getVisibility());

        refuse("access_token_login");
        SplashActivity unreachable = splash();
        assertEquals("Unable to reach server.", text(unreachable, R.id.tvNoInternet));
        assertEquals(View.VISIBLE, unreachable.findViewById(R.id.linearServerFail).getVisibility());

        answer("access_token_login", "{\"flag\":101,\"error\":\"invalid access token\"}");
        SplashActivity revoked = splash();
        assertEquals(SplashActivity.class, next(revoked));
        assertEquals("", storedToken());

        // The 101 answer emptied the stored token, and with no token no sign-in is tried (see the
        // first test), so it is stored again before the offline start.
        signIn(1, 0, "ALEX100");
        offline();
        assertEquals("No internet connection.", text(splash(), R.id.tvNoInternet));
    }

    /**
     * With both the GPS and network providers off, the splash asks for location in a dialog.
     */
    @Test
    public void locationOffAsksToTurnItOn() throws Exception {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        splash();
        assertTrue(dialog().contains("Location is turned off"));
    }

    /**
     * A long press on changeUrlTv asks for a code: empty gives "Code can't be empty.", a wrong
     * code "Code not matched.", and 3131 opens a dialog naming LIVE, whose OK sets the address and
     * saves it under sp_server_link in settingsPref.
     */
    @Test
    public void debugServerSwitchChecksThePassword() throws Exception {
        SplashActivity splash = splash();
        splash.findViewById(R.id.changeUrlTv).performLongClick();
        settle();
        EditText code = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etCode);
        clickInDialog(R.id.btnConfirm);
        assertEquals("Code can't be empty.", code.getError().toString());
        code.setText("1111");
        clickInDialog(R.id.btnConfirm);
        assertEquals("Code not matched.", code.getError().toString());
        code.setText("3131");
        clickInDialog(R.id.btnConfirm);
        assertTrue(dialog().contains("LIVE"));
        // Emptied first, so the check below proves that btnOk itself wrote the address.
        Data.SERVER_URL = "";
        clickInDialog(R.id.btnOk);
        assertEquals("http://server.example:3005", Data.SERVER_URL);
        assertEquals("http://server.example:3005", splash.getSharedPreferences("settingsPref", Context.MODE_PRIVATE)
                .getString("sp_server_link", ""));
    }

    /**
     * The phone typed as 5550100 is sent as +1-5550100, with the plus form-encoded as %2B; the
     * token tok9 from the answer is then the stored one.
     */
    @Test
    public void loginWithPhoneAndPasswordOpensHome() throws Exception {
        answer("mobile_login", login("tok9", 0, "{}"));
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.phoneEt, "5550100");
        type(login, R.id.passwordEt, "driver123");
        click(login, R.id.loginBtn);
        assertSent("driver_mobile=%2B1-5550100&password=driver123", sent("mobile_login"));
        assertEquals(HomeActivity.class, next(login));
        assertEquals("tok9", storedToken());
    }

    /**
     * The fields are checked in order, phone first and then password, and while either is empty no
     * mobile_login request goes out (count stays 0).
     */
    @Test
    public void loginChecksFieldsAndShowsServerAnswers() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.loginBtn);
        assertEquals("Required", error(login, R.id.etPhoneLayout).toString());
        type(login, R.id.phoneEt, "5550100");
        click(login, R.id.loginBtn);
        assertEquals("Required", error(login, R.id.etPasswordLayout).toString());
        assertEquals(0, count("mobile_login"));

        answer("mobile_login", "{\"flag\":4,\"error\":\"Incorrect phone number or password.\"}");
        type(login, R.id.passwordEt, "wrong");
        click(login, R.id.loginBtn);
        assertTrue(dialog().contains("Incorrect phone number or password."));

        // With the second argument 1, the password change opens with the old password already
        // filled from the one just typed, here "wrong".
        answer("mobile_login", login("tok9", 1, "{}"));
        click(login, R.id.loginBtn);
        Intent change = nextIntent(login);
        assertEquals(ChangePassword.class.getName(), change.getComponent().getClassName());
        assertEquals("wrong", text(open(ChangePassword.class, change), R.id.etOldPassword));

        click(login, R.id.forgotPasswordTv);
        assertEquals(ForgotPasswordScreen.class, next(login));
    }

    /**
     * On a flag 4 answer the error is shown and the screen stays; a log answer shows its text and
     * OK returns to login. The @ in the address is sent as %40.
     */
    @Test
    public void passwordRecoveryByEmail() throws Exception {
        answer("email_forgot_password", "{\"flag\":4,\"error\":\"This email is not registered.\"}");
        ForgotPasswordScreen forgot = open(ForgotPasswordScreen.class);
        type(forgot, R.id.emailEt, "nobody@example.com");
        click(forgot, R.id.sendEmailBtn);
        assertTrue(dialog().contains("This email is not registered."));

        answer("email_forgot_password", "{\"log\":\"A link was sent to alex@example.com.\"}");
        type(forgot, R.id.emailEt, "alex@example.com");
        click(forgot, R.id.sendEmailBtn);
        assertSent("driver_email=alex%40example.com", sent("email_forgot_password"));
        assertTrue(dialog().contains("A link was sent to alex@example.com."));
        clickInDialog(R.id.btnOk);
        assertEquals(LoginActivity.class, next(forgot));
    }

    /**
     * The flag 109 answer opens the code screen. verify_otp then sends that mobile with
     * forgot_password=1, and reset_password sends reset1 from the same answer.
     */
    @Test
    public void passwordRecoveryByPhone() throws Exception {
        answer("mobile_forgot_password", "{\"flag\":109,\"access_token\":\"reset1\",\"driver_mobile\":\"+1-5550100\"}");
        ForgotPasswordScreen forgot = open(ForgotPasswordScreen.class);
        type(forgot, R.id.phoneEt, "5550100");
        click(forgot, R.id.sendEmailBtn);
        assertSent("driver_mobile=%2B1-5550100", sent("mobile_forgot_password"));
        Intent toCode = nextIntent(forgot);
        assertEquals(OTPConfirmScreen.class.getName(), toCode.getComponent().getClassName());

        OTPConfirmScreen code = open(OTPConfirmScreen.class, toCode);
        // The first answer goes to the first verify tap and shows its error; the second tap, with
        // the same code, gets the confirmation and moves on.
        answer("verify_otp", "{\"flag\":4,\"error\":\"The code is not correct.\"}", "{\"log\":\"Code confirmed.\"}");
        type(code, R.id.otpEt, "1234");
        click(code, R.id.verifyBtn);
        assertTrue(dialog().contains("The code is not correct."));
        click(code, R.id.verifyBtn);
        assertSent("driver_mobile=%2B1-5550100&otp=1234&forgot_password=1", sent("verify_otp"));
        Intent toNew = nextIntent(code);
        assertTrue(toNew.hasExtra("is_forgot"));

        ChangePassword change = open(ChangePassword.class, toNew);
        answer("reset_password", "{\"log\":\"Your password has been changed.\"}");
        type(change, R.id.etNewPassword, "newpass1");
        type(change, R.id.etConfirmPassword, "newpass1");
        click(change, R.id.doneBtn);
        // No old password is typed on this path, so old_password goes out empty beside
        // forgot_password=1.
        assertSent("access_token=reset1&old_password=&new_password=newpass1&forgot_password=1", sent("reset_password"));
        clickInDialog(R.id.btnOk);
        assertEquals(LoginActivity.class, next(change));
    }

    /**
     * Data.phoneNo is set by hand because the screen is opened here without an earlier step;
     * resend_otp sends this number as driver_mobile.
     */
    @Test
    public void codeScreenChecksTheFieldAndResends() throws Exception {
        Data.phoneNo = "+1-5550100";
        OTPConfirmScreen code = open(OTPConfirmScreen.class);
        click(code, R.id.verifyBtn);
        assertEquals("Required", ((TextInputLayout) code.findViewById(R.id.etOtpLayout)).getError().toString());
        assertEquals(0, count("verify_otp"));
        answer("resend_otp", "{\"log\":\"A new code was sent.\"}");
        click(code, R.id.resendTv);
        assertSent("driver_mobile=%2B1-5550100", sent("resend_otp"));
        assertTrue(dialog().contains("A new code was sent."));
    }

    /**
     * Registration across four screens, each opened on its own: names, then email and password,
     * then phone, then the code.
     */
    @Test
    public void registrationCreatesTheAccountAndSignsIn() throws Exception {
        RegistrationEnterNameActivity name = open(RegistrationEnterNameActivity.class);
        click(name, R.id.nextBtn);
        // With both names empty, the next button starts nothing.
        assertNull(nextIntent(name));
        type(name, R.id.firstNameEt, "Sam");
        type(name, R.id.lastNameEt, "Roe");
        click(name, R.id.nextBtn);
        assertEquals(RegistrationEmailActivity.class, next(name));
        // back from the email step, the first name is shown alone
        assertEquals("Sam", text(open(RegistrationEnterNameActivity.class), R.id.firstNameEt));

        RegistrationEmailActivity email = open(RegistrationEmailActivity.class);
        type(email, R.id.emailEt, "sam@example.com");
        // "abc" has 3 characters, under the minimum of 6 named by the error.
        type(email, R.id.passwordEt, "abc");
        click(email, R.id.nextBtn);
        assertEquals("Password must be at least of 6 digits",
                ((TextInputLayout) email.findViewById(R.id.etPasswordLayout)).getError().toString());
        type(email, R.id.passwordEt, "secret99");
        // The first check_duplicate answer carries an error and no flag and still stops the step;
        // the second answer lets the next tap open the phone screen.
        answer("check_duplicate", "{\"error\":\"This email is already registered.\"}", "{\"log\":\"Available.\"}");
        click(email, R.id.nextBtn);
        assertTrue(dialog().contains("This email is already registered."));
        click(email, R.id.nextBtn);
        assertEquals(RegistrationPhoneActivity.class, next(email));

        RegistrationPhoneActivity phone = open(RegistrationPhoneActivity.class);
        answer("customer_registeration", "{\"flag\":4,\"error\":\"This phone number is already registered.\"}",
                "{\"access_token\":\"new1\",\"log\":\"A code was sent.\"}");
        type(phone, R.id.phoneEt, "5550123");
        click(phone, R.id.nextBtn);
        assertTrue(dialog().contains("This phone number is already registered."));
        click(phone, R.id.nextBtn);
        // The first and last names are joined by a space, form-encoded as +, and the email and
        // password come from the earlier screens.
        assertSent("user_name=Sam+Roe&ph_no=%2B1-5550123&email=sam%40example.com&password=secret99",
                sent("customer_registeration"));
        assertEquals(OTPConfirmScreen.class, next(phone));

        OTPConfirmScreen code = open(OTPConfirmScreen.class);
        answer("verify_otp", login("tok5", 0, "{}"));
        type(code, R.id.otpEt, "4321");
        click(code, R.id.verifyBtn);
        // The access token new1 from the registration answer goes with the code, and the token
        // tok5 in the verify answer is the one stored.
        assertSent("otp=4321&access_token=new1", sent("verify_otp"));
        assertEquals(HomeActivity.class, next(code));
        assertEquals("tok5", storedToken());

        // Back from the phone screen returns to the email step.
        phone.onBackPressed();
        assertEquals(RegistrationEmailActivity.class, next(phone));
    }

    /**
     * Local checks come before any request: an empty old password and then a mismatch each show a
     * snackbar and send nothing.
     */
    @Test
    public void changePasswordWhenSignedIn() throws Exception {
        signIn(1, 0, "ALEX100");
        ChangePassword change = open(ChangePassword.class);
        click(change, R.id.doneBtn);
        assertEquals("Please fill old password.", snackbar(change));
        type(change, R.id.etOldPassword, "driver123");
        type(change, R.id.etNewPassword, "newpass1");
        type(change, R.id.etConfirmPassword, "other");
        click(change, R.id.doneBtn);
        assertEquals("Password mismatch.", snackbar(change));
        assertEquals(0, count("reset_password"));

        answer("reset_password", "{\"flag\":4,\"error\":\"The old password is not correct.\"}",
                "{\"log\":\"Your password has been changed.\"}");
        type(change, R.id.etConfirmPassword, "newpass1");
        click(change, R.id.doneBtn);
        assertTrue(dialog().contains("The old password is not correct."));
        type(change, R.id.etOldPassword, "driver123");
        type(change, R.id.etNewPassword, "newpass1");
        type(change, R.id.etConfirmPassword, "newpass1");
        click(change, R.id.doneBtn);
        assertSent("access_token=tok&old_password=driver123&new_password=newpass1&forgot_password=0", sent("reset_password"));
        assertTrue(dialog().contains("Your password has been changed."));
        clickInDialog(R.id.btnOk);
        // The test hands focus back itself, as the closing dialog would, and expects the screen to
        // finish on it.
        change.onWindowFocusChanged(true);
        assertTrue(change.isFinishing());

        // With isFirstTimeLogin set, Done with valid fields leads to HomeActivity rather than only
        // finishing.
        Intent firstLogin = new Intent(RuntimeEnvironment.getApplication(), ChangePassword.class)
                .putExtra("isFirstTimeLogin", true);
        ChangePassword first = open(ChangePassword.class, firstLogin);
        type(first, R.id.etOldPassword, "driver123");
        type(first, R.id.etNewPassword, "newpass1");
        type(first, R.id.etConfirmPassword, "newpass1");
        click(first, R.id.doneBtn);
        assertEquals(HomeActivity.class, next(first));
    }

    /**
     * Reads the snackbar's text through its snackbar_text view, looked up from the window's decor
     * view.
     */
    private static String snackbar(ChangePassword change) {
        return ((TextView) change.getWindow().getDecorView().findViewById(R.id.snackbar_text)).getText().toString();
    }
}
