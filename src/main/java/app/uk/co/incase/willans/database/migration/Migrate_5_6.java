/*
 * Upgrades the Room schema from version 5 to 6 by adding three columns to question.
 */
package app.uk.co.incase.willans.database.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migrate_5_6 {

    public static final Migration MIGRATION_5_6 = new Migration(5, 6){
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Existing questions become isRule 0 and isEnabled 1; skipTo is nullable, so it needs
            // no default and stays null.
            database.execSQL("ALTER TABLE 'question'  ADD COLUMN 'isRule' INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE 'question'  ADD COLUMN 'isEnabled' INTEGER NOT NULL DEFAULT 1");
            database.execSQL("ALTER TABLE 'question'  ADD COLUMN 'skipTo' TEXT");
        }
    };
}
