/*
 * Stores each questionnaire's questions and updates single questions by their id. The LiveData
 * list serves observers. The two sync lists, one with all questions and one with enabled questions
 * only, and getSyncQuestion must run off the main thread.
 */
package app.uk.co.incase.willans.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.uk.co.incase.willans.roommodel.Question;

import java.util.Date;
import java.util.List;

/**
 * Lists come in the questionnaire's order, which is the order the questions were stored in.
 */
@Dao
public interface QuestionsDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Question> questions);

    /**
     * Removing a questionnaire's rows first means a following insertAll leaves exactly the
     * questions it was given.
     */
    @Query("DELETE FROM question WHERE questionnaires_id = :questionnaireId")
    void deleteForQuestionnaire(long questionnaireId);

    /** Every question, disabled ones too. */
    @Query("SELECT * FROM question WHERE questionnaires_id = :questionnaireId ORDER BY rowid")
    LiveData<List<Question>> getQuestionsList(long questionnaireId);

    @Query("SELECT * FROM question WHERE questionnaires_id = :questionnaireId ORDER BY rowid")
    List<Question> getQuestionsListStaticData(long questionnaireId);

    /** Only the enabled questions, those a rule has not skipped. */
    @Query("SELECT * FROM question WHERE questionnaires_id = :questionnaireId AND isEnabled = 1 ORDER BY rowid")
    List<Question> getSyncQuestionsList(long questionnaireId);

    /**
     * Returns null when no question has this id.
     */
    @Query("SELECT * FROM question WHERE id = :id")
    Question getSyncQuestion(String id);

    @Query("UPDATE question SET value = :value WHERE id = :id")
    void updateValue(String value, String id);

    /**
     * One statement sets both columns, so no reader sees the new value with the old enabled flag.
     */
    @Query("UPDATE question SET value = :value, isEnabled = :isEnabled WHERE id = :id")
    void updateValueAndEnabled(String value, boolean isEnabled, String id);

    /**
     * Setting false drops the question from getSyncQuestionsList but not from the two full lists.
     */
    @Query("UPDATE question SET isEnabled = :isEnabled WHERE id = :id")
    void updateIsEnabled(boolean isEnabled, String id);

    /**
     * Converters stores the Date as epoch milliseconds, and null clears the column.
     */
    @Query("UPDATE question SET read_at = :readAt WHERE id = :id")
    void updateReadAt(Date readAt, String id);
}
