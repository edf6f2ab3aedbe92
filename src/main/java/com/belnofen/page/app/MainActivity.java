/*
 * Shows the main layout and exposes its refresh image through a static field. On a first creation
 * it passes the getstring_url extra, which Splash fills with the server's configstr, to a new
 * Settingfragment added to the container.
 */
package com.belnofen.page.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

public class MainActivity extends FragmentActivity {
    public static ImageView refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        refresh = findViewById(R.id.refresh);
        // A recreated activity gets its fragment back from the fragment manager, so adding one
        // here again would stack a second copy.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("getstring_url", getIntent().getStringExtra("getstring_url"));
            Settingfragment fragment = new Settingfragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
