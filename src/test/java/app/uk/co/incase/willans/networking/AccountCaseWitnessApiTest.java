package app.uk.co.incase.willans.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.uk.co.incase.willans.TestApp;
import app.uk.co.incase.willans.apimodel.Login.EmailDto;
import app.uk.co.incase.willans.apimodel.Login.LoginCredentialsDto;
import app.uk.co.incase.willans.apimodel.Updates.UpdateCaseDto;
import app.uk.co.incase.willans.helpers.AuthorizationHelper;
import app.uk.co.incase.willans.roommodel.CaseUpdate;
import app.uk.co.incase.willans.witness.WitnessDetails;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class AccountCaseWitnessApiTest {
    private final String token = AuthorizationHelper.getAuthorizationToken(RuntimeEnvironment.getApplication());
    private final UsersApi users = IncaseApiClient.getAuthorizedInstance(token, true).getUsersApi();
    private final WitnessApi witness = IncaseApiClient.getAuthorizedInstance(token, true).getWitnessApi();

    /**
     * Reads arguments in pairs, key then value, e.g. ("email", "a@b") gives {"email":"a@b"}; an
     * odd count fails on the last key with an array index error.
     */
    private static JsonObject body(String... keysAndValues) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return json;
    }

    @Test
    public void loginChecksTheCredentials() throws Exception {
        Response<LoginCredentialsDto> wrong = users.login(TestApp.credentials("client@example.com", "wrong")).execute();
        // In Retrofit a non-2xx response has a null body(), with the error content kept separately
        // in errorBody().
        assertEquals(401, wrong.code());
        assertNull(wrong.body());
        LoginCredentialsDto login = users.login(TestApp.credentials("client@example.com", "secret")).execute().body();
        assertEquals(1, login.getUser_id());
        // The token from a successful login is reported valid by verifyToken.
        assertTrue(users.verifyToken(login.getToken()).execute().body().get("valid").getAsBoolean());
        // A client built with an unrecognised token is refused with 401 on an authorized endpoint.
        assertEquals(401, IncaseApiClient.getAuthorizedInstance("DEFAULTVALUE!!!", false).getUsersApi().getCases(1, "willans", null).execute().code());
    }

    @Test
    public void accountChecksAndPasswords() throws Exception {
        EmailDto known = users.checkEmail(body("email", "client@example.com"), "willans", null).execute().body();
        assertTrue(known.isExists());
        assertFalse(users.checkEmail(body("email", "nobody@example.com"), "willans", null).execute().body().isExists());
        assertTrue(users.verifyUser(body("email", "client@example.com", "code", "123456"), "willans", null).execute().body().isVerified());

        // A wrong old password gives 422 and leaves the password as it was, which the next
        // successful change with the original password relies on.
        assertEquals(422, users.changePassword(1, body("old_password", "wrong", "new_password", "n")).execute().code());
        assertEquals("Password updated", users.changePassword(1, body("old_password", "secret", "new_password", "better")).execute().body().getMessage());
        // The changed password takes effect at once, so logging in with the new one returns a
        // body.
        assertNotNull(users.login(TestApp.credentials("client@example.com", "better")).execute().body());
        // Resetting with the verification code returns a token in the body.
        assertNotNull(users.setNewPassword(body("email", "client@example.com", "code", "123456", "password", "reset")).execute().body().getToken());
        assertEquals(201, users.createCallUs(body("message", "Please call me")).execute().code());
    }

    @Test
    public void casesAndTheirUpdates() throws Exception {
        List<UpdateCaseDto> cases = users.getCases(1, "willans", null).execute().body().getCases();
        assertEquals(1, cases.size());
        assertEquals("Purchase of 1 High Street", cases.get(0).toCase().getTitle());
        // This case's DTO carries no updates, so the converted list is empty.
        assertTrue(cases.get(0).toCaseUpdates().isEmpty());

        // Updates for a single case come from a separate call and are converted by toCaseUpdates.
        List<CaseUpdate> updates = users.getDataForCase(7).execute().body().toCaseUpdates();
        assertEquals("message", updates.get(0).getType());
        assertEquals(1704186000000L, updates.get(0).getDate().getTime());
        // A case id the server does not hold gives 404 rather than an empty body.
        assertEquals(404, users.getDataForCase(8).execute().code());
    }

    @Test
    public void witnessDetailsReadAndUpdated() throws Exception {
        assertEquals("Will Witness", witness.getWitnessDetails("w1").execute().body().getName());
        // Only the email is set in the patch; the other two arguments are null.
        assertEquals(200, witness.patchWitnessDetails("w1", new WitnessDetails(null, "new@example.com", null)).execute().code());
        assertEquals("new@example.com", witness.getWitnessDetails("w1").execute().body().getEmail());
        // The name is unchanged after the patch, so the null fields did not clear stored values.
        assertEquals("Will Witness", witness.getWitnessDetails("w1").execute().body().getName());
        // An unknown witness id gives 404.
        assertEquals(404, witness.getWitnessDetails("w9").execute().code());
    }
}
