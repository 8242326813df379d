package app.uk.co.incase.willans.networking;

import android.os.Handler;
import android.os.Looper;

import app.uk.co.incase.willans.apimodel.Updates.QuestionValue;
import app.uk.co.incase.willans.networking.GsonTypeConverters.QuestionValueTypeConverter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client for the InCase API at NetworkConfiguration.INCASE_API_BASEURL. Every request
 * carries the login token as a bearer token, JSON nulls are sent (question values use them), and
 * enqueued calls answer on the main thread.
 */
public class IncaseApiClient {
    /**
     * Holds only the client from the last reuse=true call. Clients built with reuse=false are
     * never kept here.
     */
    private static IncaseApiClient shared;

    private final String token;
    private final String baseUrl;
    private final Gson gson;
    private final Retrofit retrofit;

    private IncaseApiClient(String token) {
        this.token = token;
        this.baseUrl = NetworkConfiguration.INCASE_API_BASEURL;
        gson = new GsonBuilder()
                .registerTypeAdapter(QuestionValue.class, new QuestionValueTypeConverter())
                .serializeNulls()
                .create();
        // The token is fixed when the client is built, so a new login token needs a new client.
        // getAuthorizedInstance checks for this.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("Authorization", "Bearer " + token).build()))
                .build();
        // The base URL must end in a slash, or Retrofit's builder throws.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    /**
     * With reuse, the client built last is handed back while the token and base URL are the same;
     * otherwise a new client is built.
     */
    public static synchronized IncaseApiClient getAuthorizedInstance(String token, boolean reuse) {
        // The base URL is compared as well because switching environment changes
        // INCASE_API_BASEURL. A kept client would still point at the old server.
        if (reuse && shared != null && shared.token.equals(token) && shared.baseUrl.equals(NetworkConfiguration.INCASE_API_BASEURL)) {
            return shared;
        }
        IncaseApiClient client = new IncaseApiClient(token);
        // A reuse=false client replaces nothing, so the shared one stays for later reuse calls.
        if (reuse) {
            shared = client;
        }
        return client;
    }

    /** The Gson that reads the API's answers, with QuestionValueTypeConverter registered. */
    public Gson getGson() {
        return gson;
    }

    /**
     * Each getter creates a new service proxy from the same retrofit, so callers needn't keep it.
     */
    public UsersApi getUsersApi() {
        return retrofit.create(UsersApi.class);
    }

    public WitnessApi getWitnessApi() {
        return retrofit.create(WitnessApi.class);
    }

    public VideoCallApi getVideoCallApi() {
        return retrofit.create(VideoCallApi.class);
    }

    public IdCheckApi getIdCheckApi() {
        return retrofit.create(IdCheckApi.class);
    }

    public QuestionnaireApi getQuestionnnaireApi() {
        return retrofit.create(QuestionnaireApi.class);
    }

    public CaseUpdatesApi getCaseUpdatesApi() {
        return retrofit.create(CaseUpdatesApi.class);
    }

    public DevicesApi getDevicesApi() {
        return retrofit.create(DevicesApi.class);
    }
}
