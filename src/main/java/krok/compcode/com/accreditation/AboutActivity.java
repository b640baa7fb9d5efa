/*
 * Shows a fixed, portrait-only information screen. onCreate fills four text views from string
 * resources and colours three of them black. toMainMenu starts MainActivity. No state is kept
 * between calls.
 */
package krok.compcode.com.accreditation;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class AboutActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //вертикальный режим экрана
        // getActionBar can return null, for example under a theme without an action bar, so the up
        // arrow is enabled only when a bar exists.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        TextView ver = findViewById(R.id.version);   //Версия приложения
        ver.setText (getString(R.string.version));

        TextView aboutPrgm = findViewById(R.id.about_programm);             //О программе
        aboutPrgm.setTextColor(Color.BLACK);
        aboutPrgm.setText(getString(R.string.about_programm));

        TextView dev = findViewById(R.id.developer);            //Cоздано для
        dev.setTextColor(Color.BLACK);
        dev.setText(getString(R.string.developer));

        TextView email = findViewById(R.id.email);             //e_mail разработчика
        email.setTextColor(Color.BLACK);
        email.setText (getString(R.string.email));
}
    /**
     * Takes a View so it can serve as a click handler named in the layout; it starts a new
     * MainActivity rather than finishing this one.
     */
    public void toMainMenu (View view) {
    Intent intent = new Intent(this, MainActivity.class);
    this.startActivity(intent);
}
}
