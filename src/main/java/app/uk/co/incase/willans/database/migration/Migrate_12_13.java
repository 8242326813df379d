/*
 * Moves the Room database from schema version 12 to 13 by adding a counter column to Case and
 * creating the VideoCall table.
 */
package app.uk.co.incase.willans.database.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migrate_12_13 {

    public static final Migration MIGRATION_12_13 = new Migration(12, 13){
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // SQLite accepts a new NOT NULL column only with a non-null default, so existing Case
            // rows start at 0.
            database.execSQL("ALTER TABLE 'Case'  ADD COLUMN 'outstanding_updates' INTEGER NOT NULL DEFAULT 0");
            database.execSQL("CREATE TABLE IF NOT EXISTS `VideoCall` (`id` INTEGER NOT NULL, `session_id` TEXT, `date` TEXT, `start_time` TEXT, `end_time` TEXT, `update_id` INTEGER NOT NULL, `created_at` INTEGER, `updated_at` INTEGER, PRIMARY KEY(`id`))");
        }
    };
}
