// Stand-in for the Kotlin Android Extensions synthetic view properties of this layout (the compiler plugin is gone):
// each property looks its view up by id.
package kotlinx.android.synthetic.main.activity_pocket_settings

import android.app.Activity
import android.view.View
import android.widget.TextView
import unnamed.R

/**
 * Uncached, unlike the plugin: found on each read.
 */
val Activity.buttonTogglePocket: TextView get() = findViewById(R.id.buttonTogglePocket)
val Activity.layoutExplainNotification: View get() = findViewById(R.id.layoutExplainNotification)
