/*
 * Writes case-update rows: a batch insert that replaces any row already under the same primary
 * key, and a single-row change to the done state.
 */
package app.uk.co.incase.willans.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.uk.co.incase.willans.roommodel.CaseUpdate;

import java.util.List;

@Dao
public interface UpdateDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<CaseUpdate> updates);

    /** Marks the update done, completed at the given epoch milliseconds. */
    @Query("UPDATE CaseUpdate SET to_do = 0, completed_at = :completedAt WHERE id = :id")
    void updateToDoAndCompleted(long completedAt, long id);
}
