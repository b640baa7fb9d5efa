/*
 * Shows the result of a finished quiz: the time taken and the percent score, read from two static
 * fields that TestModeActivity sets just before starting this screen, plus one of two messages
 * chosen by the score.
 */
package krok.compcode.com.accreditation;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class TestResultActivity extends Activity {
    public static int percent;
    public static int seconds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_result);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//vertical screen restricted
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
        TextView time = findViewById(R.id.time);
        time.setText(getString(R.string.time) + " " + getTime());

        TextView result = findViewById(R.id.result);
        result.setText(getString(R.string.result) + " " + percent + "%");
        TextView fan = findViewById(R.id.fan);
        // 70 percent or more shows the good message; the caller has already truncated the percent
        // to an int.
        if (percent >= 70) {
            fan.setText(getString(R.string.test_complete_nice));
        } else {
            fan.setText(getString(R.string.test_complete_bad));
        }
    }

    /**
     * Same h:mm:ss format as in TestModeActivity; e.g. 65 seconds gives "0:01:05".
     */
    public String getTime() {
        int hours = seconds / 3600;
        int minAndSec = seconds % 3600;
        int minutes = minAndSec / 60;
        int secondsLeft = seconds % 60;
        return String.format("%d:%02d:%02d", hours, minutes, secondsLeft);
    }

    public void toMainMenu(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }
}
