/*
 * Implements ProgressDao over a RoomDatabase with prepared SQL. The constructor builds statement
 * adapters that bind a Progress's fields to numbered placeholders, and insert runs the insertion
 * adapter inside a transaction. Each read acquires a pooled query, binds its arguments once and
 * wraps it in a ComputableLiveData. That wrapper runs the query when first observed and again
 * whenever the invalidation tracker reports a change to the progress table, and it releases the
 * query when it is finalised.
 */
package com.fenvidex.learn.cryptic.crosswords.storage;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public class ProgressDaoImpl implements ProgressDao {
  /**
   * Shared by all adapters and queries; it supplies transactions, query execution and the
   * invalidation tracker.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfProgress;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfProgress;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfProgress;

  public ProgressDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means a row whose id already exists is deleted and rewritten instead of
    // failing on the primary key.
    this.__insertionAdapterOfProgress = new EntityInsertionAdapter<Progress>(__db) {
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Progress`(`id`,`chapterId`,`sectionId`,`percentage`,`userData`,`sparklesShown`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Progress value) {
        // Placeholders are numbered from 1 and follow the column order of the INSERT; a null id is
        // bound as NULL.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // chapterId and sectionId are primitives, so they are always bound as integers.
        stmt.bindLong(2, value.getChapterId());
        stmt.bindLong(3, value.getSectionId());
        if (value.getPercentage() == null) {
          stmt.bindNull(4);
        } else {
          // The Float is widened to double for binding, and SQLite stores it as REAL.
          stmt.bindDouble(4, value.getPercentage());
        }
        if (value.getUserData() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUserData());
        }
        final Integer _tmp;
        // The Boolean is mapped to an integer: true to 1, false to 0, and null to SQL NULL.
        _tmp = value.getSparklesShown() == null ? null : (value.getSparklesShown() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
      }
    };
    // Deletes by primary key only, binding the id as its single placeholder.
    this.__deletionAdapterOfProgress = new EntityDeletionOrUpdateAdapter<Progress>(__db) {
      public String createQuery() {
        return "DELETE FROM `Progress` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Progress value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfProgress = new EntityDeletionOrUpdateAdapter<Progress>(__db) {
      public String createQuery() {
        // SET rewrites every column including id, and WHERE matches the same id bound again at
        // placeholder 7, so the key itself stays the same. OR ABORT undoes only this statement on
        // a constraint conflict.
        return "UPDATE OR ABORT `Progress` SET `id` = ?,`chapterId` = ?,`sectionId` = ?,`percentage` = ?,`userData` = ?,`sparklesShown` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Progress value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        stmt.bindLong(2, value.getChapterId());
        stmt.bindLong(3, value.getSectionId());
        if (value.getPercentage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.getPercentage());
        }
        if (value.getUserData() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUserData());
        }
        final Integer _tmp;
        _tmp = value.getSparklesShown() == null ? null : (value.getSparklesShown() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        if (value.getId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getId());
        }
      }
    };
  }

  @Override
  public void insert(Progress... progress) {
    // All the given rows go in one transaction. If any insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls every row back. An empty array commits nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfProgress.insert(progress);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Progress>> getAllProgress() {
    // Taken from Room's statement pool with no arguments; every recompute reuses the same
    // statement until finalize releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM progress", 0);
    return new ComputableLiveData<List<Progress>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Progress> compute() {
        // The observer is created and registered on the first compute and then kept in this field.
        // The tracker holds it only weakly, so this field is what keeps it alive while the
        // LiveData exists.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("progress") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Marks the data stale, so ComputableLiveData runs compute again and posts a fresh
              // list.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column indexes are looked up by name on each run; a missing column throws
          // IllegalArgumentException.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
          final int _cursorIndexOfSectionId = _cursor.getColumnIndexOrThrow("sectionId");
          final int _cursorIndexOfPercentage = _cursor.getColumnIndexOrThrow("percentage");
          final int _cursorIndexOfUserData = _cursor.getColumnIndexOrThrow("userData");
          final int _cursorIndexOfSparklesShown = _cursor.getColumnIndexOrThrow("sparklesShown");
          // Sized from the cursor's row count. An empty table yields an empty list, never null.
          final List<Progress> _result = new ArrayList<Progress>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Progress _item;
            _item = new Progress();
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item.setId(_tmpId);
            final int _tmpChapterId;
            _tmpChapterId = _cursor.getInt(_cursorIndexOfChapterId);
            _item.setChapterId(_tmpChapterId);
            final int _tmpSectionId;
            _tmpSectionId = _cursor.getInt(_cursorIndexOfSectionId);
            _item.setSectionId(_tmpSectionId);
            final Float _tmpPercentage;
            // Checked with isNull first because getFloat returns a primitive and cannot report
            // NULL, which would blur with a real 0 percent.
            if (_cursor.isNull(_cursorIndexOfPercentage)) {
              _tmpPercentage = null;
            } else {
              _tmpPercentage = _cursor.getFloat(_cursorIndexOfPercentage);
            }
            _item.setPercentage(_tmpPercentage);
            final String _tmpUserData;
            _tmpUserData = _cursor.getString(_cursorIndexOfUserData);
            _item.setUserData(_tmpUserData);
            final Boolean _tmpSparklesShown;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfSparklesShown)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfSparklesShown);
            }
            // Any non-zero integer reads as true, so 1 or 2 give true and 0 gives false; NULL
            // stays null.
            _tmpSparklesShown = _tmp == null ? null : _tmp != 0;
            _item.setSparklesShown(_tmpSparklesShown);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally so that the cursor is freed even when mapping a row throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled statement once the LiveData wrapper is garbage-collected.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<Progress> getProgressByChapter(final int chapterId) {
    // Collapses all of a chapter's rows into one. percentage is the AVG over those rows: sections
    // at 40 and 80 give 60, NULL percentages are skipped, and all NULL gives NULL. id is the
    // constant 0, read back as the string "0", and userData is a fixed value rather than row data.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT 0 as id, chapterId, sectionId, AVG(percentage) AS percentage, \"\" as userData, sparklesShown FROM progress WHERE chapterId = ? GROUP BY chapterId", 1);
    int _argIndex = 1;
    // Bound once here, so this LiveData always reflects this one chapter.
    _statement.bindLong(_argIndex, chapterId);
    return new ComputableLiveData<Progress>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Progress compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("progress") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
          final int _cursorIndexOfSectionId = _cursor.getColumnIndexOrThrow("sectionId");
          final int _cursorIndexOfPercentage = _cursor.getColumnIndexOrThrow("percentage");
          final int _cursorIndexOfUserData = _cursor.getColumnIndexOrThrow("userData");
          final int _cursorIndexOfSparklesShown = _cursor.getColumnIndexOrThrow("sparklesShown");
          final Progress _result;
          // With GROUP BY on the column that WHERE fixes, the query returns at most one row. A
          // chapter with no rows returns none, and null is posted.
          if(_cursor.moveToFirst()) {
            _result = new Progress();
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _result.setId(_tmpId);
            final int _tmpChapterId;
            _tmpChapterId = _cursor.getInt(_cursorIndexOfChapterId);
            _result.setChapterId(_tmpChapterId);
            final int _tmpSectionId;
            _tmpSectionId = _cursor.getInt(_cursorIndexOfSectionId);
            _result.setSectionId(_tmpSectionId);
            final Float _tmpPercentage;
            if (_cursor.isNull(_cursorIndexOfPercentage)) {
              _tmpPercentage = null;
            } else {
              _tmpPercentage = _cursor.getFloat(_cursorIndexOfPercentage);
            }
            _result.setPercentage(_tmpPercentage);
            final String _tmpUserData;
            _tmpUserData = _cursor.getString(_cursorIndexOfUserData);
            _result.setUserData(_tmpUserData);
            final Boolean _tmpSparklesShown;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfSparklesShown)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfSparklesShown);
            }
            _tmpSparklesShown = _tmp == null ? null : _tmp != 0;
            _result.setSparklesShown(_tmpSparklesShown);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<Progress> getProgressBySection(final int chapterId, final int sectionId) {
    // Uses the same aggregation narrowed to one chapter and section, so AVG covers only the rows
    // that share both numbers.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT 0 as id, chapterId, sectionId, AVG(percentage) AS percentage, \"\" as userData, sparklesShown FROM progress WHERE chapterId = ? and sectionId = ? GROUP BY chapterId, sectionId", 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chapterId);
    _argIndex = 2;
    // Placeholders follow their order in the SQL, with chapterId at 1 and sectionId at 2.
    _statement.bindLong(_argIndex, sectionId);
    return new ComputableLiveData<Progress>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Progress compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("progress") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
          final int _cursorIndexOfSectionId = _cursor.getColumnIndexOrThrow("sectionId");
          final int _cursorIndexOfPercentage = _cursor.getColumnIndexOrThrow("percentage");
          final int _cursorIndexOfUserData = _cursor.getColumnIndexOrThrow("userData");
          final int _cursorIndexOfSparklesShown = _cursor.getColumnIndexOrThrow("sparklesShown");
          final Progress _result;
          // No matching rows yields null, as in getProgressByChapter.
          if(_cursor.moveToFirst()) {
            _result = new Progress();
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _result.setId(_tmpId);
            final int _tmpChapterId;
            _tmpChapterId = _cursor.getInt(_cursorIndexOfChapterId);
            _result.setChapterId(_tmpChapterId);
            final int _tmpSectionId;
            _tmpSectionId = _cursor.getInt(_cursorIndexOfSectionId);
            _result.setSectionId(_tmpSectionId);
            final Float _tmpPercentage;
            if (_cursor.isNull(_cursorIndexOfPercentage)) {
              _tmpPercentage = null;
            } else {
              _tmpPercentage = _cursor.getFloat(_cursorIndexOfPercentage);
            }
            _result.setPercentage(_tmpPercentage);
            final String _tmpUserData;
            _tmpUserData = _cursor.getString(_cursorIndexOfUserData);
            _result.setUserData(_tmpUserData);
            final Boolean _tmpSparklesShown;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfSparklesShown)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfSparklesShown);
            }
            _tmpSparklesShown = _tmp == null ? null : _tmp != 0;
            _result.setSparklesShown(_tmpSparklesShown);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}
