/*
 * Keeps one SQLite database file, shipped prefilled in the assets, behind a static handle that
 * every static helper here shares. createDataBase copies the asset into the app's databases folder
 * when no readable file is there, and openDataBase opens that file into the shared handle, which
 * then stays open until closeDatabase. The SQLiteOpenHelper callbacks rebuild missing tables from
 * the asset's schema on create, and drop the app tables before rebuilding on a version upgrade.
 * Generic fetch, insert, update and delete helpers build SQL text from table and column names and
 * bind String and Integer values. An instance must be constructed before the file methods run,
 * because they read the static context it sets.
 */
package au.com.pelnovan.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import au.com.pelnovan.utils.CommonHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

public class MyDBHelper extends SQLiteOpenHelper {

    /**
     * The path is these three parts joined around the package name, for example
     * "/data/data/<package>/databases/smarttrips.sqlite", and checkDataBase, copyDataBase and
     * openDataBase each build it the same way.
     */
    private static String DATABASE_DATA_PATH = "/data/data/";
    private static String DATABASE_PATH = "/databases/";
    private static String DATABASE_NAME = "smarttrips.sqlite";
    /**
     * Shared by all static methods; it stays null until openDataBase succeeds and stays non-null
     * after closeDatabase, so later calls reopen it through the isOpen check.
     */
    private static SQLiteDatabase myDataBase;
    private static Context context;

    /**
     * Handed to SQLiteOpenHelper, so raising it makes the helper call onUpgrade with the stored
     * lower version the next time the helper's own database is opened.
     */
    private static int DATABASE_VERSION = 7;

    private boolean isOpen = false;

    public MyDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Static, so each new instance replaces the context that every static method uses.
        MyDBHelper.context = context;
    }

    /**
     * Copies the asset only when no readable file exists at the path. The file this helper has
     * open (after onUpgrade's drops too) is there already, so the tables it lacks are made from
     * the bundled database's schema. IO errors are printed, not thrown.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            createDataBase();
            // The asset is copied to a real file first because SQLiteDatabase.openDatabase needs a
            // file path, not a stream.
            File bundled = new File(context.getCacheDir(), DATABASE_NAME);
            InputStream mInput = context.getAssets().open(DATABASE_NAME);
            OutputStream mOutput = new FileOutputStream(bundled);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = mInput.read(buffer)) > 0) {
                mOutput.write(buffer, 0, length);
            }
            mOutput.close();
            mInput.close();
            SQLiteDatabase schema = SQLiteDatabase.openDatabase(bundled.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            // Internal sqlite_ tables and android_metadata are skipped, since SQLite and Android
            // create those themselves in the helper's database.
            Cursor tables = schema.rawQuery("SELECT sql FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null);
            while (tables.moveToNext()) {
                // Turns "CREATE TABLE trips_new (...)" into "CREATE TABLE IF NOT EXISTS trips_new
                // (...)", so tables already present are left as they are instead of failing. Only
                // the upper-case form is matched, as stored SQL keeps the case it was written in.
                db.execSQL(tables.getString(0).replaceFirst("CREATE TABLE", "CREATE TABLE IF NOT EXISTS"));
            }
            tables.close();
            schema.close();
            // The temporary copy is only needed to read the schema, so it is removed once the
            // cursor and handle are closed.
            bundled.delete();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every app table, then onCreate makes them again from the bundled schema.
        if (oldVersion < newVersion) {
            db.execSQL("DROP TABLE IF EXISTS trips_new");
            db.execSQL("DROP TABLE IF EXISTS documents");
            db.execSQL("DROP TABLE IF EXISTS guides");
            db.execSQL("DROP TABLE IF EXISTS vouchers");
            db.execSQL("DROP TABLE IF EXISTS diary");
            db.execSQL("DROP TABLE IF EXISTS diaryfiles");
            db.execSQL("DROP TABLE IF EXISTS messages");
            db.execSQL("DROP TABLE IF EXISTS mydocuments");
            db.execSQL("DROP TABLE IF EXISTS mydocumentfiles");
            db.execSQL("DROP TABLE IF EXISTS notification");
            db.execSQL("DROP TABLE IF EXISTS weather_jsondata_table");

            // SQLiteOpenHelper runs this inside its upgrade transaction, so the drops and the
            // recreated tables commit together.
            onCreate(db);
        }
    }

    public static void createDataBase() throws IOException {
        //If the database does not exist, copy it from the assets.

        boolean mDataBaseExist = checkDataBase();

        if (!mDataBaseExist) {
            try {
                copyDataBase();
            } catch (IOException mIOException) {
                mIOException.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when the file exists and opens read-only; an open failure is printed and
     * treated as missing, so createDataBase then copies the asset over that file.
     */
    private static boolean checkDataBase() {
        SQLiteDatabase checkDB = null;

        try {
            String myPath = DATABASE_DATA_PATH + context.getPackageName() + DATABASE_PATH + DATABASE_NAME;
            File file = new File(myPath);
            if (file.exists()) {
                checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The probe handle is closed so it does not keep the file open alongside the shared
        // handle.
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    public static void copyDataBase() throws IOException {
        //Open your local db as the input stream
        InputStream mInput = context.getAssets().open(DATABASE_NAME);

        // On a fresh install the databases folder may not exist yet, and the output stream below
        // would fail without it.
        File path = new File(DATABASE_DATA_PATH + context.getPackageName() + DATABASE_PATH);
        if (!path.exists()) {
            path.mkdirs();
        }

        File newFile = new File(path.getAbsolutePath(), DATABASE_NAME);
        if (!newFile.exists()) {
            newFile.createNewFile();
        }

        // Open the empty db as the output stream
        OutputStream mOutput = new FileOutputStream(newFile);

        //Transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, ending the loop; each pass writes only the bytes
        // actually read, so a short final chunk is copied exactly.
        while ((length = mInput.read(buffer)) > 0) {
            mOutput.write(buffer, 0, length);
        }

        //Close the streams
        mOutput.flush();
        mOutput.close();
        mInput.close();
    }

    public static void openDataBase() throws SQLException {
        try {
            // When the file is missing, the asset is copied first and the copy is opened. Errors
            // are printed, not thrown.
            if (myDataBase == null || !myDataBase.isOpen()) {
                String mPath = DATABASE_DATA_PATH + context.getPackageName() + DATABASE_PATH + DATABASE_NAME;
                File dbFile = new File(mPath);
                if (dbFile.exists() && !dbFile.isDirectory()) {
                    // Opened read-write; NO_LOCALIZED_COLLATORS skips the locale collator setup,
                    // so the file needs no locale row in android_metadata.
                    myDataBase = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                } else {
                    copyDataBase();
                    myDataBase = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the asset when needed, then opens it; callers use this once before the query helpers.
     */
    public static void openAndCreateDataBase() throws Exception {
        createDataBase();
        openDataBase();
    }

    /**
     * Table and column names go into the SQL text as given, and only the value is bound. The query
     * helpers that reopen a closed handle still need openDataBase to have run once, because a null
     * handle is not opened here.
     */
    public static boolean checkWhetherRecordExists(String tableName, String fieldName, String fieldValue) {
        String qry = "SELECT " + fieldName + " FROM " + tableName + " WHERE " + fieldName + "=?";

        if (myDataBase != null && !myDataBase.isOpen()) {
            openDataBase();
        }

        Cursor cursor = myDataBase.rawQuery(qry, new String[]{String.valueOf(fieldValue)});

        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Reports the match as the string "1" or "0" rather than a boolean, counting only rows with
     * isarchived equal to 1.
     */
    public static String checkWhetherIsArchivedRecordExists(String tableName, String fieldName, String fieldValue) {
        String qry = "SELECT isarchived FROM " + tableName + " WHERE " + fieldName + "=? AND isarchived=1";

        if (myDataBase != null && !myDataBase.isOpen()) {
            openDataBase();
        }

        Cursor cursor = myDataBase.rawQuery(qry, new String[]{String.valueOf(fieldValue)});

        if (cursor.getCount() > 0) {
            cursor.close();
            return "1";
        } else {
            cursor.close();
            return "0";
        }
    }

    public static boolean CheckCityIsExistsOrNot(String cityCountryFlag) {
        boolean recordExists = false;
        // trim is applied to the stored column only, so stored values with outer spaces still
        // match, while the argument must already be trimmed.
        String selectQuery = "SELECT * FROM weather_jsondata_table WHERE trim(city_country_flag) = ?";

        if (myDataBase != null && !myDataBase.isOpen()) {
            openDataBase();
        }

        Cursor cursor = myDataBase.rawQuery(selectQuery, new String[]{cityCountryFlag});

        if (cursor.getCount() > 0) {
            recordExists = true;
            Log.e("DataAlreadyExists", recordExists + "");
            cursor.close();
            return recordExists;
        } else {
            Log.e("DataNotExists ", recordExists + "");
            recordExists = false;
            cursor.close();
            return recordExists;
        }
    }

    public static boolean CheckCityAndCountryIsExistsOrNot(String LocalityName, String CountryName) {
        boolean recordExists = false;
        // Unlike the flag lookup, both columns are compared exactly, with no trimming.
        String selectQuery = "SELECT * FROM weather_jsondata_table WHERE city_name = ? AND country_code = ?";

        if (myDataBase != null && !myDataBase.isOpen()) {
            openDataBase();
        }

        // String.valueOf keeps null inputs from failing the bind
        Cursor cursor = myDataBase.rawQuery(selectQuery, new String[]{String.valueOf(LocalityName), String.valueOf(CountryName)});

        if (cursor.getCount() > 0) {
            recordExists = true;
            Log.e("DataAlreadyExists", recordExists + "");
            cursor.close();
            return recordExists;
        } else {
            Log.e("DataNotExists ", recordExists + "");
            recordExists = false;
            cursor.close();
            return recordExists;
        }
    }

    /**
     * Callback for deleteCityIfExistsOrNot, called on the same thread right after the delete runs.
     */
    public interface CityDeleteListener {
        public void success();
    }

    /**
     * Returns true and calls the listener only when the lookup found a row; otherwise nothing is
     * deleted and the listener is not called.
     */
    public static boolean deleteCityIfExistsOrNot(String cityCountryFlag, CityDeleteListener cityDeleteListener) {
        boolean recordExists = false;
        String selectQuery = "SELECT * FROM weather_jsondata_table WHERE trim(city_country_flag) = ?";

        if (myDataBase != null && !myDataBase.isOpen()) {
            openDataBase();
        }

        Cursor cursor = myDataBase.rawQuery(selectQuery, new String[]{cityCountryFlag});

        if (cursor.getCount() > 0) {
            recordExists = true;
            Log.e("DataAlreadyExists", recordExists + "");
            cursor.close();

            String qry = "DELETE FROM weather_jsondata_table WHERE city_country_flag = ?";
            // The delete runs when the cursor is stepped
            Cursor data_cursor = myDataBase.rawQuery(qry, new String[]{cityCountryFlag});
            data_cursor.moveToFirst();
            cityDeleteListener.success();
            return recordExists;
        } else {
            Log.e("DataNotExists ", recordExists + "");
            recordExists = false;
            cursor.close();
            return recordExists;
        }
    }

    /**
     * Builds a SELECT from the lists; for columns [id, name] and where {trip_id: "5", type: 2} the
     * text is "SELECT id, name FROM t WHERE trip_id=? AND type=2" with arguments ["5"]. Conditions
     * follow the map's iteration order.
     */
    public static Cursor fetchTableData(String tableName, ArrayList<String> columnsArray, Map<String, ?> whereArray) throws Exception {
        String sqlQry = "";
        sqlQry += "SELECT ";

        if (columnsArray == null) {
            sqlQry += "*";
        } else {
            for (String columnName : columnsArray) {
                sqlQry += columnName + ", ";
            }
            // Drops the trailing ", " left after the last column.
            sqlQry = sqlQry.substring(0, sqlQry.length() - 2);
        }

        sqlQry += " FROM " + tableName;

        ArrayList<String> selectionArgs = new ArrayList<String>();

        if (whereArray != null) {
            Object value = null;

            sqlQry += " WHERE ";
            for (String columnName : whereArray.keySet()) {
                sqlQry += columnName + "=";
                value = whereArray.get(columnName);

                if (value instanceof String) {
                    // Double quotes are removed from String values before binding, so "a\"b"
                    // matches the stored value ab.
                    value = value.toString().replaceAll("\"", "");
                    sqlQry += "?";
                    selectionArgs.add((String) value);
                } else if (value instanceof Integer) {
                    // Integer values go into the SQL text as literals instead of as bound
                    // arguments.
                    sqlQry += value.toString();
                }

                sqlQry += " AND ";
            }
            // Drops the trailing " AND ", which is five characters.
            sqlQry = sqlQry.substring(0, sqlQry.length() - 5);
        }

        // Unlike the check helpers, this also opens a handle that is still null.
        if (myDataBase == null || !myDataBase.isOpen()) {
            openDataBase();
        }

        Cursor cursor = myDataBase.rawQuery(sqlQry, selectionArgs.toArray(new String[0]));

        // The caller owns the cursor and must close it.
        return cursor;
    }

    public static boolean insertTableData(String tableName, ArrayList<String> columnsArray, ArrayList<?> dataArray) throws Exception {
        String sqlQry = "";
        sqlQry += "INSERT INTO ";

        sqlQry += tableName;

        if (columnsArray != null) {
            sqlQry += " (";
            for (String columnName : columnsArray) {
                // Column names are wrapped in double quotes, which SQLite reads as identifiers.
                sqlQry += "\"" + columnName + "\", ";
            }

            sqlQry = sqlQry.substring(0, sqlQry.length() - 2) + ") ";
        }

        sqlQry += " VALUES ";

        ArrayList<Object> bindArgs = new ArrayList<Object>();

        sqlQry += "(";
        // Values pair with the columns by position; for columns [id, note] and values ["3",
        // "a\"b"] the statement is INSERT INTO t ("id", "note") VALUES (?, ?) with arguments ["3",
        // "ab"].
        for (Object obj : dataArray) {
            if (obj instanceof String) {
                obj = obj.toString().replaceAll("\"", "");
                sqlQry += "?";
                bindArgs.add(obj);
            } else if (obj instanceof Integer) {
                sqlQry += "?";
                bindArgs.add(obj);
            }

            sqlQry += ", ";
        }
        sqlQry = sqlQry.substring(0, sqlQry.length() - 2) + ") ";

        System.out.println("SQL: " + sqlQry);
        // The shared handle is not opened here, so it must already be open; execSQL throws
        // SQLException when the statement fails.
        myDataBase.execSQL(sqlQry, bindArgs.toArray());

        return true;
    }

    public static boolean updateTableData(String tableName, Map<String, ?> columnsArray, Map<String, ?> whereArray) throws Exception {
        String sqlQry = "";

        // A null column map returns false without touching the database.
        if (columnsArray == null) {
            return false;
        }

        sqlQry += "UPDATE " + tableName + " SET ";

        // SET values are added before WHERE values, matching the order of the placeholders; {name:
        // "x"} with where {id: 4} gives "UPDATE t SET name = ? WHERE id = ?" bound to ["x", 4].
        ArrayList<Object> bindArgs = new ArrayList<Object>();

        for (String columnName : columnsArray.keySet()) {
            sqlQry += columnName + " = ";
            Object obj = columnsArray.get(columnName);

            if (obj instanceof Integer) {
                sqlQry += "?";
                bindArgs.add(obj);
            } else if (obj instanceof String) {
                sqlQry += "?";
                bindArgs.add(((String) obj).replaceAll("\"", ""));
            }

            sqlQry += ", ";
        }

        // Drops the trailing ", " after the last assignment.
        sqlQry = sqlQry.substring(0, sqlQry.length() - 2);

        if (whereArray != null) {
            sqlQry += " WHERE ";
            for (String columnName : whereArray.keySet()) {
                sqlQry += columnName + " = ";
                Object obj = whereArray.get(columnName);

                if (obj instanceof Integer) {
                    sqlQry += "?";
                    bindArgs.add(obj);
                } else if (obj instanceof String) {
                    sqlQry += "?";
                    bindArgs.add(((String) obj).replaceAll("\"", ""));
                }

                sqlQry += " AND ";
            }
            sqlQry = sqlQry.substring(0, sqlQry.length() - 5);
        }

        System.out.println("SQL: " + sqlQry);
        // Without a where map the update applies to every row of the table.
        myDataBase.execSQL(sqlQry, bindArgs.toArray());
        return true;
    }

    public static void closeDatabase() {
        if (myDataBase != null && myDataBase.isOpen()) {
            myDataBase.close();
        }
    }

    /**
     * Reads every row, parses the table's key column as an int and returns the largest value plus
     * one as a string; keys 1, 4 and 7 give "8".
     */
    public static String getNewPrimaryKey(String tableName) throws Exception {
        Cursor newPKCursor = fetchTableData(tableName, null, null);
        String idFieldName = DBFields.getLocalPrimaryKeyName(tableName);

        ArrayList<Integer> arrList = new ArrayList<Integer>();
        if (newPKCursor.moveToFirst()) {
            while (!newPKCursor.isAfterLast()) {
                // A key that is not a whole number throws NumberFormatException out of this
                // method.
                arrList.add(Integer.parseInt(newPKCursor.getString(newPKCursor.getColumnIndex(idFieldName))));
                newPKCursor.moveToNext();
            }
        }

        int pk_maximum = CommonHelper.getMaximum(arrList);
        return Integer.toString(pk_maximum + 1);
    }

    public static Cursor rawQuery(String sqlQuery) {
        // Opening is repeated on each call, which does nothing when the handle is already open.
        openDataBase();
        // The whole SQL text comes from the caller and nothing is bound.
        return myDataBase.rawQuery(sqlQuery, null);
    }

    /**
     * Removes all rows but keeps the table; the shared handle must already be open.
     */
    public static void deleteTableData(String tablename) throws Exception {
        myDataBase.execSQL("DELETE FROM " + tablename);
    }

    public static void deleteTableData(String tablename, String columnName, String columnValue) throws Exception {
        // Only the value is bound; the table and column names are joined into the text.
        myDataBase.execSQL("DELETE FROM " + tablename + " WHERE " + columnName + "=?", new Object[]{columnValue});
    }
}
