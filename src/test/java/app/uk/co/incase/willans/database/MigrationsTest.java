package app.uk.co.incase.willans.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import app.uk.co.incase.willans.database.migration.Migrate_12_13;
import app.uk.co.incase.willans.database.migration.Migrate_15_16;
import app.uk.co.incase.willans.database.migration.Migrate_4_5;
import app.uk.co.incase.willans.database.migration.Migrate_5_6;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MigrationsTest {

    /** A database holding the one table the migration alters, with a row in it, at the version before. */
    private SupportSQLiteDatabase before(Migration migration, String table) {
        // The helper's version is the migration's startVersion, so the file looks like an install
        // at the version before; onUpgrade stays empty because the database is always created
        // fresh, never upgraded.
        SupportSQLiteOpenHelper.Callback callback = new SupportSQLiteOpenHelper.Callback(migration.startVersion) {
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                // Only an id column exists, so any other column reported later was added by the
                // migration; the seeded row with id 1 lets tests read the defaults that ADD COLUMN
                // fills into existing rows.
                db.execSQL("CREATE TABLE `" + table + "` (`id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("INSERT INTO `" + table + "` (`id`) VALUES (?)", new Object[]{1});
            }

            @Override
            public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // name(null) gives an in-memory database, so each call starts empty and nothing carries
        // over between tests; getWritableDatabase is what triggers onCreate.
        SupportSQLiteDatabase db = new FrameworkSQLiteOpenHelperFactory().create(
                SupportSQLiteOpenHelper.Configuration.builder(RuntimeEnvironment.getApplication())
                        .name(null).callback(callback).build()).getWritableDatabase();
        // The migration is called directly rather than through Room's open path, so Room's schema
        // validation never runs here.
        migration.migrate(db);
        return db;
    }

    /**
     * Returns each column as "name default" in declaration order; a column without a default reads
     * back a null default, which string concatenation turns into "null", e.g. "id null", while one
     * declared DEFAULT 0 gives "questionnaire_id 0".
     */
    private static List<String> columns(SupportSQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        try (Cursor c = db.query("PRAGMA table_info(`" + table + "`)")) {
            while (c.moveToNext()) {
                names.add(c.getString(c.getColumnIndexOrThrow("name")) + " " + c.getString(c.getColumnIndexOrThrow("dflt_value")));
            }
        }
        return names;
    }

    /**
     * Reads the first column of the first row as a long; every caller here queries a table that
     * holds a row, since an empty result would leave the cursor with nothing to read.
     */
    private static long value(SupportSQLiteDatabase db, String sql) {
        try (Cursor c = db.query(sql)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Test
    public void from4To5AddsAttachmentsAndSignatureCounts() {
        SupportSQLiteDatabase db = before(Migrate_4_5.MIGRATION_4_5, "questionnaires");
        // The whole table is new, with a default only on questionnaire_id.
        assertEquals("[id null, path null, filename null, question_id null, questionnaire_id 0, created_at null, updated_at null, filePath null]",
                columns(db, "QuestionnaireAttachments").toString());
        // The existing row takes 1 for both counts added by the migration.
        assertEquals(1, value(db, "SELECT signatures FROM questionnaires"));
        assertEquals(1, value(db, "SELECT required_signatures FROM questionnaires"));
    }

    @Test
    public void from5To6AddsRuleColumnsToQuestions() {
        SupportSQLiteDatabase db = before(Migrate_5_6.MIGRATION_5_6, "question");
        // The three new columns follow id, with isRule defaulting to 0 and isEnabled to 1.
        assertEquals("[id null, isRule 0, isEnabled 1, skipTo null]", columns(db, "question").toString());
    }

    @Test
    public void from12To13AddsOutstandingUpdatesAndVideoCalls() {
        SupportSQLiteDatabase db = before(Migrate_12_13.MIGRATION_12_13, "Case");
        // Case is quoted because CASE is an SQL keyword.
        assertEquals(0, value(db, "SELECT outstanding_updates FROM `Case`"));
        assertEquals("[id null, session_id null, date null, start_time null, end_time null, update_id null, created_at null, updated_at null]",
                columns(db, "VideoCall").toString());
    }

    @Test
    public void from15To16AddsSignatureNameAndSignatures() {
        SupportSQLiteDatabase db = before(Migrate_15_16.MIGRATION_15_16, "Organisation");
        assertEquals(0, value(db, "SELECT signature_name FROM Organisation"));
        // Inserting only four columns shows that the remaining ones are nullable or defaulted,
        // which the read of signed as 0 then confirms.
        db.execSQL("INSERT INTO QuestionnaireSignatures (id, name, user_id, questionnaire_id) VALUES (?, ?, ?, ?)", new Object[]{1, "Jane", 2, 3});
        assertEquals(0, value(db, "SELECT signed FROM QuestionnaireSignatures"));
        // contains() checks the filename column without depending on the table's full column
        // order.
        assertTrue(columns(db, "QuestionnaireSignatures").contains("filename null"));
    }
}
