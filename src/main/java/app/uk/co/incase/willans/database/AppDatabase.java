/*
 * Declares the Room database over six entity tables at schema version 16, with Converters handling
 * dates and lists, and exposes five DAOs. getDatabase builds one shared instance, stored under the
 * name incase_database, the first time any caller asks, and returns that instance from then on.
 */
package app.uk.co.incase.willans.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import app.uk.co.incase.willans.database.migration.Migrate_12_13;
import app.uk.co.incase.willans.database.migration.Migrate_15_16;
import app.uk.co.incase.willans.database.migration.Migrate_4_5;
import app.uk.co.incase.willans.database.migration.Migrate_5_6;
import app.uk.co.incase.willans.roommodel.Applicant;
import app.uk.co.incase.willans.roommodel.Case;
import app.uk.co.incase.willans.roommodel.CaseUpdate;
import app.uk.co.incase.willans.roommodel.Question;
import app.uk.co.incase.willans.roommodel.QuestionnaireSignature;
import app.uk.co.incase.willans.roommodel.Questionnaires;

/**
 * The app's one database. Older installs are brought up to date through the registered
 * migrations.
 */
@Database(entities = {Question.class, Questionnaires.class, QuestionnaireSignature.class, Applicant.class, Case.class, CaseUpdate.class},
        version = 16, exportSchema = false)
@TypeConverters(Converters.class)
public abstract class AppDatabase extends RoomDatabase {
    // Marked volatile so a thread that reads it as non-null outside the lock sees a fully built
    // database.
    private static volatile AppDatabase instance;

    public abstract QuestionsDao questionsDao();

    public abstract QuestionnairesDao questionnairesDao();

    public abstract ApplicantDao applicantDao();

    public abstract UpdateDao updateDao();

    public abstract CaseDao caseDao();

    public static AppDatabase getDatabase(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                // Checked again inside the lock because two threads may both have passed the first
                // check; only the first one in builds the database.
                if (instance == null) {
                    // The application context keeps the shared instance from holding any activity
                    // alive. Room runs whichever registered steps chain from the stored version to
                    // 16, so a version 15 database runs only MIGRATION_15_16.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "incase_database")
                            .addMigrations(Migrate_4_5.MIGRATION_4_5, Migrate_5_6.MIGRATION_5_6,
                                    Migrate_12_13.MIGRATION_12_13, Migrate_15_16.MIGRATION_15_16)
                            .build();
                }
            }
        }
        return instance;
    }
}
