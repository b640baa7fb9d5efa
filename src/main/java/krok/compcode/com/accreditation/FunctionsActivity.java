/*
 * Shows the action screen for one chosen table. onCreate reads the list index passed by
 * MainActivity, stores the table name and its column names in DatabaseHelper's static fields, and
 * sets the title and the instruction text. The two button handlers then open other screens, which
 * read that shared table state instead of receiving it through the Intent.
 */
package krok.compcode.com.accreditation;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.sql.SQLException;

public class FunctionsActivity extends Activity {
    public static final String TABLE_ID = "table_id";
    private int id;
    TextView text;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_functions);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// вертикальный режим экрана
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // After the process was restarted the system may restore this screen alone, before the
        // topic list has been read again; it then closes and the topic list below reloads it.
        if (MainActivity.getArrTblNames().isEmpty()) {
            finish();
            return;
        }
        Intent intent = getIntent();
        // The extra holds the position tapped in MainActivity's list, which matches the index in
        // the sorted table-name list.
        id = (Integer) intent.getExtras().get(TABLE_ID);    //id выбранной таблицы из листа всех таблиц базы
        DatabaseHelper.setTABLE(id);                                    // утсановить имя таблицы через DatabaseHelper
        setTitle(DatabaseHelper.getTABLE().replace("_", " "));//поменять заголовок на имя выбранной таблицы из базы
        // Column names must be loaded here, before ProgressActivity and ShowRecentActivity read
        // the shared list by index.
        DatabaseHelper helper = new DatabaseHelper(getApplicationContext());    //наименование столбцов выбранной таблицы
        try {
            helper.setNamesOfColumns(DatabaseHelper.getTABLE());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        helper.close();

        //Описание текущей активности в текствью
        text = findViewById(R.id.textView);
        // Underscores become spaces and the substring Тесты is removed, so a table named Тесты_X
        // is shown as X preceded by a space.
        text.setText(
                "Выбранная вами база: " + DatabaseHelper.getTABLE().replace("_", " ").replace("Тесты","")
                        +". " + getString(R.string.functions_instruction)
        );
    }


    /*кнопки*/
    public void findAnswer(View view) {
        Intent intent = new Intent(this, FindAnswerActivity.class);
        this.startActivity(intent);
    }

    public void testYourself(View view) {
        Intent intent = new Intent(this, TestYourselfActivity.class);
        this.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
