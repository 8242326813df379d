/*
 * Saves applicants, replacing a row with the same primary key, and finds one by its applicant_id
 * column, giving null when none matches.
 */
package app.uk.co.incase.willans.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.uk.co.incase.willans.roommodel.Applicant;

@Dao
public interface ApplicantDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Applicant applicant);

    @Query("SELECT * FROM Applicant WHERE applicant_id = :applicantId")
    Applicant getApplicantByApplicantId(String applicantId);
}
