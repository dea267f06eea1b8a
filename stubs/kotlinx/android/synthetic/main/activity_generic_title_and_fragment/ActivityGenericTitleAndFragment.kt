// Stand-in for the Kotlin Android Extensions synthetic view properties of this layout (the compiler plugin is gone):
// each property looks its view up by id.
package kotlinx.android.synthetic.main.activity_generic_title_and_fragment

import android.app.Activity
import android.widget.TextView
import com.brarilia.optimizer.R

/**
 * Uncached, unlike the plugin's view cache.
 */
val Activity.titleText: TextView get() = findViewById(R.id.titleText)
