/*
 * Upgrades the Room schema from version 4 to 5: creates the QuestionnaireAttachments table and
 * gives questionnaires a signature count and a required-signature count.
 */
package app.uk.co.incase.willans.database.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migrate_4_5 {

    public static final Migration MIGRATION_4_5 = new Migration(4, 5){
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `QuestionnaireAttachments` (`id` INTEGER NOT NULL, `path` TEXT, `filename` TEXT, `question_id` TEXT, `questionnaire_id` INTEGER NOT NULL DEFAULT 0, `created_at` INTEGER, `updated_at` INTEGER, `filePath` TEXT, PRIMARY KEY(`id`))");
            // Both counts default to 1 for existing rows, so each existing questionnaire starts
            // with signatures equal to required_signatures.
            database.execSQL("ALTER TABLE 'questionnaires'  ADD COLUMN 'signatures' INTEGER NOT NULL DEFAULT 1");
            database.execSQL("ALTER TABLE 'questionnaires'  ADD COLUMN 'required_signatures' INTEGER NOT NULL DEFAULT 1");
        }
    };
}
