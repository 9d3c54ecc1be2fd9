package biblia.reina.valera.de.estudio;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The activity the list screens extend.
 */
public class BaseActivity extends AppCompatActivity {
}
