/*
 * Lists the questions recently seen in TestModeActivity for the current table. onCreate copies the
 * shared table name and column names from DatabaseHelper. onResume rebuilds the query each time
 * the screen returns, so the list reflects the current contents of TestModeActivity.recent. Each
 * row shows the second and third columns as two lines.
 */
package krok.compcode.com.accreditation;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class ShowRecentActivity extends Activity {
    SQLiteDatabase db;
    Cursor userCursor;
    ListView userList;
    SimpleCursorAdapter userAdapter;
    DatabaseHelper sqlHelper;
    private String tblName;
    private String[] columns;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_recent);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// вертикальный режим экрана
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        userList = findViewById(R.id.userList);
        sqlHelper = new DatabaseHelper(getApplicationContext());
        tblName = DatabaseHelper.getTABLE();
        columns = new String[DatabaseHelper.getNamesOfColumns().size()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = DatabaseHelper.getNamesOfColumns().get(i);
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        try{
            db = sqlHelper.getWritableDatabase();
            // The collection's printed form becomes an SQL IN list, so [3, 7] turns into (3, 7).
            String recent = TestModeActivity.recent.toString().replace("[","(").replace("]",")");

            if (userCursor != null) {
                userCursor.close();
            }
            userCursor =  db.rawQuery("select * from "+ tblName +" WHERE _id IN "+recent, null);
            // SimpleCursorAdapter needs the cursor to include an _id column, which select *
            // provides from this table.
            String[] headers = new String[]{columns[1],columns[2]};

            userAdapter = new SimpleCursorAdapter(this, android.R.layout.two_line_list_item,
                    userCursor, headers, new int[]{android.R.id.text1, android.R.id.text2},0);
            userList.setAdapter(userAdapter);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        db.close();
        sqlHelper.close();
        userCursor.close();
    }
}
