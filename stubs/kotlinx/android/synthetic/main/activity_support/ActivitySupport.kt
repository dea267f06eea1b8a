// Stand-in for the Kotlin Android Extensions synthetic view properties of this layout (the compiler plugin is gone):
// each property looks its view up by id.
package kotlinx.android.synthetic.main.activity_support

import android.app.Activity
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.Spinner
import unnamed.R

/**
 * Uncached lookup on every read, unlike the plugin.
 */
val Activity.spinnerLanguage: Spinner get() = findViewById(R.id.spinnerLanguage)
val Activity.webViewSupportNumber: WebView get() = findViewById(R.id.webViewSupportNumber)
val Activity.progressBarSupport: ProgressBar get() = findViewById(R.id.progressBarSupport)
