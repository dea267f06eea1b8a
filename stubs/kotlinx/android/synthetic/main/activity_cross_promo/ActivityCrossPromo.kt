// Stand-in for the Kotlin Android Extensions synthetic view properties of this layout (the compiler plugin is gone):
// each property looks its view up by id.
package kotlinx.android.synthetic.main.activity_cross_promo

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.brarilia.optimizer.R

/**
 * Uncached lookup on every read, unlike the plugin.
 */
val Activity.crossPromoStart: TextView get() = findViewById(R.id.crossPromoStart)
val Activity.crossPromoClose: View get() = findViewById(R.id.crossPromoClose)
val Activity.notNowBtn: View get() = findViewById(R.id.notNowBtn)
