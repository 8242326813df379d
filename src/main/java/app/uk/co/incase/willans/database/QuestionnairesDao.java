/*
 * Reads and writes questionnaire rows and their signature rows. Screens can observe the LiveData
 * queries for changes. The sync queries return at once and must run off the main thread, since the
 * database is not built to allow main-thread queries.
 */
package app.uk.co.incase.willans.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.uk.co.incase.willans.roommodel.QuestionnaireSignature;
import app.uk.co.incase.willans.roommodel.Questionnaires;

import java.util.Date;
import java.util.List;

@Dao
public interface QuestionnairesDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Questionnaires questionnaire);

    @Query("SELECT * FROM questionnaires WHERE id = :id")
    LiveData<Questionnaires> getQuestionnaire(long id);

    @Query("SELECT * FROM questionnaires WHERE id = :id")
    Questionnaires getSyncQuestionnaire(long id);

    /**
     * Takes updatedAt as a raw long, while updateCompletedAt takes a Date that Converters stores
     * as epoch milliseconds.
     */
    @Query("UPDATE questionnaires SET updated_at = :updatedAt WHERE id = :id")
    void updateUpdatedAt(long updatedAt, long id);

    @Query("UPDATE questionnaires SET completed_at = :completedAt WHERE id = :id")
    void updateCompletedAt(Date completedAt, long id);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertSignatures(List<QuestionnaireSignature> signatures);

    /**
     * Removes every signature of the questionnaire, so running it before insertSignatures leaves
     * only the new set.
     */
    @Query("DELETE FROM QuestionnaireSignatures WHERE questionnaire_id = :questionnaireId")
    void deleteSignatures(long questionnaireId);

    /**
     * Ordering by id gives a stable order, which is the order the party-selection buttons appear
     * in.
     */
    @Query("SELECT * FROM QuestionnaireSignatures WHERE questionnaire_id = :questionnaireId ORDER BY id")
    LiveData<List<QuestionnaireSignature>> getQuestionnaireSignatures(long questionnaireId);
}
