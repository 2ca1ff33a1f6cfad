package live.aha.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the main screen; CallLauncher lets a type 0 match start only from an instance of it.
 */
public class MainActivityInstant extends AppCompatActivity {
}
