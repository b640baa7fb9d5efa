/*
 * Lists the topics available in the bundled database and opens the chosen one. onCreate copies the
 * database asset if needed and starts GetTableNames. That task reads table names from
 * sqlite_master on a background thread, keeps them sorted in the public static arrTblNames and
 * builds a display copy with spaces instead of underscores. onPostExecute then attaches the
 * adapter on the UI thread. A tap passes the row position to FunctionsActivity, which uses it as
 * an index into arrTblNames, so both lists must keep the same order.
 */
package krok.compcode.com.accreditation;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends ListActivity {
    ListView listVariants;
    Context myContext;
    int id;
    /**
     * Shared with DatabaseHelper.setTABLE; it is cleared and refilled each time GetTableNames
     * runs.
     */
    public static List<String> arrTblNames = new ArrayList<String>();


    private static List<String> arrTblNamesToView = new ArrayList<String>();
    ArrayAdapter<String> listAdapter;
    private DatabaseHelper sqlHelper;
    private SQLiteDatabase db;
    private Cursor userCursor;

    public static List<String> getArrTblNames(){
        return arrTblNames;
    }
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //вертикальный режим экрана
        sqlHelper = new DatabaseHelper (getApplicationContext());
        // The asset copy runs on the main thread before the query task starts, so the background
        // task sees the copied file.
        sqlHelper.create_db();
        new GetTableNames().execute(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both stay null when the screen closes before GetTableNames reaches them or when the
        // database cannot be opened.
        if (db != null) {
            db.close();
        }
        sqlHelper.close();
        if (userCursor != null) {
            userCursor.close();
        }
    }

    private class GetTableNames extends AsyncTask<Context, Void, Boolean> {
        @Override
        public void onPreExecute(){
            listVariants = getListView();
        }

        //получение списка тематик из базы данных
        @SuppressLint("DefaultLocale")
        @Override
        public Boolean doInBackground(Context... params) {
            // The context is kept in a field so onPostExecute can show the Toast with it.
            myContext = params[0];
            boolean success;
            try{
                db = sqlHelper.getWritableDatabase();

                userCursor =  db.rawQuery("SELECT name FROM sqlite_master "+
                        "WHERE type='table'",null);


                arrTblNames.clear();
                arrTblNamesToView.clear();
                if(userCursor.moveToFirst()){
                    while(userCursor.isAfterLast() == false){// метод проверяет, определена ли текущая позиция после последней строки
                        // Tables created by Android and by SQLite's AUTOINCREMENT bookkeeping are
                        // skipped, so only topic tables are listed.
                        if(!(userCursor.getString(userCursor.getColumnIndex("name")).equals("android_metadata"))
                                & !(userCursor.getString(userCursor.getColumnIndex("name")).equals("sqlite_sequence"))){
                            arrTblNames.add(userCursor.getString(userCursor.getColumnIndex("name"))); //в колонке name получаем название таблицы
                        }
                        userCursor.moveToNext(); // ...и двигаемся на следующую строку до Аfter Last
                    }
                }
                // Sorting before the display list is built keeps index i of arrTblNamesToView
                // naming the same table as index i of arrTblNames; for example, A_B at index 0
                // shows as A B at index 0.
                Collections.sort(arrTblNames);
                for (String TBL:arrTblNames){
                    arrTblNamesToView.add(TBL.replace("_", " "));
                }
                // The adapter is only built here; it is set on the ListView in onPostExecute
                // because views may be touched only on the UI thread.
                listAdapter = new ArrayAdapter<String>(myContext,android.R.layout.simple_list_item_1,arrTblNamesToView);
                db.close();
                userCursor.close();
                success = true;
            }catch(SQLiteException e){
                success = false;
            }
            return success;
        }

        @Override
        public void onPostExecute(Boolean success){
            if(success){
                listVariants.setAdapter(listAdapter);
            }else{
                Toast.makeText(myContext, "Database unavailable", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // For an ArrayAdapter the row id equals the position, so this is the index into
        // arrTblNames.
        NextActivity((int) id);

    }

    public void NextActivity(int id) {
        Intent intent = new Intent(this, FunctionsActivity.class);
        intent.putExtra (FunctionsActivity.TABLE_ID, id);
        this.startActivity(intent);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.about) {
            Intent intent = new Intent(this, AboutActivity.class);
            this.startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
