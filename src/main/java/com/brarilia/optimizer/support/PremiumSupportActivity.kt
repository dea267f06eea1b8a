/*
 * Shows phone-support text in a language picked from a dropdown, taking the texts from an embedded
 * JSON document. onCreate launches a coroutine that parses the JSON off the main thread and builds
 * a language-code to HTML map from its pro section. It then switches to the main thread to fill
 * the dropdown, attach its click handler and show the default language. The activity is its own
 * CoroutineScope, so cancel in onDestroy stops that work if the screen closes first.
 */
package com.brarilia.optimizer.support

import android.os.Bundle
import android.widget.ArrayAdapter
import com.brarilia.optimizer.R
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.android.synthetic.main.activity_premium_support.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BaseActivity
import unnamed.MessageUtils
import java.io.StringReader
import java.util.Locale
import kotlin.coroutines.CoroutineContext

class PremiumSupportActivity : BaseActivity(), CoroutineScope {
    /**
     * Parent job of every coroutine launched here; a failing child does not cancel it, while
     * cancel() cancels all of them.
     */
    private val supervisorJob = SupervisorJob()

    override val coroutineContext: CoroutineContext get() = supervisorJob + Dispatchers.Main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium_support)

        // The cast throws if the parsed top-level value is not a JSON object.
        launch(Dispatchers.IO) {
            val supportInfos = JsonParser().parse(StringReader("""
            {
                "pro": {
                    "de": "<span style=\"color:black\"><p>Unser Telefonsupport ist von Montag bis Freitag von 14 bis 17 Uhr erreichbar. <hr>  <strong>Deutschland / Österreich / Schweiz<br>00800 0000 0001</strong><sup>1</sup></p><p>  <strong>0049 0000 000 0001</strong><sup>2</sup></p><hr><p>Halten Sie bei Ihrem Anruf bitte Ihre registrierte Examplesoft E-Mail-Adresse bereit.</p><hr><sup>1</sup>Gebührenfreie Telefonnummer<br><sup>2</sup>Es fallen lokale und nationale Telefongebühren an</span>",
                    "en": "<span style=\"color:black\"><p>Our telephone support is available Monday to Friday between 9am and 11pm CET (Central European Time).<hr>  <strong>United States / Canada<br>1 800 0000001</strong><sup>1</sup></p><br><p>  <strong>United Kingdom<br>0044 0000 000 001</strong><sup>1</sup></p><br><p>  <strong>Other countries<br>0049 0000 000 0002</strong><sup>2</sup></p><hr><p>Before you call, have your registered Examplesoft email address at hand.</p><hr><sup>1</sup>Toll-free number<br><sup>2</sup>Local and national rates apply</span>"
                },
                "prime": {
                    "de": "<span style=\"color:black\">Für unsere Prime Kunden sind wir von Montag bis Freitag von 09:00 bis 16:00 Uhr erreichbar.<hr> <strong>Deutschland / Österreich / Schweiz<br>00800 0000 0002</strong><sup>1</sup></p><p>  <strong>0049 0000 000 0003</strong><sup>2</sup></p><hr><p>Halten Sie bei Ihrem Anruf bitte Ihre registrierte Examplesoft E-Mail-Adresse bereit.</p><hr><sup>1</sup>Gebührenfreie Telefonnummer<br><sup>2</sup>Es fallen lokale und nationale Telefongebühren an</span>",
                    "en": "<span style=\"color:black\"><p>We are available for our Prime customers<br>Monday to Friday between 9am and 11pm CET (Central European Time)<hr><strong>00800 0000 0003</strong><sup>1</sup></p><br><p><strong>0049 0000 000 0004</strong><sup>2</sup></p><hr><p>Before you call, have your registered Examplesoft email address at hand.</p><hr><sup>1</sup>Toll-free number if you are calling from one of the following countries: Austria, Belgium, Brazil, Canada, China, Cyprus, Czech Republic, Denmark, Finland, France, Germany, Greece, Hong Kong, Hungary, Ireland, Israel, Italy, Japan, Luxembourg, Malaysia, Netherlands, Norway, Philippines, Poland, Portugal, Romania, Russian Federation, Sweden, Switzerland, Singapore, Spain, South Africa, Taiwan, Thailand, Turkey, United States<br><sup>2</sup>Local and national rates apply</span>"
                }
            }
        """.trimIndent())) as JsonObject

            // Support texts keyed by upper-case language code
            val proSupport = supportInfos["pro"].asJsonObject
            // Locale.US keeps the upper-casing independent of the device locale, e.g. de becomes
            // DE; asString throws if a value is not a primitive.
            val supportOptions = proSupport.entrySet().associateBy(keySelector = {
                it.key.toUpperCase(Locale.US)
            }, valueTransform = {
                it.value.asString
            })

            // Entries follow the map's insertion order, which associateBy keeps from the JSON, so
            // DE comes before EN.
            val options = ArrayAdapter(this@PremiumSupportActivity, R.layout.dropdown_menu_popup_item,
                    supportOptions.keys.toList())
            // A German device gives DE; a language with no text, such as fr, becomes FR and falls
            // back to EN.
            var defaultOption = Locale.getDefault().language.toUpperCase(Locale.US)

            if (!supportOptions.containsKey(defaultOption)) {
                defaultOption = "EN"
            }

            withContext(Dispatchers.Main) {
                chosenLanguage.setAdapter(options)

                // The adapter holds the map's keys, so a non-null item looks up its own text.
                chosenLanguage.setOnItemClickListener { _, _, i, _ ->
                    val option = options.getItem(i)

                    if (option != null) {
                        content.text = supportOptions[option]?.let { MessageUtils.fromHtml(it) }
                    }
                }

                // filter false shows the code without opening the suggestions; no click fires, so
                // content is set directly below.
                chosenLanguage.setText(defaultOption, false)
                content.text = supportOptions[defaultOption]?.let { MessageUtils.fromHtml(it) }
            }
        }
    }

    override fun onDestroy() {
        // Cancelling first makes a pending withContext block throw instead of touching this
        // finished screen's views.
        cancel()
        super.onDestroy()
    }
}
