/*
 * Upgrades the Room schema from version 15 to 16 by adding signature_name to Organisation and
 * creating the QuestionnaireSignatures table, whose signed flag starts at 0.
 */
package app.uk.co.incase.willans.database.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migrate_15_16 {

    public static final Migration MIGRATION_15_16 = new Migration(15, 16){
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `Organisation`  ADD COLUMN 'signature_name' INTEGER NOT NULL DEFAULT 0");
            // IF NOT EXISTS lets this step run without error when the table is already present.
            database.execSQL("CREATE TABLE IF NOT EXISTS `QuestionnaireSignatures` (`id` INTEGER NOT NULL, `name` TEXT, `path` TEXT, `filename` TEXT, `user_id` INTEGER NOT NULL, `questionnaire_id` INTEGER NOT NULL, `signed` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))");
        }
    };
}
