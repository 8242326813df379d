/*
 * Saves cases in one call, replacing any already stored under the same primary key.
 */
package app.uk.co.incase.willans.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

import app.uk.co.incase.willans.roommodel.Case;

import java.util.List;

@Dao
public interface CaseDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Case> cases);
}
