/*
 * Sets up a quiz on the current DatabaseHelper table. It counts the questions by ISPASSED state (0
 * new, 1 answered correctly, 2 answered incorrectly) and shows each count in red beside its
 * checkbox, recounting in onResume. BeginTest checks the requested question count and stores it
 * through TestModeActivity's static setter. It then turns the checked boxes into a WHERE clause
 * and passes that, the Next-button switch and the timer settings to TestModeActivity as extras.
 * Each count opens and closes its own database connection.
 */
package krok.compcode.com.accreditation;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;

public class TestYourselfActivity extends Activity {

    private SQLiteDatabase db;
    private DatabaseHelper sqlHelper;
    private Cursor userCursor;
    /**
     * Built anew by every BeginTest call and filled with all the extras TestModeActivity reads.
     */
    Intent intent;

    private int totalNumber;
    private int numberOfNewQ;
    private int numberOfOldTrueQ;
    private int numberOfOldFalseQ;
    /**
     * ISPASSED codes: 0 for never answered, and 1 and 2 as written by TestModeActivity after a
     * right or wrong answer.
     */
    private int newQ = 0;
    private int oldTrueQ = 1;
    private int oldFalseQ = 2;

    CheckBox checkOnlyNew, checkOldTrue, checkOldFalse;
    EditText time;
    Switch tmr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_yourself);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//vertical screen restricted

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Uses the table name as the title, with underscores shown as spaces.
        setTitle(DatabaseHelper.getTABLE().replace("_", " "));

        UpdateNumbers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recounts after returning from a quiz, since TestModeActivity has changed ISPASSED on the
        // answered rows. The tmr and time fields are looked up here, before setTimer can be
        // clicked.
        UpdateNumbers();
        tmr = findViewById(R.id.timer);
        time = findViewById(R.id.time);
        if (tmr.isChecked()) {
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }
    }

    /**
     * Click handler of the timer switch; shows the minutes field only while the timer is on.
     */
    public void setTimer(View view) {
        if (tmr.isChecked()) {
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }
    }

    /**
     * Runs four queries per call: one per ISPASSED state plus the total.
     */
    public void UpdateNumbers() {//recounts the number of questions "new question", "questions answered correctly" and "answered incorrectly"
        numberOfNewQ = getNumberOfRows(newQ);//quantity of NEW questions
        numberOfOldTrueQ = getNumberOfRows(oldTrueQ);//quantity of questions that answeriong correctly
        numberOfOldFalseQ = getNumberOfRows(oldFalseQ);//quantity of questions that answeriong incorrectly
        totalNumber = getNumbersOfRows();//total quantity of questions
        checkOnlyNew = findViewById(R.id.onlyNew);
        // Passing the number both inside the text and separately lets changeNumberColor strip it
        // out and append it again in red.
        checkOnlyNew.setText(changeNumberColor(getString(R.string.only_new) + Integer.toString(numberOfNewQ), Integer.toString(numberOfNewQ)));
        checkOldTrue = findViewById(R.id.oldTrue);
        checkOldTrue.setText(changeNumberColor(getString(R.string.old_true) + Integer.toString(numberOfOldTrueQ), Integer.toString(numberOfOldTrueQ)));
        checkOldFalse = findViewById(R.id.oldFalse);
        checkOldFalse.setText(changeNumberColor(getString(R.string.old_false) + Integer.toString(numberOfOldFalseQ), Integer.toString(numberOfOldFalseQ)));
    }

    public void BeginTest(View view) {//configuring some solid.. for the passing mode
        intent = new Intent(this, TestModeActivity.class);
        EditText numberOfQuestions = findViewById(R.id.number);
        int selectLimit;

        String number = numberOfQuestions.getText().toString();
        // An empty field and a value of 0 both show the same error and start nothing.
        if (TextUtils.isEmpty(number))//if the number of questions is not set - "-this-field-is-obligatory"
        {
            numberOfQuestions.setError(getString(R.string.error));
        } else {
            if (Integer.parseInt(numberOfQuestions.getText().toString()) == 0)//this field should not be zero
            {
                numberOfQuestions.setError(getString(R.string.error));
            } else {
                // Above the table size, the static count is clamped to the number of rows while
                // selectLimit keeps the typed value; e.g. typing 50 with 30 rows gives 30
                // questions, and the checks below compare 50.
                if (Integer.parseInt((numberOfQuestions.getText()).toString()) > getNumbersOfRows()) {//if the number of questions is greater than that available in the database
                    selectLimit = Integer.parseInt(number);//than it will be set to the maximum possible number
                    TestModeActivity.setNumberOfSelectedQuestions(getNumbersOfRows());
                } else {//number of questions is less than that available in the database
                    selectLimit = Integer.parseInt(number);//then it will remain as it is
                    TestModeActivity.setNumberOfSelectedQuestions(selectLimit);
                }
                checkOnlyNew = findViewById(R.id.onlyNew);
                Boolean only_new = checkOnlyNew.isChecked();
                checkOldTrue = findViewById(R.id.oldTrue);
                Boolean old_true = checkOldTrue.isChecked();
                checkOldFalse = findViewById(R.id.oldFalse);
                Boolean old_false = checkOldFalse.isChecked();

                //comparison of the conditions and writing the desired selection to the intent

                if (((only_new &&
                        old_false &&
                        old_true) ||
                        (!only_new &&
                                !old_false &&
                                !old_true))) {
                    // All boxes or none checked both mean every question. Pairs are tested before
                    // single boxes, so each later branch is reached only when the earlier
                    // combinations did not match.
                    intent.putExtra(TestModeActivity.WICH_QUESTIONS, "ISPASSED = 0 OR ISPASSED = 1 OR ISPASSED = 2");//all questions
                } else if (only_new &&
                        old_true) {
                    // Rejects a count larger than the rows this selection can supply; e.g. 12
                    // requested with 5 new and 4 correct rows shows the error and returns without
                    // starting the test.
                    if (selectLimit > numberOfNewQ + numberOfOldTrueQ && !old_false) {
                        numberOfQuestions.setError(getString(R.string.more_than_available));
                        return;
                    }
                    intent.putExtra(TestModeActivity.WICH_QUESTIONS, "ISPASSED = 0 OR ISPASSED = 1");//old true answer questions + only new
                } else if (only_new &&
                        old_false) {
                    if (selectLimit > numberOfNewQ + numberOfOldFalseQ && !old_true) {
                        numberOfQuestions.setError(getString(R.string.more_than_available));
                        return;
                    }
                    intent.putExtra(TestModeActivity.WICH_QUESTIONS, "ISPASSED = 0 OR ISPASSED = 2");//old false answer questions + only new
                } else if (old_true &&
                        old_false) {
                    if (selectLimit > numberOfOldTrueQ + numberOfOldFalseQ && !only_new) {
                        numberOfQuestions.setError(getString(R.string.more_than_available));
                        return;
                    }
                    intent.putExtra(TestModeActivity.WICH_QUESTIONS, "ISPASSED = 1 OR ISPASSED = 2");//old true and old false answer questions
                } else if (only_new) {
                    if (selectLimit > numberOfNewQ && !old_true && !old_false) {
                        numberOfQuestions.setError(getString(R.string.more_than_available));
                        return;
                    }
                    intent.putExtra(TestModeActivity.WICH_QUESTIONS, "ISPASSED = 0");//only new
                } else if (old_true) {
                    if (selectLimit > numberOfOldTrueQ && !only_new && !old_false) {
                        numberOfQuestions.setError(getString(R.string.more_than_available));
                        return;
                    }
                    intent.putExtra(TestModeActivity.WICH_QUESTIONS, "ISPASSED = 1");//only old true answers
                } else if (old_false) {
                    if (selectLimit > numberOfOldFalseQ && !old_true && !only_new) {
                        numberOfQuestions.setError(getString(R.string.more_than_available));
                        return;
                    }
                    intent.putExtra(TestModeActivity.WICH_QUESTIONS, "ISPASSED = 2");//only old false answers
                }
                // Switch on means the user advances with the Next button; off means
                // TestModeActivity moves on 1.5 seconds after each answer.
                Switch next = findViewById(R.id.next_btn);
                if (next.isChecked()) {
                    intent.putExtra(TestModeActivity.SWITCH_STATUS, true);//next question by button (not auto)
                } else {
                    intent.putExtra(TestModeActivity.SWITCH_STATUS, false);//automatic next question
                }
                if (tmr.isChecked()) {
                    String timeInMinutes = time.getText().toString();

                    // An empty minutes field sets a 1440-minute limit.
                    if (TextUtils.isEmpty(timeInMinutes))//if empty - by default - frontier is set 24 hours (1440 minutes)
                    {
                        intent.putExtra(TestModeActivity.NUMBER_OF_MINUTES, 1440);
                        intent.putExtra(TestModeActivity.TIMER_SWITCH, true);
                    } else {
                        int numberOfMinutes = Integer.parseInt(time.getText().toString());
                        intent.putExtra(TestModeActivity.NUMBER_OF_MINUTES, numberOfMinutes);
                        intent.putExtra(TestModeActivity.TIMER_SWITCH, true);
                    }
                } else {//timer switch "off" - unlimited time
                    // With the timer off, the minutes value is 0 and TestModeActivity counts time
                    // up instead.
                    intent.putExtra(TestModeActivity.TIMER_SWITCH, false);
                    intent.putExtra(TestModeActivity.NUMBER_OF_MINUTES, 0);
                }
                startActivity(intent);
            }
        }
    }

    public void ShowProgress(View view) {
        Intent intent = new Intent(this, ProgressActivity.class);
        startActivity(intent);
    }

    /**
     * Counts all rows of the table by querying only the first column; getCount gives the total
     * whatever the cursor position.
     */
    public int getNumbersOfRows() {//quantity of questions from database for this theme or specialization
        sqlHelper = new DatabaseHelper(this);
        db = sqlHelper.getWritableDatabase();
        userCursor = db.query(DatabaseHelper.getTABLE(), new String[]
                        {DatabaseHelper.getNamesOfColumns().get(0)},//0
                null, null, null, null, null);
        userCursor.moveToFirst();
        int numberOfRows = userCursor.getCount();
        db.close();
        sqlHelper.close();
        userCursor.close();
        return numberOfRows;
    }

    /**
     * Same as getNumbersOfRows, but counts only rows whose ISPASSED equals state, passed as a
     * bound argument.
     */
    public int getNumberOfRows(int state) { //new question opened previously, previously answered on correctly and previously answered on incorrectly
        sqlHelper = new DatabaseHelper(this);
        db = sqlHelper.getWritableDatabase();
        userCursor = db.query(DatabaseHelper.getTABLE(), new String[]
                        {DatabaseHelper.getNamesOfColumns().get(0)},
                "ISPASSED = ?", new String[]{Integer.toString(state)}, null, null, null);
        userCursor.moveToFirst();
        int numberOfRows = userCursor.getCount();
        db.close();
        sqlHelper.close();
        userCursor.close();
        return numberOfRows;
    }

    /**
     * Removes every occurrence of the digit string from titleText with replaceAll, then appends
     * the number with a red span, so the count appears once at the end; e.g. "New: 12" with "12"
     * becomes "New: " followed by a red "12".
     */
    public SpannableStringBuilder changeNumberColor(String titleText, String number) {//just a number in a string color change
        SpannableString changeColor = new SpannableString(number);
        changeColor.setSpan(new ForegroundColorSpan(Color.rgb(255, 23, 68)), 0, number.length(), 0);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(titleText.replaceAll(number, "")); // This will be normal
        sb.append(changeColor); // This will be Red
        return sb;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        db.close();
        sqlHelper.close();
        userCursor.close();
    }
}
