/*
 * Shows progress statistics for the table chosen in FunctionsActivity. Each row's ISPASSED column
 * holds a state: 0 for a new question, 1 for one answered correctly, 2 for one answered wrongly.
 * UpdateText counts rows per state through getNumberOfRows, derives the completed count and two
 * percentages, and writes each label with its number coloured by changeNumberColor. ResetProgress
 * returns all answered rows to state 0 and redraws. Every count opens and closes its own
 * DatabaseHelper, and all counts rely on DatabaseHelper's static table name and column list being
 * set first.
 */
package krok.compcode.com.accreditation;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

public class ProgressActivity extends Activity {
    private DatabaseHelper sqlHelper;
    private SQLiteDatabase db;
    private Cursor userCursor;

    /**
     * These values are the ISPASSED states used in the queries and in the reset.
     */
    int newQ = 0;
    int oldTrueQ = 1;
    int oldFalseQ = 2;

    private int totalNumber; //Общее число вопросов в базе,  include everything
    private int numberOfNewQ; //Число новых вопросов, exclude everything
    private int numberOfTestsBehind; // Число выполненных тестов = total-new
    private int numberOfOldTrueQ; //Число верно отвеченных  вопросов, exclude for newQ and oldFalseQ questions
    private int numberOfOldFalseQ; //Число ложно отвеченных  вопросов, exclude for newQ and oldTrueQ questions
    private int percentOfCorrectQ; // %  правильных ответов относительно общего целого, то бишь контрольной работы (с учетом незавершенного)
    private int percentOfCorrectTotalFromBaseQ; //%  правильных ответов вообще от всей той базы, то бишь глав таблиц

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // вертикальный режим экрана

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        UpdateText();
    }

    public void ResetProgress (View view) {
        sqlHelper = new DatabaseHelper(this);
        db = sqlHelper.getWritableDatabase();
        ContentValues changeToZero = new ContentValues();
        changeToZero.put("ISPASSED", 0 );

        // Only rows in state 1 or 2 are changed, so new questions are left alone and afterwards
        // every question counts as remaining.
        db.update(DatabaseHelper.getTABLE(), changeToZero,
                "ISPASSED = ? OR ISPASSED = ?",
                new String[]
                        {Integer.toString(oldTrueQ), Integer.toString(oldFalseQ)});

        db.close();
        sqlHelper.close();

        UpdateText();
    }

    public void UpdateText() {
        totalNumber = getNumbersOfRows();
        numberOfNewQ = getNumberOfRows(newQ);
        // Every row not in state 0 counts as completed, so this equals the correct plus wrong
        // counts when only states 0 to 2 occur.
        numberOfTestsBehind = totalNumber - numberOfNewQ;
        numberOfOldTrueQ = getNumberOfRows(oldTrueQ);
        numberOfOldFalseQ = getNumberOfRows(oldFalseQ);
        // The division is in float, so Math.round rounds the exact share: 3 correct of 4 completed
        // gives 75. With nothing completed it is 0 / 0, NaN, which Math.round turns into 0.
        percentOfCorrectQ = Math.round(numberOfOldTrueQ * 100f / numberOfTestsBehind);
        // The same scheme is applied over all rows: 3 correct in a table of 9 rows gives 33.
        percentOfCorrectTotalFromBaseQ = Math.round(numberOfOldTrueQ * 100f / totalNumber);

        TextView textProgress_1 = findViewById(R.id.my_progress_passed);                 //Тестов пройдено
        textProgress_1.setText(changeNumberColor(
                getString(R.string.my_progress_passed) +
                        Integer.toString(numberOfTestsBehind), Integer.toString(numberOfTestsBehind)));

        TextView textProgress_2 = findViewById(R.id.my_progress_left_to_complete);       //Осталось пройти тестов
        textProgress_2.setText(changeNumberColor(
                getString(R.string.my_progress_left_to_complete) +
                        Integer.toString(numberOfNewQ), Integer.toString(numberOfNewQ)));

        TextView textProgress_3 = findViewById(R.id.my_progress_completed_correct);      //Успешно выполнено заданий
        textProgress_3.setText(changeNumberColor(
                getString(R.string.my_prorgess_completed_correctly) +
                        Integer.toString(numberOfOldTrueQ), Integer.toString(numberOfOldTrueQ)));

        TextView textProgress_4 = findViewById(R.id.my_progress_completed_mistake);      //Выполнено с ошибками заданий
        textProgress_4.setText(changeNumberColor(
                getString(R.string.my_progress_completed_with_errors) +
                        Integer.toString(numberOfOldFalseQ), Integer.toString(numberOfOldFalseQ)));

        TextView percentProgress_1 = findViewById(R.id.percent_of_correct);      //% верных ответов в контрольной работе
        percentProgress_1.setText(changeNumberColor(
                getString(R.string.percent_of_correct) +
                        Integer.toString(percentOfCorrectQ), Integer.toString(percentOfCorrectQ)));



        TextView percentProgress_2 = findViewById(R.id.percent_of_correct_total_from_base);        //% верных ответов вообще
        percentProgress_2.setText(changeNumberColor(
                getString(R.string.percent_of_correct_total_from_base) +
                        Integer.toString(percentOfCorrectTotalFromBaseQ), Integer.toString(percentOfCorrectTotalFromBaseQ)));
    }


    /**
     * Counts every row of the current table. Only the first column is fetched, since only getCount
     * is needed, which requires the shared column list to hold at least one name.
     */
    public int getNumbersOfRows(){
        sqlHelper = new DatabaseHelper(this);
        db = sqlHelper.getWritableDatabase();
        int rows=0;

        userCursor =  db.query(DatabaseHelper.getTABLE(), new String [] {DatabaseHelper.getNamesOfColumns().get(0)},
                null, null, null, null, null);
        userCursor.moveToFirst();
        rows = userCursor.getCount();

        db.close();
        sqlHelper.close();
        userCursor.close();
        return rows;
    }


    /**
     * Counts rows whose ISPASSED equals state; for example, state 2 returns the number of wrongly
     * answered questions.
     */
    public int getNumberOfRows(int state){
        sqlHelper = new DatabaseHelper(this);
        db = sqlHelper.getWritableDatabase();
        int rows=0;

        userCursor =  db.query(DatabaseHelper.getTABLE(), new String [] {DatabaseHelper.getNamesOfColumns().get(0)},
                "ISPASSED = ?", new String[]{Integer.toString(state)}, null, null, null);
        userCursor.moveToFirst();
        rows = userCursor.getCount();

        db.close();
        sqlHelper.close();
        userCursor.close();
        return rows;
    }

    /**
     * Removes the number's text from whole and appends it again at the end in red, so "Passed: 12"
     * with num 12 becomes "Passed: " plus a red 12. replaceAll treats num as a regular expression,
     * and every match anywhere in whole is removed.
     */
    public SpannableStringBuilder changeNumberColor (String whole, String num){
        SpannableString redSpannable= new SpannableString(num);
        redSpannable.setSpan(new ForegroundColorSpan(Color.rgb(255,23,68)), 0, num.length(), 0);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(whole.replaceAll(num, ""));
        builder.append(redSpannable);
        return builder;
    }

}
