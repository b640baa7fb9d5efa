/*
 * Runs one quiz session. Each question is a random row drawn from the DatabaseHelper table using
 * the WHERE clause passed in the intent, and its four answers are shuffled onto four radio
 * buttons. The first choice is scored and written back to the row's ISPASSED column as 1 (correct)
 * or 2 (wrong). The question count comes from a static counter that the caller sets before
 * starting the activity and that selectOneQuestion decrements as each question is shown. A Handler
 * ticks once a second, counting down when a time limit is set and up otherwise. When the counter
 * reaches zero or the countdown ends, the score and time go into TestResultActivity's static
 * fields and that screen opens.
 */
package krok.compcode.com.accreditation;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TestModeActivity extends Activity {
    /**
     * SQL WHERE clause from the intent, such as "ISPASSED = 0", used as the selection for every
     * random query.
     */
    private String selection;
    Cursor userCursor;
    /**
     * Text of the correct answer for the current question, taken from column 2 of the row; buttons
     * are matched to it by their displayed text.
     */
    private String trueAnswer;

    /**
     * Intent extra keys; TestYourselfActivity fills all four before starting this activity, and
     * onCreate casts each value read from getExtras().
     */
    public static final String NUMBER_OF_MINUTES = "number_of_minutes";
    public static final String SWITCH_STATUS = "switch";
    public static final String TIMER_SWITCH = "timer_switch";
    public static final String WICH_QUESTIONS = "wich_questions";

    /**
     * True when the user moves on with the Next button instead of the automatic advance 1.5
     * seconds after answering.
     */
    private boolean ISNEXTBTNENBLD;
    private boolean ISTIMERENBLD;
    /**
     * Remaining seconds when the timer is on, elapsed seconds when it is off; getTime formats this
     * value.
     */
    private int seconds;
    /**
     * Read when the instance is built, so it keeps the question count set through
     * setNumberOfSelectedQuestions before the activity started, while the static counter itself
     * goes down per question.
     */
    private int total = NUMBER_OF_SELECTED_QUESTIONS;
    /**
     * Questions shown so far, including the one on screen; selectOneQuestion increments it before
     * computing the header stats.
     */
    private int passed;
    /**
     * A float, so the percent division is not integer division.
     */
    private float correct;
    /**
     * Elapsed seconds in countdown mode, reported as the time taken when the test ends by running
     * out of questions.
     */
    private int secondspassed = 0;
    private float percent;
    /**
     * Set false in onPause and true in onResume; the ticker only changes the clock while it is
     * true.
     */
    private boolean tickTack = true;
    /**
     * Counts radio selections on the current question; it is reset to 0 per question, and an
     * answer scores only when it is the first selection (value 1).
     */
    private int antiCheat = 0;

    SQLiteOpenHelper sqlHelper;
    SQLiteDatabase db;

    private String[] columns;

    private int _id;

    RadioGroup radioGroup;
    RadioButton radio1;
    RadioButton radio2;
    RadioButton radio3;
    RadioButton radio4;
    TextView question;
    TextView info;

    /**
     * Ids of the questions answered in this session, for ShowRecentActivity; static, so it is
     * cleared at the start of every session.
     */
    public static List<String> recent = new ArrayList<>();

    private static int CURRENT_API;
    /**
     * Questions still to show; it is set by TestYourselfActivity and decremented after each
     * question is loaded, and the test ends when selectOneQuestion finds it at 0.
     */
    private static int NUMBER_OF_SELECTED_QUESTIONS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_mode);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//vertical screen restricted
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Cached so each background change can pick a drawable (API 21 and up) or a plain color.
        CURRENT_API = Build.VERSION.SDK_INT;

        recent.clear();
        // Copies the helper's column names into an array for db.query; the code relies on index 0
        // being the id, 1 the question and 2 to 5 the answers, with 2 the correct one.
        columns = new String[DatabaseHelper.getNamesOfColumns().size()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = DatabaseHelper.getNamesOfColumns().get(i);
        }

        ISTIMERENBLD = (Boolean) getIntent().getExtras().get(TIMER_SWITCH);
        ISNEXTBTNENBLD = (Boolean) getIntent().getExtras().get(SWITCH_STATUS);
        selection = (String) getIntent().getExtras().get(WICH_QUESTIONS);

        // The extra holds minutes; e.g. 20 becomes 1200 seconds to count down.
        if (ISTIMERENBLD) {
            seconds = (Integer) getIntent().getExtras().get(NUMBER_OF_MINUTES);
            seconds = seconds * 60;
        } else {
            seconds = 0;
        }


        question = findViewById(R.id.question);
        question.setTextColor(Color.BLACK);

        info = findViewById(R.id.info);

        final Handler handler = new Handler();

        radioGroup = findViewById(R.id.radio_group);
        radio1 = findViewById(R.id.radio1);
        radio2 = findViewById(R.id.radio2);
        radio3 = findViewById(R.id.radio3);
        radio4 = findViewById(R.id.radio4);

        // clearCheck in selectOneQuestion also fires this listener, but with no button checked
        // none of the branches runs, so loading a question neither scores nor counts a selection.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (radio1.isChecked()) {
                    // Each branch locks all four buttons and paints the chosen one red.
                    // checkAndNext then paints the correct one green, which overrides the red when
                    // the choice was right.
                    dontPlayWithRadio();
                    if (CURRENT_API >= Build.VERSION_CODES.LOLLIPOP) {
                        radio1.setBackground(getDrawable(R.drawable.wrongbutton));
                    } else {
                        radio1.setBackgroundColor(Color.rgb(200, 80, 80));
                    }
                    antiCheat++;
                    checkAndNext(radioGroup, 0);
                } else if (radio2.isChecked()) {
                    dontPlayWithRadio();
                    if (CURRENT_API >= Build.VERSION_CODES.LOLLIPOP) {
                        radio2.setBackground(getDrawable(R.drawable.wrongbutton));
                    } else {
                        radio2.setBackgroundColor(Color.rgb(200, 80, 80));
                    }
                    antiCheat++;
                    checkAndNext(radioGroup, 1);
                } else if (radio3.isChecked()) {
                    dontPlayWithRadio();
                    if (CURRENT_API >= Build.VERSION_CODES.LOLLIPOP) {
                        radio3.setBackground(getDrawable(R.drawable.wrongbutton));
                    } else {
                        radio3.setBackgroundColor(Color.rgb(200, 80, 80));
                    }
                    antiCheat++;
                    checkAndNext(radioGroup, 2);
                } else if (radio4.isChecked()) {
                    dontPlayWithRadio();
                    if (CURRENT_API >= Build.VERSION_CODES.LOLLIPOP) {
                        radio4.setBackground(getDrawable(R.drawable.wrongbutton));
                    } else {
                        radio4.setBackgroundColor(Color.rgb(200, 80, 80));
                    }
                    antiCheat++;
                    checkAndNext(radioGroup, 3);
                }
            }
        });

        // Ticks once a second until the activity is destroyed. While paused it still reposts
        // itself but leaves the clock alone, so time spent away from the screen is not counted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (tickTack) {
                    if (ISTIMERENBLD) {
                        seconds--;
                        secondspassed++;
                        // Time ran out: the reported time is the full limit, read again from the
                        // intent, and the score is the percent computed when the current question
                        // was loaded.
                        if (seconds == 0) {
                            TestResultActivity.percent = (int) percent;
                            TestResultActivity.seconds = (Integer) getIntent().getExtras().get(NUMBER_OF_MINUTES);
                            TestResultActivity.seconds = TestResultActivity.seconds * 60;
                            Intent intent = new Intent(TestModeActivity.this, TestResultActivity.class);
                            sqlHelper.close();
                            userCursor.close();
                            db.close();
                            startActivity(intent);
                            finish();
                        } else {
                            setTitle(getString(R.string.timerem) + " " + getTime());
                        }
                    } else {
                        seconds++;
                        setTitle(getString(R.string.timepassed) + " " + getTime());
                    }
                }
                // Stops rescheduling once the activity is destroyed, which ends the loop.
                if (!isDestroyed()) {
                    handler.postDelayed(this, 1000);
                }
            }
        });

        selectOneQuestion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tickTack = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        tickTack = false;
    }

    /**
     * Called before scoring, so the buttons stay locked until selectOneQuestion unlocks them for
     * the next question.
     */
    public void dontPlayWithRadio() {//this method doesn't allow to click radio if phone has already works with it
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setClickable(false);
        }
    }

    /**
     * Marks the correct button green, scores the button at index clickedRadio and writes the
     * result to the database. It then either schedules the next question after 1500 ms or enables
     * the Next button, and adds the id to recent whatever the result.
     */
    public void checkAndNext(RadioGroup radioGroup, int clickedRadio) {//check selected answer for true/false and skip to next q
        final Handler handler = new Handler();
        for (int i = 0; i < radioGroup.getChildCount(); i++) {//if answer is correct - button will be green
            if (((RadioButton) radioGroup.getChildAt(i)).getText().equals(trueAnswer)) {
                if (CURRENT_API >= Build.VERSION_CODES.LOLLIPOP) {
                    radioGroup.getChildAt(i).setBackground(getDrawable(R.drawable.correctbutton));
                } else {
                    radioGroup.getChildAt(i).setBackgroundColor(Color.rgb(100, 200, 150));
                }
            }
        }
        // Compares by text because the answers were shuffled; antiCheat == 1 means this was the
        // first selection on the question.
        if (((RadioButton) radioGroup.getChildAt(clickedRadio)).getText().toString().equals(trueAnswer) & antiCheat == 1) {
            correct++;
            setQuestionAsCorrectOrMistake(1);//correct
        } else {
            setQuestionAsCorrectOrMistake(2);//wrong answer
        }
        if (!ISNEXTBTNENBLD) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectOneQuestion();
                }
            }, 1500);
        } else {
            findViewById(R.id.next_btn).setEnabled(true);
        }
        recent.add(Integer.toString(_id));//add questionID to ShowRecentActivity array
    }

    public void showRecent(View view) {//ShowRecentActivity
        Intent intent = new Intent(this, ShowRecentActivity.class);
        startActivity(intent);
    }

    /**
     * Opens its own helper and connection, separate from the sqlHelper and db fields, to set
     * ISPASSED on the current row; 1 and 2 are the codes TestYourselfActivity counts as answered
     * correctly and incorrectly.
     */
    public void setQuestionAsCorrectOrMistake(int OneIfCorrectTwoIfNot) {
        SQLiteOpenHelper sqlHelper = new DatabaseHelper(this);//write row - true or false answer to quesion
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ISPASSED", OneIfCorrectTwoIfNot);
        db.update(DatabaseHelper.getTABLE(), contentValues, "_id = ?", new String[]{Integer.toString(_id)});
        db.close();
    }

    public void selectOneQuestion() {//random selecting question, showing it on screen, counters statistic at the header
        Button btn = findViewById(R.id.next_btn);
        if (ISNEXTBTNENBLD) {
            btn.setEnabled(false);
        } else {
            btn.setVisibility(View.GONE);
        }
        antiCheat = 0;
        passed++;
        int left = total - passed;
        // passed now includes the question about to load, so passed - 1 questions have been
        // answered; e.g. passed 5 with correct 3 gives 3 / 4 * 100 = 75. On the first call the
        // float division is 0 / 0, giving NaN, which Math.round and the (int) cast both turn into
        // 0.
        percent = correct / (passed - 1) * 100;
        StringBuilder builder = new StringBuilder(getString(R.string.selected) + ": " + total + ". " +
                getString(R.string.completed) + ": " + passed + ". " +
                getString(R.string.left) + ": " + left + ". " +
                getString(R.string.success) + ": " + Math.round(percent) + "%.");
        List<String> allQuestions = new ArrayList<>();
        allQuestions.clear();
        trueAnswer = null;
        sqlHelper = new DatabaseHelper(this);
        db = sqlHelper.getWritableDatabase();
        // Counter used up: reports the percent of answered questions and, in countdown mode, the
        // elapsed seconds rather than the remaining ones.
        if (NUMBER_OF_SELECTED_QUESTIONS == 0) {
            TestResultActivity.percent = (int) percent;
            if (ISTIMERENBLD) {
                TestResultActivity.seconds = secondspassed;
            } else {
                TestResultActivity.seconds = seconds;
            }
            Intent intent = new Intent(this, TestResultActivity.class);
            userCursor.close();
            db.close();
            startActivity(intent);
            finish();
        } else {
            try {
                // Ordering by RANDOM() with limit 1 returns one random row matching the selection;
                // a row can be drawn again in a later call.
                userCursor = db.query(DatabaseHelper.getTABLE(), columns, selection, null, null, null, "RANDOM() limit 1");
                if (userCursor.moveToFirst()) {
                    _id = userCursor.getInt(0);
                    question.setText(userCursor.getString(1));
                    trueAnswer = userCursor.getString(2);
                    info.setText(builder);
                    radioGroup.clearCheck();
                    // Columns 2 to 5 hold the four answers with the correct one first, so
                    // shuffling spreads it over the buttons.
                    for (int i = 2; i <= 5; i++) {
                        allQuestions.add(userCursor.getString(i));
                    }
                    Collections.shuffle(allQuestions);
                    for (int i = 0; i < radioGroup.getChildCount(); i++) {
                        ((RadioButton) radioGroup.getChildAt(i)).setText(allQuestions.get(i));
                        // Clears the red and green feedback and unlocks the buttons locked by
                        // dontPlayWithRadio.
                        radioGroup.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                        radioGroup.getChildAt(i).setClickable(true);
                        if (CURRENT_API >= Build.VERSION_CODES.LOLLIPOP) {
                            radioGroup.getChildAt(i).setBackground(getDrawable(R.drawable.radioborder));
                        }
                    }
                    userCursor.close();
                    db.close();
                } else {
                    userCursor.close();
                    db.close();
                    selectOneQuestion();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Also runs when the query throws, since the catch falls through to here.
            NUMBER_OF_SELECTED_QUESTIONS--;
        }
    }

    public static void setNumberOfSelectedQuestions(int quantity) {
        NUMBER_OF_SELECTED_QUESTIONS = quantity;
    }

    public static int getNumberOfSelectedQuestions() {
        return NUMBER_OF_SELECTED_QUESTIONS;
    }

    public void nextQuestion(View view) {//click on(next) button (if this option is enabled after each answer)
        selectOneQuestion();
    }

    /**
     * E.g. 3725 seconds gives 1 hour, 125 seconds left, 2 minutes and 5 seconds: "1:02:05".
     */
    public String getTime() {//Outputs the time in the form of a string .. For example 7:00:05
        int hours = seconds / 3600;
        int minAndSec = seconds % 3600;
        int minutes = minAndSec / 60;
        int secondsLeft = seconds % 60;
        return String.format("%d:%02d:%02d", hours, minutes, secondsLeft);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sqlHelper.close();
        db.close();
        userCursor.close();

    }
}
