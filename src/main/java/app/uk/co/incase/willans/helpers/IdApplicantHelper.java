/*
 * Starts an ID check for a questionnaire through two chained API calls. createApplicant asks the
 * server for an applicant, records its ids in the IdCheckManager singleton, saves a copy to the
 * local database in the background and then calls createToken. createToken reads the applicant id
 * back from IdCheckManager, fetches a token, stores it there and only then runs the caller's
 * callback. Any failure ends the chain with a toast, so in that case the callback never runs.
 */
package app.uk.co.incase.willans.helpers;

import android.content.Context;
import android.widget.Toast;

import app.uk.co.incase.willans.R;
import app.uk.co.incase.willans.apimodel.IdCheck.ApplicantDto;
import app.uk.co.incase.willans.database.AppDatabase;
import app.uk.co.incase.willans.networking.IncaseApiClient;
import app.uk.co.incase.willans.repositories.IdCheckManager;
import app.uk.co.incase.willans.roommodel.Applicant;
import app.uk.co.incase.willans.utilities.AppExecutorService;

import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IdApplicantHelper {


    /**
     * The callback runs only after both calls succeed; each request is authorised with the stored
     * login token.
     */
    public static void createApplicant(Context context, long questionnaireid, final Runnable callback) {
        IncaseApiClient.getAuthorizedInstance(AuthorizationHelper.getAuthorizationToken(context), false).getIdCheckApi()
                .createApplicant(questionnaireid).enqueue(new Callback<ApplicantDto>() {
            @Override
            public void onResponse(Call<ApplicantDto> call, Response<ApplicantDto> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The ids must be in IdCheckManager before createToken runs, because
                    // createToken reads the applicant id from there instead of taking it as an
                    // argument.
                    IdCheckManager.getInstance().setApplicant(response.body().getApplicant_id(), response.body().getId());
                    // The database write is submitted to the executor and not awaited, so the
                    // token request can start before the row is saved.
                    storeApplicantInDatabase(response.body(), AppDatabase.getDatabase(context));
                    createToken(context, callback);
                } else if (response.code() == 450) {
                    Toast.makeText(context, R.string.start_id_check_error, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Connection error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApplicantDto> call, Throwable t) {
                // A transport failure also clears any token held in IdCheckManager.
                IdCheckManager.getInstance().clearToken();
                Toast.makeText(context, "Connection error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void storeApplicantInDatabase(ApplicantDto applicantDto, AppDatabase db) {
        AppExecutorService.getInstance().submitRunnable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                db.applicantDao().insert(new Applicant(
                        applicantDto.getId(),
                        applicantDto.getApplicant_id(),
                        applicantDto.getToken(),
                        "",
                        applicantDto.getReview_status(),
                        applicantDto.getUser_id(),
                        applicantDto.getQuestionnaire_id()
                ));
                return null;
            }
        });
    }

    public static void createToken(Context context, Runnable callback) {
        long applicantApiId = IdCheckManager.getInstance().getApplicantApiId();

        IncaseApiClient.getAuthorizedInstance(
                AuthorizationHelper.getAuthorizationToken(context),
                false
        ).getIdCheckApi().loadApplicantToken(applicantApiId).enqueue(new Callback<ApplicantDto>() {
            @Override
            public void onResponse(Call<ApplicantDto> call, Response<ApplicantDto> response) {
                // Success needs a body with a non-null token; an empty token string still passes
                // and is stored.
                if(response.isSuccessful() && response.body() != null && response.body().getToken() != null) {
                    IdCheckManager.getInstance().setToken(response.body().getToken());
                    callback.run();
                }
                else {
                    Toast.makeText(context, "Connection error", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<ApplicantDto> call, Throwable t) {
                Toast.makeText(context, "Connection error", Toast.LENGTH_SHORT).show();

            }
        });
    }

}
