/*
 * Holds a WorkProcessor, a BikeLogDaoImpl and the WorkSpecDao taken from the given WorkDatabase at
 * construction; loading the class passes "WMFgUpdater" to Logger.tagWithPrefix and discards the
 * result.
 */
package app.core;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkSpecDao;

public final class WorkSpecUpdater implements ForegroundStateUpdater {
   static {
      Logger.tagWithPrefix("WMFgUpdater");
   }

   public final WorkProcessor listener;
   public final BikeLogDaoImpl taskExecutor;
   public final WorkSpecDao workSpecDao;

   public WorkSpecUpdater(WorkDatabase database, WorkProcessor listener, BikeLogDaoImpl taskExecutor) {
      this.listener = listener;
      this.taskExecutor = taskExecutor;
      this.workSpecDao = database.workSpecDao();
   }
}
