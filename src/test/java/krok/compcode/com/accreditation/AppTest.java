/*
 * Drives the app through Robolectric as a user would: each test starts the topic list, taps
 * through to a screen with the helpers at the bottom, and checks views, started intents and the
 * ISPASSED column of the Терапия table. Screens never open by themselves here. A test presses a
 * button, and then next takes the intent that activity started, checks its target class and builds
 * that activity from it. The helpers mark, stateOf and answerTo work on the table directly, to set
 * question states and look up right answers. The tests use ISPASSED as 0 for new, 1 for answered
 * right and 2 for answered wrong.
 */
package krok.compcode.com.accreditation;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/** Each job of the app, started as a user starts it: from the topic list and what leads on. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Raw table name with an underscore; the topic list shows it with a space instead, and the SQL
     * helpers below need this raw form.
     */
    private static final String TOPIC = "Тесты_Терапия";
    /**
     * Set by start and reused by topic, so a test that already called start taps that same list
     * rather than opening a second one.
     */
    private MainActivity main;

    @Before
    public void runTasksInTurn() {
        // AsyncTask work now runs at once on the calling thread, so idling the main looper
        // afterwards is enough to deliver its results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    // ---- the jobs ----

    @Test
    public void topicListShowsTheSortedTopicsWithSpaces() {
        ListView list = start().getListView();
        // Three topics in ascending order, with underscores shown as spaces.
        assertEquals(3, list.getCount());
        assertEquals("Тесты Общая хирургия", list.getItemAtPosition(0));
        assertEquals("Тесты Педиатрия", list.getItemAtPosition(1));
        assertEquals("Тесты Терапия", list.getItemAtPosition(2));
    }

    @Test
    public void topicListSaysSoWhenTheDatabaseCannotBeRead() {
        // Puts a directory where the database file would be, so opening the database fails; mkdirs
        // returns true only if it created the directory.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath(DatabaseHelper.DB_NAME).mkdirs());
        ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets posted work run before the toast is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("Database unavailable", ShadowToast.getTextOfLatestToast());
        // Finishes the lifecycle so the activity is destroyed inside the test.
        run.pause().stop().destroy();
    }

    @Test
    public void aboutOpensFromTheMenuAndLeadsBackToTheTopics() {
        start();
        // RoboMenu lets the real options menu be inflated and an item selected by id, the same
        // path a tap takes.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.about));
        AboutActivity about = next(main, AboutActivity.class);
        assertEquals(about.getString(R.string.version), text(about, R.id.version));
        assertEquals(about.getString(R.string.email), text(about, R.id.email));
        assertUpLeadsTo(about, MainActivity.class);
        press(about, R.string.to_main_menu);
        next(about, MainActivity.class);
    }

    @Test
    public void topicScreenNamesTheTopicAndLeadsToBothFunctions() {
        FunctionsActivity topic = topic();
        assertEquals("Тесты Терапия", topic.getTitle().toString());
        // The title keeps the whole spaced name, while the text names only the word after the
        // first one, followed by two spaces and the instruction string.
        assertEquals("Выбранная вами база:  Терапия. " + topic.getString(R.string.functions_instruction),
                text(topic, R.id.textView));
        assertUpLeadsTo(topic, MainActivity.class);
        press(topic, R.string.find_answer);
        next(topic, FindAnswerActivity.class);
        press(topic, R.string.test_yourself);
        next(topic, TestYourselfActivity.class);

        topic();
        // Opening a topic fills DatabaseHelper's static column list; this table has seven columns,
        // and FindAnswerActivity reads indexes 1 and 2 of it as question and answer.
        assertEquals(7, DatabaseHelper.getNamesOfColumns().size());

        // restored alone after the process was restarted: the topic list below reloads the topics
        MainActivity.arrTblNames.clear();
        // Emptying the static topic list recreates the state after a process restart, where
        // FunctionsActivity is restored without the topic list having loaded; it must then finish
        // at once.
        assertTrue(Robolectric.buildActivity(FunctionsActivity.class, topic.getIntent()).setup().get().isFinishing());
    }

    @Test
    public void findAnswerListsTheMatchingQuestionsWithTheirAnswers() {
        FunctionsActivity topic = topic();
        press(topic, R.string.find_answer);
        FindAnswerActivity find = next(topic, FindAnswerActivity.class);
        assertUpLeadsTo(find, FunctionsActivity.class);
        ListView list = find.findViewById(R.id.userList);
        // An empty search becomes LIKE '%%', which matches all six rows.
        assertEquals(6, list.getAdapter().getCount());

        ((EditText) find.findViewById(R.id.search)).setText("пневмонии");
        // setText fires the TextWatcher, which swaps in the cursor for LIKE '%пневмонии%'; exactly
        // one question contains that word.
        assertEquals(1, list.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh two-line row bound to the first
        // result.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Наиболее частый возбудитель внебольничной пневмонии", text(row, android.R.id.text1));
        assertEquals("Streptococcus pneumoniae", text(row, android.R.id.text2));

        ((EditText) find.findViewById(R.id.search)).setText("аппендицит");
        // A word that no question contains leaves the list empty.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void testSettingsCountTheGroupsAndStartTheChosenTest() {
        start();
        // With question 1 marked right and question 2 wrong, the other four of the six stay new,
        // giving the counts below.
        mark(1, 1);
        mark(2, 2);
        TestYourselfActivity settings = settings();
        assertUpLeadsTo(settings, FunctionsActivity.class);
        assertEquals("Новые вопросы: 4", text(settings, R.id.onlyNew));
        assertEquals("Отвеченные верно: 1", text(settings, R.id.oldTrue));
        assertEquals("Отвеченные с ошибкой: 1", text(settings, R.id.oldFalse));

        View time = settings.findViewById(R.id.time);
        // The minutes field stays hidden until the timer button is pressed.
        assertEquals(View.GONE, time.getVisibility());
        press(settings, R.string.timer);
        assertEquals(View.VISIBLE, time.getVisibility());
        ((EditText) time).setText("5");
        ((CheckBox) settings.findViewById(R.id.onlyNew)).setChecked(true);
        // Switches to the mode where the test waits for a Next button, which arrives as
        // SWITCH_STATUS true.
        settings.findViewById(R.id.next_btn).performClick();
        ((EditText) settings.findViewById(R.id.number)).setText("3");
        press(settings, R.string.begin_test);
        Intent test = shadowOf(settings).getNextStartedActivity();
        assertEquals(TestModeActivity.class.getName(), test.getComponent().getClassName());
        // The ticked groups travel as a WHERE clause on ISPASSED; only the new box ticked gives
        // ISPASSED = 0.
        assertEquals("ISPASSED = 0", test.getStringExtra(TestModeActivity.WICH_QUESTIONS));
        assertTrue(test.getBooleanExtra(TestModeActivity.SWITCH_STATUS, false));
        assertTrue(test.getBooleanExtra(TestModeActivity.TIMER_SWITCH, false));
        assertEquals(5, test.getIntExtra(TestModeActivity.NUMBER_OF_MINUTES, 0));
        // The question count is not an extra but a static on TestModeActivity, set when the test
        // begins.
        assertEquals(3, TestModeActivity.getNumberOfSelectedQuestions());

        press(settings, R.string.show_progress);
        next(settings, ProgressActivity.class);
    }

    @Test
    public void testMarksTheAnswerStoresItAndMovesOnByItself() {
        // Two questions, no timer and no Next button, so the test moves on by itself after each
        // answer.
        TestModeActivity test = begin(settings(), "2");
        assertUpLeadsTo(test, TestYourselfActivity.class);
        assertTrue(test.getTitle().toString().startsWith(test.getString(R.string.timepassed)));
        // In this mode the Next button is not shown at all.
        assertEquals(View.GONE, test.findViewById(R.id.next_btn).getVisibility());

        String first = text(test, R.id.question);
        RadioButton right = answer(test, true);
        // The tapped button takes the correct drawable, and its row is stored as 1 at once, before
        // the screen moves on.
        assertEquals(R.drawable.correctbutton, shadowOf(right.getBackground()).getCreatedFromResId());
        assertEquals(1, stateOf(first));

        // 1.5 s of looper time covers the delay before the second question appears; by then the
        // info line counts 2 passed and 0 left, with the one answer so far right, so 100%.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(text(test, R.id.info).contains("Пройдено: 2. Осталось: 0. Успешно: 100%."));
        String second = text(test, R.id.question);
        RadioButton wrong = answer(test, false);
        assertEquals(R.drawable.wrongbutton, shadowOf(wrong.getBackground()).getCreatedFromResId());
        // A wrong answer stores 2 for its row.
        assertEquals(2, stateOf(second));

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        // After the last answer and the delay the result screen opens: 1 right of 2 is 50%, below
        // the praise threshold.
        TestResultActivity result = next(test, TestResultActivity.class);
        assertEquals("Результат: 50%", text(result, R.id.result));
        assertEquals(result.getString(R.string.test_complete_bad), text(result, R.id.fan));
    }

    @Test
    public void recentListsTheAnsweredQuestionsWithTheirAnswers() {
        TestModeActivity test = begin(settings(), "2");
        String question = text(test, R.id.question);
        // Answering wrong shows that the list gives the stored right answer, not the one tapped.
        answer(test, false);
        press(test, R.string.show_recent);
        ShowRecentActivity recent = next(test, ShowRecentActivity.class);
        assertUpLeadsTo(recent, TestModeActivity.class);
        ListView list = recent.findViewById(R.id.userList);
        // Only the single answered question is listed.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(question, text(row, android.R.id.text1));
        assertEquals(answerTo(question), text(row, android.R.id.text2));
    }

    @Test
    public void resultShowsTimePercentAndPraiseAndLeadsBackToTheTopics() {
        TestModeActivity test = begin(settings(), "1");
        answer(test, true);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        TestResultActivity result = next(test, TestResultActivity.class);
        assertUpLeadsTo(result, MainActivity.class);
        // Elapsed time is shown as hours:minutes:seconds, 0:00:02 for this short run.
        assertEquals("Затраченное время: 0:00:02", text(result, R.id.time));
        assertEquals("Результат: 100%", text(result, R.id.result));
        assertEquals(result.getString(R.string.test_complete_nice), text(result, R.id.fan));
        press(result, R.string.to_main_menu);
        next(result, MainActivity.class);
    }

    @Test
    public void progressCountsTheStatesAndResetMakesEveryQuestionNew() {
        start();
        // Two questions right and one wrong out of six.
        mark(1, 1);
        mark(2, 1);
        mark(3, 2);
        TestYourselfActivity settings = settings();
        press(settings, R.string.show_progress);
        ProgressActivity progress = next(settings, ProgressActivity.class);
        assertUpLeadsTo(progress, TestYourselfActivity.class);
        assertEquals("Тестов пройдено: 3", text(progress, R.id.my_progress_passed));
        assertEquals("Осталось пройти тестов: 3", text(progress, R.id.my_progress_left_to_complete));
        assertEquals("Успешно выполнено заданий: 2", text(progress, R.id.my_progress_completed_correct));
        assertEquals("Выполнено с ошибками заданий: 1", text(progress, R.id.my_progress_completed_mistake));
        // 2 right of 3 passed is 66.7%, shown as 67.
        assertEquals("Верных ответов среди пройденных, %: 67", text(progress, R.id.percent_of_correct));
        // 2 right of all 6 rows is 33.3%, shown as 33.
        assertEquals("Верных ответов от всей базы, %: 33", text(progress, R.id.percent_of_correct_total_from_base));

        // Reset rewrites the counts at once, and the direct query below confirms that every row is
        // back to 0.
        press(progress, R.string.reset_progress);
        assertEquals("Тестов пройдено: 0", text(progress, R.id.my_progress_passed));
        assertEquals("Осталось пройти тестов: 6", text(progress, R.id.my_progress_left_to_complete));
        assertEquals(6, DatabaseUtils.queryNumEntries(db(), TOPIC, "ISPASSED = ?", new String[]{"0"}));
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void beginTestRejectsAnEmptyOrZeroNumberAndMoreThanTheTickedGroupsHold() {
        TestYourselfActivity settings = settings();
        EditText number = settings.findViewById(R.id.number);
        // Begin with the number field still empty sets the error on the field and starts nothing.
        press(settings, R.string.begin_test);
        assertEquals(settings.getString(R.string.error), number.getError().toString());

        // Zero is rejected the same way.
        number.setText("0");
        press(settings, R.string.begin_test);
        assertEquals(settings.getString(R.string.error), number.getError().toString());

        number.setText("1");
        ((CheckBox) settings.findViewById(R.id.oldFalse)).setChecked(true);
        press(settings, R.string.begin_test);
        // One question is asked for, but only the wrong group is ticked and no row here is marked
        // 2, so the request exceeds what the groups hold.
        assertEquals(settings.getString(R.string.more_than_available), number.getError().toString());
        // No test screen was started after any of the three rejected attempts.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void eachChoiceOfCheckBoxesSelectsItsGroups() {
        start();
        // Marks put at least one row in each group, so a number of 1 passes the availability check
        // for every choice below.
        mark(1, 1);
        mark(2, 2);
        TestYourselfActivity settings = settings();
        ((EditText) settings.findViewById(R.id.number)).setText("1");
        String all = "ISPASSED = 0 OR ISPASSED = 1 OR ISPASSED = 2";
        // Each code lists the ticked boxes: N new, T right, F wrong; no box ticked selects all
        // three groups, exactly as all ticked does.
        String[][] choices = {
                {"", all}, {"NTF", all}, {"N", "ISPASSED = 0"}, {"T", "ISPASSED = 1"}, {"F", "ISPASSED = 2"},
                {"NT", "ISPASSED = 0 OR ISPASSED = 1"}, {"NF", "ISPASSED = 0 OR ISPASSED = 2"},
                {"TF", "ISPASSED = 1 OR ISPASSED = 2"}};
        for (String[] choice : choices) {
            ((CheckBox) settings.findViewById(R.id.onlyNew)).setChecked(choice[0].contains("N"));
            ((CheckBox) settings.findViewById(R.id.oldTrue)).setChecked(choice[0].contains("T"));
            ((CheckBox) settings.findViewById(R.id.oldFalse)).setChecked(choice[0].contains("F"));
            press(settings, R.string.begin_test);
            // The code is the assertion message, so a failure names the choice that broke.
            assertEquals(choice[0], choice[1],
                    shadowOf(settings).getNextStartedActivity().getStringExtra(TestModeActivity.WICH_QUESTIONS));
        }
    }

    @Test
    public void nextButtonModeWaitsForTheButton() {
        TestYourselfActivity settings = settings();
        // Turns on Next-button mode before the test begins.
        settings.findViewById(R.id.next_btn).performClick();
        TestModeActivity test = begin(settings, "2");
        Button next = test.findViewById(R.id.next_btn);
        // Next stays disabled until an answer is given.
        assertFalse(next.isEnabled());
        answer(test, true);
        assertTrue(next.isEnabled());
        // Unlike the mode without the button, the delay alone does not advance: the test is still
        // on question 1.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(text(test, R.id.info).contains("Пройдено: 1."));
        next.performClick();
        assertTrue(text(test, R.id.info).contains("Пройдено: 2."));
    }

    @Test
    public void timedTestCountsDownAndEndsWhenTheTimeRunsOut() {
        TestYourselfActivity settings = settings();
        press(settings, R.string.timer);
        ((EditText) settings.findViewById(R.id.time)).setText("1");
        ((EditText) settings.findViewById(R.id.number)).setText("2");
        press(settings, R.string.begin_test);
        // Built by hand instead of with next, so the controller is kept for destroying the
        // activity later.
        ActivityController<TestModeActivity> run = Robolectric.buildActivity(TestModeActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        shadowOf(getMainLooper()).idle();
        TestModeActivity test = run.get();
        // After the first idle the one-minute countdown shows 59 seconds left.
        assertEquals(test.getString(R.string.timerem) + " 0:00:59", test.getTitle().toString());
        // 58 more seconds leave the test running; two more run the time out and start the result
        // screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(58));
        assertNull(shadowOf(test).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        next(test, TestResultActivity.class);
        // seconds is a static on TestResultActivity and holds the full 60 when the time runs out.
        assertEquals(60, TestResultActivity.seconds);
        assertTrue(test.isFinishing());

        run.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once the activity is destroyed nothing stays scheduled on the main looper, so the
        // countdown stops with it.
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void resultPraisesFromSeventyPercent() {
        // 3725 s is 1 h 2 min 5 s, shown as 1:02:05; both statics are read when the screen is
        // created.
        TestResultActivity.seconds = 3725;
        TestResultActivity.percent = 70;
        TestResultActivity result = Robolectric.buildActivity(TestResultActivity.class).setup().get();
        assertEquals("Затраченное время: 1:02:05", text(result, R.id.time));
        assertEquals(result.getString(R.string.test_complete_nice), text(result, R.id.fan));
        // 70 is the lowest percent that is praised; 69 gets the other message.
        TestResultActivity.percent = 69;
        result = Robolectric.buildActivity(TestResultActivity.class).setup().get();
        assertEquals(result.getString(R.string.test_complete_bad), text(result, R.id.fan));
    }

    // ---- helpers ----

    private MainActivity start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the topic list load before the caller reads it.
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /** Taps Терапия, the third topic in the sorted list. */
    private FunctionsActivity topic() {
        if (main == null) {
            start();
        }
        ListView list = main.getListView();
        // Position 2 is Терапия in the sorted list; performItemClick goes through the list's item
        // click listener, as a tap does.
        list.performItemClick(null, 2, list.getItemIdAtPosition(2));
        return next(main, FunctionsActivity.class);
    }

    private TestYourselfActivity settings() {
        FunctionsActivity topic = topic();
        press(topic, R.string.test_yourself);
        return next(topic, TestYourselfActivity.class);
    }

    private static TestModeActivity begin(TestYourselfActivity settings, String number) {
        ((EditText) settings.findViewById(R.id.number)).setText(number);
        press(settings, R.string.begin_test);
        TestModeActivity test = next(settings, TestModeActivity.class);
        // Idling lets the first question and the info line appear before the caller reads them.
        shadowOf(getMainLooper()).idle();
        return test;
    }

    /** Taps the right answer, or a wrong one. */
    private RadioButton answer(TestModeActivity test, boolean right) {
        // Looks up the right answer for the question on screen, then taps the first radio whose
        // text equals it (right) or differs from it (wrong).
        String answer = answerTo(text(test, R.id.question));
        RadioGroup group = test.findViewById(R.id.radio_group);
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton radio = (RadioButton) group.getChildAt(i);
            if (radio.getText().toString().equals(answer) == right) {
                radio.performClick();
                return radio;
            }
        }
        // Reached only if no radio fits the request, for example when every option holds the right
        // text.
        throw new AssertionError("no such answer");
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Robolectric removes the intent it returns, so each started screen can be followed only
        // once; with nothing started it returns null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the started intent passes its extras on, as on a device.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void press(Activity activity, int label) {
        ArrayList<View> views = new ArrayList<>();
        // Finds views by their visible label rather than by id, as a user would.
        activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(label),
                View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            // Only a Button is clicked, so a text view showing the same words is skipped.
            if (view instanceof Button) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + activity.getString(label));
    }

    private static void assertUpLeadsTo(Activity activity, Class<?> opener) {
        // The home-as-up flag must be set on the action bar.
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The up target is the parent activity, not the screen that started this one.
        assertEquals(opener.getName(), activity.getParentActivityIntent().getComponent().getClassName());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private SQLiteDatabase db() {
        // Opens the same database the activities use, through its helper, for direct reads and
        // writes.
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    private void mark(int id, int state) {
        ContentValues values = new ContentValues();
        values.put("ISPASSED", state);
        // Sets ISPASSED of the row with that _id, the way a test marks a question new, right or
        // wrong before opening a screen.
        db().update(TOPIC, values, "_id = ?", new String[]{Integer.toString(id)});
    }

    private int stateOf(String question) {
        // longForQuery returns the first column of the first matching row; the question text
        // serves as the key.
        return (int) DatabaseUtils.longForQuery(db(), "SELECT ISPASSED FROM " + TOPIC + " WHERE QUESTION = ?",
                new String[]{question});
    }

    private String answerTo(String question) {
        // The ANSWER column holds the text of the right option, which answer compares against the
        // radio labels.
        return DatabaseUtils.stringForQuery(db(), "SELECT ANSWER FROM " + TOPIC + " WHERE QUESTION = ?",
                new String[]{question});
    }
}
