/*
 * Searches the questions of the table chosen in FunctionsActivity. onCreate copies the shared
 * table name and column names from DatabaseHelper. Each change of the search field queries the
 * rows whose question (the second column) contains the typed text, and each row shows that
 * question and its true answer (the third column) as two lines.
 */
package krok.compcode.com.accreditation;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class FindAnswerActivity extends Activity {
    SQLiteDatabase db;
    Cursor userCursor;
    ListView userList;
    EditText search;
    SimpleCursorAdapter userAdapter;
    DatabaseHelper sqlHelper;
    private String tblName;
    private String[] columns;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_answer);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// вертикальный режим экрана
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        userList = findViewById(R.id.userList);
        search = findViewById(R.id.search);
        sqlHelper = new DatabaseHelper(getApplicationContext());
        db = sqlHelper.getWritableDatabase();
        tblName = DatabaseHelper.getTABLE();
        columns = new String[DatabaseHelper.getNamesOfColumns().size()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = DatabaseHelper.getNamesOfColumns().get(i);
        }

        userAdapter = new SimpleCursorAdapter(this, android.R.layout.two_line_list_item,
                findQuestions(""), new String[]{columns[1], columns[2]},
                new int[]{android.R.id.text1, android.R.id.text2}, 0);
        userList.setAdapter(userAdapter);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // changeCursor closes the cursor of the previous search.
                userAdapter.changeCursor(findQuestions(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Returns the rows whose question contains text; an empty text matches every row.
     */
    public Cursor findQuestions(String text) {
        userCursor = db.query(tblName, null, columns[1] + " LIKE ?",
                new String[]{"%" + text + "%"}, null, null, null);
        return userCursor;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        userCursor.close();
        db.close();
        sqlHelper.close();
    }
}
