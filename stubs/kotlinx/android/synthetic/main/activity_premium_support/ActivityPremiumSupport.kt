// Stand-in for the Kotlin Android Extensions synthetic view properties of this layout (the compiler plugin is gone):
// each property looks its view up by id.
package kotlinx.android.synthetic.main.activity_premium_support

import android.app.Activity
import android.widget.AutoCompleteTextView
import android.widget.TextView
import com.brarilia.optimizer.R

/**
 * Uncached, unlike the plugin: found on each read.
 */
val Activity.chosenLanguage: AutoCompleteTextView get() = findViewById(R.id.chosenLanguage)
val Activity.content: TextView get() = findViewById(R.id.content)
