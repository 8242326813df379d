/*
 * Checks that a database file shaped like an install at schema version 15 is opened through the
 * registered migration when AppDatabase is asked for it again, and that its existing rows are
 * kept. The test first creates the file through Room on the shared executor and closes it. It then
 * clears the cached singleton by reflection and reshapes the file with raw SQLite to the older
 * tables and version. Finally it reopens the file through AppDatabase, reads, writes and checks
 * the stored version.
 */
package app.uk.co.incase.willans.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.uk.co.incase.willans.MyApplication;
import app.uk.co.incase.willans.roommodel.Questionnaires;
import app.uk.co.incase.willans.roommodel.QuestionnaireSignature;
import app.uk.co.incase.willans.utilities.AppExecutorService;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    /**
     * Runs the job on the app's shared executor and blocks on the returned result, so Room DAO
     * calls run off the test thread while the test still waits for their results.
     */
    private static <T> T inBackground(java.util.concurrent.Callable<T> job) throws Exception {
        return AppExecutorService.getInstance().submitRunnable(job).get();
    }

    @Test
    public void version15FileOpensThroughTheRegisteredMigration() throws Exception {
        MyApplication app = MyApplication.getInstance();
        inBackground(() -> {
            // The 90 written here is the value the getUpdate_id assertion after the reopen expects
            // to find again.
            AppDatabase.getDatabase(app).questionnairesDao().insert(new Questionnaires(9, "Q", 90, 1, 1, null, null));
            // Closing releases the file so raw SQLite can rewrite its schema without Room holding
            // a connection to it.
            AppDatabase.getDatabase(app).close();
            return null;
        });
        // Nulling the static instance field makes the next getDatabase build a fresh database, and
        // so run migrations, instead of returning the closed one.
        Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        // The same file as an install at version 15 has it: no signatures table, an organisation table.
        SQLiteDatabase file = SQLiteDatabase.openDatabase(app.getDatabasePath("incase_database").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        file.execSQL("DROP TABLE QuestionnaireSignatures");
        file.execSQL("CREATE TABLE Organisation (id INTEGER NOT NULL, PRIMARY KEY(id))");
        file.execSQL("INSERT INTO Organisation (id) VALUES (?)", new Object[]{1});
        // setVersion writes SQLite's user_version, which Room compares with its own version on the
        // next open to choose the migration path.
        file.setVersion(15);
        file.close();

        AppDatabase db = AppDatabase.getDatabase(app);
        assertEquals(90, (long) inBackground(() -> db.questionnairesDao().getSyncQuestionnaire(9).getUpdate_id()));
        inBackground(() -> {
            // Inserting a signature only succeeds if the migration recreated the table that was
            // dropped above.
            db.questionnairesDao().insertSignatures(List.of(new QuestionnaireSignature(1, "Jane", null, null, 1, 9, false)));
            return null;
        });
        try (Cursor c = db.query("SELECT signature_name FROM Organisation", null)) {
            c.moveToFirst();
            // The existing Organisation row gets 0 in the column the migration adds.
            assertEquals(0, c.getInt(0));
        }
        assertEquals(16, db.getOpenHelper().getReadableDatabase().getVersion());
    }
}
