/*
 * Application subclass that builds one Room database when the process starts and keeps it, its six
 * DAOs, a CallsService, a SpammerRESTClient and three LiveData slots as process-wide objects
 * reached through the static getInstance. Callers that go through these getters share the same
 * database handle instead of opening their own. The three set methods swap in a fresh
 * MutableLiveData holding the given value, or an empty one for null, which later getter calls
 * return.
 */
package com.fenberel.spamblocker;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.room.Room;

import com.fenberel.spamblocker.database.AppDatabase;
import com.fenberel.spamblocker.database.dao.BlackNumberDao;
import com.fenberel.spamblocker.database.dao.BlockedCallDao;
import com.fenberel.spamblocker.database.dao.DeviceDao;
import com.fenberel.spamblocker.database.dao.SpammerDao;
import com.fenberel.spamblocker.database.dao.UpdateSpammerDao;
import com.fenberel.spamblocker.database.dao.WhiteNumberDao;
import com.fenberel.spamblocker.database.entity.BlackNumber;
import com.fenberel.spamblocker.database.entity.WhiteNumber;
import com.fenberel.spamblocker.dtos.CallDetail;
import com.fenberel.spamblocker.rest.SpammerRESTClient;
import com.fenberel.spamblocker.services.CallsService;

public class App extends Application {

  /**
   * Assigned in onCreate; getInstance returns null if it is called before the framework has run
   * Application.onCreate.
   */
  private static App instance;

  public static App getInstance() {
    return instance;
  }

  private AppDatabase database;

  private BlackNumberDao blackListDao;
  private WhiteNumberDao whiteListDao;
  private DeviceDao deviceDao;
  private UpdateSpammerDao updateSpammerDao;
  private SpammerDao spammerDao;
  private BlockedCallDao blockedCallDao;

  private CallsService callsService;
  private SpammerRESTClient spammerRESTClient;

  private LiveData<BlackNumber> blackNumber;
  private LiveData<WhiteNumber> whiteNumber;
  private LiveData<CallDetail> callDetail;

  @Override
  public void onCreate() {
    super.onCreate();

    instance = this;

    // allowMainThreadQueries lets DAO calls run on the UI thread without Room throwing, and
    // fallbackToDestructiveMigration makes Room drop and recreate the tables, losing stored
    // numbers, when the schema version changes without a matching migration.
    database =
        Room.databaseBuilder(getApplicationContext(), AppDatabase.class, "app-db-spamblocker")
            .allowMainThreadQueries()
            .fallbackToDestructiveMigration()
            .build();

    blackListDao = database.blackNumberDao();
    whiteListDao = database.whiteNumberDao();
    deviceDao = database.deviceDao();
    updateSpammerDao = database.updateSpammerDao();
    spammerDao = database.spammerDao();
    blockedCallDao = database.blockedCallDao();

    // Both objects receive this Application instance, and they are created after the database and
    // DAOs above are already assigned.
    callsService = new CallsService(this);

    blackNumber = new MutableLiveData<>();
    whiteNumber = new MutableLiveData<>();
    callDetail = new MutableLiveData<>();

    spammerRESTClient = new SpammerRESTClient(this);
  }

  public AppDatabase getDatabase() {
    return database;
  }

  public void setDatabase(AppDatabase database) {
    this.database = database;
  }

  public BlackNumberDao getBlackListDao() {
    return blackListDao;
  }

  public WhiteNumberDao getWhiteListDao() {
    return whiteListDao;
  }

  public BlockedCallDao getBlockedCallDao() {
    return blockedCallDao;
  }

  public DeviceDao getDeviceDao() {
    return deviceDao;
  }

  public UpdateSpammerDao getUpdateSpammerDao() {
    return updateSpammerDao;
  }

  public SpammerDao getSpammerDao() {
    return spammerDao;
  }

  public CallsService getCallsService() {
    return callsService;
  }

  public SpammerRESTClient getSpammerRESTClient() {
    return spammerRESTClient;
  }

  public LiveData<BlackNumber> getBlackNumber() {
    return blackNumber;
  }

  public LiveData<WhiteNumber> getWhiteNumber() {
    return whiteNumber;
  }

  public LiveData<CallDetail> getCallDetail() {
    return callDetail;
  }

  public void setBlackNumber(BlackNumber number) {
    // A null argument yields a MutableLiveData with no value set, so observers of the new object
    // get no callback until a value is posted to it.
    blackNumber = number == null ? new MutableLiveData<>() : new MutableLiveData<>(number);
  }

  public void setWhiteNumber(WhiteNumber number) {
    whiteNumber = number == null ? new MutableLiveData<>() : new MutableLiveData<>(number);
  }

  public void setCallDetail(final CallDetail detail) {
    callDetail = detail == null ? new MutableLiveData<>() : new MutableLiveData<>(detail);
  }
}
