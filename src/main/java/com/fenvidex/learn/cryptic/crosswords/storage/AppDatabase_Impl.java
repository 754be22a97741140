/*
 * Implements the app's Room database over a single Progress table. createOpenHelper builds a
 * RoomOpenHelper whose delegate creates, drops and validates that table and forwards create and
 * open events to any registered callbacks, then hands it to the configured SQLite helper factory.
 * The invalidation tracker watches Progress so live queries refresh after writes. progressDao
 * lazily builds one shared ProgressDaoImpl bound to this database, and clearAllTables empties
 * Progress and then compacts the file.
 */
package com.fenvidex.learn.cryptic.crosswords.storage;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
  /**
   * Written once under the lock in progressDao; volatile so that the unlocked first read on
   * another thread sees a fully built instance.
   */
  private volatile ProgressDao progressDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // 3 is the schema version handed to the delegate. When opening, RoomOpenHelper compares the
    // hash stored in room_master_table with the two hashes passed after the delegate, and refuses
    // to open when neither matches.
    final RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Column types and NOT NULL flags here must agree with validateMigration below, which
        // rejects any difference; percentage and userData are the only nullable columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Progress` (`id` TEXT NOT NULL, `chapterId` INTEGER NOT NULL, `sectionId` INTEGER NOT NULL, `percentage` REAL, `userData` TEXT, `sparklesShown` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash so that later opens can check the on-disk schema against this
        // code.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"53711d27fa64b4d9d165ef8ff8228375\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `Progress`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int i = 0, size = mCallbacks.size(); i < size; i++) {
            mCallbacks.get(i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is set before the tracker is initialised and before the callbacks run, so both
        // see the open database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int i = 0, size = mCallbacks.size(); i < size; i++) {
            mCallbacks.get(i).onOpen(db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase db) {
        // Rebuilds the expected Progress schema and compares it with the schema read from the file
        // after a migration. The last Column argument is the primary-key position, which is 1 only
        // for id.
        final HashMap<String, TableInfo.Column> _columnsProgress = new HashMap<String, TableInfo.Column>(6);
        _columnsProgress.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsProgress.put("chapterId", new TableInfo.Column("chapterId", "INTEGER", true, 0));
        _columnsProgress.put("sectionId", new TableInfo.Column("sectionId", "INTEGER", true, 0));
        _columnsProgress.put("percentage", new TableInfo.Column("percentage", "REAL", false, 0));
        _columnsProgress.put("userData", new TableInfo.Column("userData", "TEXT", false, 0));
        _columnsProgress.put("sparklesShown", new TableInfo.Column("sparklesShown", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProgress = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProgress = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProgress = new TableInfo("Progress", _columnsProgress, _foreignKeysProgress, _indicesProgress);
        final TableInfo _existingProgress = TableInfo.read(db, "Progress");
        if (! _infoProgress.equals(_existingProgress)) {
          throw new IllegalStateException("Migration didn't properly handle Progress(com.fenvidex.learn.cryptic.crosswords.storage.Progress).\n"
                  + " Expected:\n" + _infoProgress + "\n"
                  + " Found:\n" + _existingProgress);
        }
      }
    }, "53711d27fa64b4d9d165ef8ff8228375", "2a3661a5bf6bcc26cda9ca2083cf724e");
    // Registers the Room helper as the SQLite callback, so create, upgrade and open events reach
    // the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name)
            .callback(openHelper)
            .build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the delete and VACUUM block on disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Progress`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full WAL checkpoint writes logged pages back into the main file before VACUUM compacts
      // it. VACUUM is skipped while an outer transaction is still open, because SQLite refuses to
      // run it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only the Progress table is tracked, and observers registered by ProgressDaoImpl are notified
    // when a write touches it.
    return new InvalidationTracker(this, "Progress");
  }

  @Override
  public ProgressDao progressDao() {
    // Double-checked locking: once the DAO is built, the fast path skips the lock, and the recheck
    // inside the lock stops two threads from each creating one.
    if (progressDao != null) {
      return progressDao;
    } else {
      synchronized(this) {
        if(progressDao == null) {
          progressDao = new ProgressDaoImpl(this);
        }
        return progressDao;
      }
    }
  }
}
