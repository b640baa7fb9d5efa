/*
 * Manages one SQLite file that ships as an app asset: create_db copies the asset into the app's
 * databases folder on first run, and the rest of the app reads the database through
 * SQLiteOpenHelper. Static fields carry state shared across screens: DB_NAME picks the file, TABLE
 * holds the table chosen from MainActivity's sorted name list, and namesOfColumns holds that
 * table's column names. The constructor must run before create_db or open, because it sets the
 * static DB_PATH they both use.
 */
package krok.compcode.com.accreditation;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static String[] dbNames = {"врачебная_аккредитация"};
    public static String DB_NAME = "врачебная_аккредитация.db";
    private static String DB_PATH;
    private static final int DB_VERSION = 1;
    private static String TABLE;
    private static List<String> namesOfColumns = new ArrayList<String>();

    public static String getDbName(int dbIndex){
        return dbNames[dbIndex];
    }

    public static void setDB_NAME(String dbName){
        DB_NAME = dbName+".db";
    }

    /**
     * table_id is an index into MainActivity.getArrTblNames(), so that list must already be
     * filled, which MainActivity's background task does.
     */
    public static void setTABLE(int table_id){
        TABLE = MainActivity.getArrTblNames().get(table_id);
    }

    public static String getTABLE(){
        return TABLE;
    }

    public static List<String> getNamesOfColumns(){
        return namesOfColumns;
    }

    /**
     * Column names are read from the cursor only when the table has at least one row, and they
     * replace the names of the table chosen before in the static list that all screens share.
     */
    public void setNamesOfColumns(String TBL) throws SQLException {
        DatabaseHelper helper = new DatabaseHelper(myContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor c = db.query(TBL, null, null, null, null, null, null);
        namesOfColumns.clear();
        if (c.moveToFirst()) {
            for (int col = 0; col < c.getColumnCount(); col++) {
                namesOfColumns.add(c.getColumnName(col));
            }
        }
        c.close();
        helper.close();
    }


    private Context myContext;
    private SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.myContext = context;
        DB_PATH = myContext.getApplicationInfo().dataDir + "/databases/";  //путь к папке /data/data/krok.compcode.com.accreditation/databases/
    }

    public void create_db(){
        InputStream myInput = null;
        OutputStream myOutput = null;
        try {
            File file = new File(DB_PATH + DB_NAME);
            if(!file.exists()){
                // Opening the database first makes SQLiteOpenHelper create the databases folder
                // and an empty file, so the FileOutputStream below has a directory to write into;
                // the copy then overwrites that file.
                this.getReadableDatabase();

                myInput = myContext.getAssets().open(DB_NAME);
                String outFileName = DB_PATH + DB_NAME;

                myOutput = new FileOutputStream(outFileName);

                byte[] buffer = new byte[1024];
                int length;
                // The loop stops once read returns no more bytes, at end of the asset stream.
                while ((length = myInput.read(buffer))>0){
                    myOutput.write(buffer, 0, length);
                }

                myOutput.flush();
                myOutput.close();
                myInput.close();
            }
        }
        catch(IOException ex){
        }
        finally {
            try {
                if (myOutput != null) myOutput.close();
                if (myInput != null) myInput.close();
            } catch (IOException ex) {
            }
        }
    }

    public void open() throws SQLException {
        String myPath = DB_PATH + DB_NAME;
        database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public synchronized void close() {
        if(database != null) {
            database.close();
        }
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
