/*
 * Wires up the concrete database: the SQLite open helper comes from the factory in the given
 * configuration, and invalidation is tracked for bike_logs and trip_logs. It declares no type
 * converters or auto-migrations. One DAO object of each kind is created lazily per database
 * instance, with double-checked locking on this instance over volatile fields, so concurrent first
 * callers share a single object.
 */
package com.du.dtc.bike.db;

import app.core.BikeLogDaoImpl;
import app.core.ChecksumHelper;
import app.core.DatabaseCallback;
import app.core.DatabaseConfiguration;
import app.core.DatabaseOpenCallback;
import app.core.InvalidationTracker;
import app.core.RoomOpenConfig;
import app.core.SupportOpenHelper;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BikeDatabase_Impl extends BikeDatabase {
  public volatile BikeLogDaoImpl bikeLogDaoInstance;

  public volatile ChecksumHelper tripDaoInstance;

  @Override
  public final SupportOpenHelper createOpenHelper(final RoomOpenConfig configuration) {
    // The callback receives this database through DatabaseOpenCallback, along with two fixed hex
    // strings.
    final DatabaseCallback _callback = new DatabaseCallback(configuration, new DatabaseOpenCallback(this), "a7cf74dcebcf6b4fa82d72ffc51f9587", "cd575da2922f622f141f8d6ed14cadf4");
    final Context context = configuration.context;
    final DatabaseConfiguration _sqliteConfig = new DatabaseConfiguration(context, configuration.name, _callback, false, false);
    // The helper comes from the factory carried in the configuration rather than being built here.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these two tables are tracked; there are no shadow tables or views, so both maps stay
    // empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "bike_logs","trip_logs");
  }

  @Override
  public final Map getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO maps to an empty list, so neither one needs a type converter.
    _typeConvertersMap.put(BikeLogDao.class, Collections.emptyList());
    _typeConvertersMap.put(TripDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final Set getRequiredAutoMigrationSpecs() {
    final HashSet<Object> _autoMigrationSpecsSet = new HashSet<Object>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public final List createAutoMigrations(final LinkedHashMap autoMigrationSpecs) {
    final List<Object> _autoMigrations = new ArrayList<Object>();
    return _autoMigrations;
  }

  @Override
  public final BikeLogDao bikeLogDao() {
    // The fast path reads the volatile field without locking; the re-check inside
    // synchronized(this) stops two threads from each creating a DAO.
    if (bikeLogDaoInstance != null) {
      return bikeLogDaoInstance;
    } else {
      synchronized(this) {
        if(bikeLogDaoInstance == null) {
          bikeLogDaoInstance = new BikeLogDaoImpl(this, 1);
        }
        return bikeLogDaoInstance;
      }
    }
  }

  @Override
  public final TripDao tripDao() {
    if (tripDaoInstance != null) {
      return tripDaoInstance;
    } else {
      synchronized(this) {
        if(tripDaoInstance == null) {
          // The trip DAO object is a ChecksumHelper built around this database.
          tripDaoInstance = new ChecksumHelper(this);
        }
        return tripDaoInstance;
      }
    }
  }
}
