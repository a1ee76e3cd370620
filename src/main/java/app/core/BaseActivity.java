/*
 * Common AppCompat base activity; it declares no members of its own.
 */
package app.core;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
