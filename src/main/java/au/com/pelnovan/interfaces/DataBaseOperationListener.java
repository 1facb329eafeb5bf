/*
 * Two callbacks: one for a finished sync operation, one for a file sync that gives the local and
 * server ids.
 */
package au.com.pelnovan.interfaces;

import au.com.pelnovan.db.DBOperations;

/**
 * DBWrapper reports finished sync operations.
 */
public interface DataBaseOperationListener {
    void onDBOperationCompletion(DBOperations.DBOperation operation);
    void onFileSyncOperation(DBOperations.DBOperation operation, String localId, String serverId);
}
