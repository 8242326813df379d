/*
 * Keeps one app-wide repository that pulls case lists and single cases through the Users API and
 * writes them into Room. Each public refresh hands a Refresh to inBackground, which runs it on
 * AppExecutorService, logs any exception, then posts onDone to the main looper.
 * refreshCaseDataForUser chains fetchCases and then fetchCase for each case inside one background
 * task, so the cases are fetched one after another.
 */
package app.uk.co.incase.willans.repositories;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import app.uk.co.incase.willans.R;
import app.uk.co.incase.willans.apimodel.Updates.UpdateCaseDto;
import app.uk.co.incase.willans.apimodel.Users.UserCaseDto;
import app.uk.co.incase.willans.database.AppDatabase;
import app.uk.co.incase.willans.helpers.AuthorizationHelper;
import app.uk.co.incase.willans.networking.IncaseApiClient;
import app.uk.co.incase.willans.networking.UsersApi;
import app.uk.co.incase.willans.roommodel.Case;
import app.uk.co.incase.willans.utilities.AppExecutorService;
import app.uk.co.incase.willans.utilities.OrgIdentifier;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The user's cases and their updates, refreshed from the API into the database. Each refresh runs
 * in the background and then runs its callback, when given, on the main thread, whether or not
 * the API answered.
 */
public class DeskDrawer {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DeskDrawer instance;
    /**
     * Holds the application context rather than the caller's, since the instance outlives any one
     * screen.
     */
    private final Context context;

    private DeskDrawer(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two first callers can't both build an instance; the context of the first
     * caller is the one kept and later ones are ignored.
     */
    public static synchronized DeskDrawer getInstance(Context context) {
        if (instance == null) {
            instance = new DeskDrawer(context);
        }
        return instance;
    }

    /**
     * Read on every call; the keys used here are USER_ID, INTRODUCER_ID and SELECTED_CASE_ID.
     */
    private SharedPreferences preferences() {
        return context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    /**
     * Builds a new client each time (reuse false), so the token current at that moment is sent.
     */
    private UsersApi usersApi() {
        return IncaseApiClient.getAuthorizedInstance(AuthorizationHelper.getAuthorizationToken(context), false).getUsersApi();
    }

    /**
     * Like Runnable but allowed to throw, so an IOException from execute() reaches inBackground's
     * catch.
     */
    private interface Refresh {
        void run() throws Exception;
    }

    /**
     * onDone is posted even after an exception, so the callback can't tell success from failure;
     * it runs only after the refresh has finished.
     */
    private void inBackground(Refresh refresh, Runnable onDone) {
        AppExecutorService.getInstance().submitRunnable(() -> {
            try {
                refresh.run();
            } catch (Exception e) {
                Timber.e(e);
            }
            if (onDone != null) {
                new Handler(Looper.getMainLooper()).post(onDone);
            }
            return null;
        });
    }

    /** The logged-in user's cases (USER_ID), without their updates. */
    private List<Case> fetchCases() throws Exception {
        SharedPreferences preferences = preferences();
        // USER_ID falls back to 0 and INTRODUCER_ID to null when unset; execute() blocks, which is
        // why this runs only inside a background task.
        UserCaseDto dto = usersApi().getCases(preferences.getLong("USER_ID", 0), OrgIdentifier.ORG_IDENTIFIER,
                preferences.getString("INTRODUCER_ID", null)).execute().body();
        List<Case> cases = new ArrayList<>();
        // A null body, as Retrofit gives for a non-2xx answer, leaves the database as it was and
        // returns an empty list, so refreshCaseDataForUser then fetches no case.
        if (dto != null) {
            for (UpdateCaseDto caseDto : dto.getCases()) {
                cases.add(caseDto.toCase());
            }
            // Cases stored here carry no updates; those come only from fetchCase.
            AppDatabase.getDatabase(context).caseDao().insertAll(cases);
        }
        return cases;
    }

    /** One case with its updates; the one fetch that every case refresh goes through. */
    private void fetchCase(long caseId) throws Exception {
        UpdateCaseDto dto = usersApi().getDataForCase(caseId).execute().body();
        if (dto != null) {
            AppDatabase db = AppDatabase.getDatabase(context);
            // One transaction, so the case row and its updates are written together or not at all.
            db.runInTransaction(() -> {
                List<Case> cases = new ArrayList<>();
                cases.add(dto.toCase());
                db.caseDao().insertAll(cases);
                db.updateDao().insertAll(dto.toCaseUpdates());
            });
        }
    }

    public void refreshCasesForUser(Runnable onDone) {
        inBackground(this::fetchCases, onDone);
    }

    /** Every case of the user, each with its updates. */
    public void refreshCaseDataForUser(Runnable onDone) {
        inBackground(() -> {
            // An exception from one fetchCase ends the loop, so later cases keep their old data,
            // and onDone still runs.
            for (Case c : fetchCases()) {
                fetchCase(c.getId());
            }
        }, onDone);
    }

    /** The selected case (SELECTED_CASE_ID) with its updates. */
    public void refreshCaseData() {
        // SELECTED_CASE_ID falls back to 0 when unset, and no callback follows.
        refreshCase(preferences().getLong("SELECTED_CASE_ID", 0), null);
    }

    public void refreshCase(long caseId, Runnable onDone) {
        inBackground(() -> fetchCase(caseId), onDone);
    }
}
