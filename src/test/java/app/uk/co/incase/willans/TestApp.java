package app.uk.co.incase.willans;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import app.uk.co.incase.willans.apimodel.Login.LoginCredentialsDto;
import app.uk.co.incase.willans.database.AppDatabase;
import app.uk.co.incase.willans.networking.IncaseApiClient;
import app.uk.co.incase.willans.repositories.DeskDrawer;
import app.uk.co.incase.willans.repositories.IdCheckManager;
import app.uk.co.incase.willans.repositories.Messaging;
import app.uk.co.incase.willans.repositories.Processes;
import app.uk.co.incase.willans.repositories.Questionnaires;
import app.uk.co.incase.willans.utilities.ApiUtils;
import app.uk.co.incase.willans.utilities.OptimizelyService;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import stubserver.ApiStubServer;

/**
 * The app as a user who has logged in has it, on a fresh API stand-in server on this machine,
 * which the saved environment points at. Each test starts with a new server and database, no ID
 * check in progress, and feature flags not started yet.
 */
public class TestApp extends MyApplication {
    public static ApiStubServer server;

    /**
     * Robolectric makes a new application for each test, so everything here runs again before
     * every test.
     */
    @Override
    public void onCreate() {
        try {
            // The previous test's server is stopped before a new one takes its place.
            if (server != null) {
                server.stop();
            }
            // Port 0 lets the system choose a free port, and baseUrl reports the address that was
            // chosen.
            server = ApiStubServer.start(0);
            // These singletons still hold objects built for the previous application; clearing
            // them makes them rebuild against this one.
            for (Class<?> singleton : new Class<?>[]{AppDatabase.class, Questionnaires.class, DeskDrawer.class, Messaging.class, Processes.class}) {
                clear(singleton, "instance");
            }
            // The shared view-model factory also keeps the previous application, so it is cleared
            // too.
            clear(ViewModelProvider.AndroidViewModelFactory.class, "sInstance");
            OptimizelyService.user = null;
            IdCheckManager.getInstance().setApplicant(null, -1);
            IdCheckManager.getInstance().clearToken();
            // The server address must be stored before setEnvironmentSwitcherValues, which reads
            // it from these preferences.
            SharedPreferences preferences = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
            preferences.edit().putString(ApiUtils.API_BASE_URL, server.baseUrl())
                    .putString(ApiUtils.DATAFILE_HOST, server.baseUrl().replaceAll("/$", "")).commit();
            ApiUtils.setEnvironmentSwitcherValues(this);
            // Logging in here, before super.onCreate, means the app starts with a token and user
            // id already saved.
            LoginCredentialsDto login = IncaseApiClient.getAuthorizedInstance("", false).getUsersApi()
                    .login(credentials("client@example.com", "secret")).execute().body();
            preferences.edit().putString("LOGIN_TOKEN", login.getToken()).putLong("USER_ID", login.getUser_id()).commit();
        } catch (Exception e) {
            // Any failure stops the application from starting, so the test fails at once.
            throw new RuntimeException(e);
        }
        // This runs last so that the app's own start sees the new server, the login and the
        // cleared state.
        super.onCreate();
    }

    /** Singletons made for an earlier test's app. */
    private static void clear(Class<?> singleton, String field) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared on that class itself; the field is static,
        // so set takes null as its target.
        Field instance = singleton.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Stores the login token that the app sends, and returns the one stored before. */
    public static String loginToken(String token) {
        SharedPreferences preferences = getInstance().getSharedPreferences(getInstance().getString(R.string.preference_file_key), MODE_PRIVATE);
        String before = preferences.getString("LOGIN_TOKEN", null);
        preferences.edit().putString("LOGIN_TOKEN", token).commit();
        return before;
    }

    /** The number in the first column of the query's first row. */
    public static long count(String sql, Object... args) {
        // A query that returns no rows makes getLong throw.
        try (Cursor c = AppDatabase.getDatabase(getInstance()).query(sql, args)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    public static JsonObject credentials(String email, String password) {
        JsonObject credentials = new JsonObject();
        credentials.addProperty("email", email);
        credentials.addProperty("password", password);
        return credentials;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void await(Condition condition) {
        // The deadline uses wall-clock time, and the condition is checked before each timeout
        // check.
        long end = System.currentTimeMillis() + 10_000;
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Work posted to the main looper runs only when the looper is idled; the sleep gives
            // background threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Checked exceptions become assertion failures, so await needs no throws clause.
     */
    private static boolean holds(Condition condition) {
        try {
            return condition.holds();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
