/*
 * Holds only the DBOperation enum, one constant per kind of completed send or sync.
 */
package au.com.pelnovan.db;

/**
 * The database operations DBWrapper reports to its DataBaseOperationListener.
 */
public class DBOperations {

    public enum DBOperation {
        MESSAGE_SENT,
        DIARY_SYNCED,
        DIARY_FILE_SYNCED,
        MY_DOCUMENT_SYNCED,
        MY_DOCUMENT_FILE_SYNCED
    }
}
