/*
 * Shows support content as HTML in a WebView, chosen by a language spinner. On create, the
 * selected language index and the last loaded HTML are read from shared preferences, and they are
 * written back on pause. With no saved index, the device locale's language name picks the entry.
 * Each spinner selection loads content. Anonymous users get a response parsed once from a Base64
 * JSON string resource; other users get a Volley request that calls back into this activity.
 * handleResponse picks that language's HTML, and any failure goes to onErrorResponse, which shows
 * the cached HTML or an error dialog.
 */
package com.brarilia.optimizer.support

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import butterknife.OnClick
import com.android.volley.Response
import com.android.volley.VolleyError
import com.brarilia.optimizer.base.MainActivity
import com.brarilia.optimizer.support.model.GetSupportRequest
import com.brarilia.optimizer.support.model.GetSupportResponse
import com.brarilia.optimizer.support.model.Language
import com.google.gson.JsonSyntaxException
import kotlinx.android.synthetic.main.activity_support.*
import unnamed.ActivityNav
import unnamed.AlertDialogFragment
import unnamed.AppPreferences
import unnamed.BaseActivity
import unnamed.ErrorMessages
import unnamed.MessageUtils
import unnamed.NetworkSettingsPrompt
import unnamed.NetworkUtils
import unnamed.R
import unnamed.ServerConfig
import unnamed.ServiceSingleton
import unnamed.SharedPrefsHelper
import unnamed.StringUtils
import java.util.Collections
import java.util.Locale
import com.google.gson.Gson

class SupportActivity : BaseActivity(),
        AdapterView.OnItemSelectedListener,
        Response.ErrorListener,
        Response.Listener<GetSupportResponse> {
    private var languageNames: Array<String>? = null
    /**
     * Indexed by spinner position, so the MESSAGES_LANGUAGES array must list its languages in this
     * same order of six codes.
     */
    private val languageCodes = arrayOf("en", "fr", "de", "it", "pt", "es")
    private var selectedLanguageIndex = 0
    private var cachedHtml: String? = null
    private val languagePrefKey = "SELECTED_SUPPORT_LANGUAGE"
    private val htmlPrefKey = "support_html"
    private val mimeType = "text/html"
    private val encoding = "utf-8"
    private val getSupportEndpoint = "getSupport"
    /**
     * Stored value that marks "no language chosen yet", which makes onCreate fall back to the
     * device locale.
     */
    private val unsetLanguageIndex = -1

    private var supportResponse: GetSupportResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support)

        selectedLanguageIndex = SharedPrefsHelper.getIntPref(this, languagePrefKey, unsetLanguageIndex)
        // Defaults to empty, which loadHtml and the offline checks treat as having no cached page.
        cachedHtml = SharedPrefsHelper.getStringPref(this, htmlPrefKey, "")

        // fill spinner with available languages
        languageNames = resources.getStringArray(R.array.MESSAGES_LANGUAGES)
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, languageNames!!)
        adapter.setDropDownViewResource(R.layout.spinner_list_support)
        spinnerLanguage.adapter = adapter
        spinnerLanguage.onItemSelectedListener = this

        // Both a load error and a finished page hide the progress bar; an error also shows a toast
        // with the error title followed by the description.
        webViewSupportNumber.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                hideProgress()
                MessageUtils.showShortToastText(this@SupportActivity, getString(R.string.alert_dialog_title_error) + description)
            }

            override fun onPageFinished(view: WebView, url: String) {
                hideProgress()
                super.onPageFinished(view, url)
            }
        }

        // Only the spinner selection is set here; the content itself is loaded in onItemSelected
        // through the spinner listener.
        if (selectedLanguageIndex == unsetLanguageIndex) {
            selectLocaleLanguage()
        } else {
            selectLanguage(selectedLanguageIndex)
        }
    }

    override fun onPause() {
        SharedPrefsHelper.setIntPref(this, languagePrefKey, selectedLanguageIndex)
        SharedPrefsHelper.setStringPref(this, htmlPrefKey, cachedHtml)
        super.onPause()
    }

    private fun selectLanguage(selectedIndex: Int) {
        spinnerLanguage.setSelection(selectedIndex)
    }

    private fun selectLocaleLanguage() {
        val mLocale = Locale.getDefault()
        val langName = mLocale.displayLanguage
        val len = languageNames!!.size
        for (i in 0..len - 1)
            // Compares spinner names with the locale's display language, for example the name
            // shown for a French locale; if no name matches, the loop ends and index 0 is used.
            if (StringUtils.isSameString(languageNames!![i], langName)) {
                selectLanguage(i)
                selectedLanguageIndex = i
                return
            }

        // select default language if not in list
        selectLanguage(0)
        selectedLanguageIndex = 0
    }

    /**
     * Null or empty HTML is ignored, so a failed or empty page never overwrites the cached copy.
     */
    private fun loadHtml(html: String?) {
        if (html == null || html.isEmpty()) return
        webViewSupportNumber.loadDataWithBaseURL(null, html, mimeType, encoding, null)
        cachedHtml = html
    }

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {

        // The offline shortcut applies only when the same language is selected again and cached
        // HTML exists; cachedHtml holds whichever page loaded last, not one page per language.
        if (selectedLanguageIndex == position
                && !cachedHtml.isNullOrEmpty()
                && !NetworkUtils.isNetworkConnected(this@SupportActivity)) {
            hideProgress()
            MessageUtils.showLongToastText(this@SupportActivity, getString(R.string.showing_old_data))
            loadHtml(cachedHtml)
            return
        }

        // Updated before loading, so handleResponse and the request both use the new language
        // code.
        selectedLanguageIndex = position

        val context = this@SupportActivity
        if (AppPreferences.isAnonymousUser(context)) {
            if (supportResponse == null) {
                // The resource is decoded as Base64 into UTF-8 JSON. A parse error leaves
                // supportResponse null, so handleResponse reports an error and the next selection
                // tries parsing again.
                val data = Base64.decode(getString(R.string.support_phones), Base64.DEFAULT)
                val phoneOffersJson = String(data, Charsets.UTF_8)
                try {
                    supportResponse = Gson().fromJson(phoneOffersJson, GetSupportResponse::class.java)
                } catch (e: JsonSyntaxException) {
                }

            }
            handleResponse(supportResponse)
        } else {

            showProgress()

            if (NetworkUtils.isNetworkConnected(context)) {

                // The request asks for a single language, the code at the selected position.
                val request = GetSupportRequest(context, Collections.singletonList(languageCodes[selectedLanguageIndex]))
                // A configured ServerConfig.supportUrl replaces the production URL; the endpoint
                // name is appended with no separator added.
                val url = (ServerConfig.supportUrl ?: context.getString(R.string.support_url_prod)) + getSupportEndpoint
                val stringRequest = SupportRequest(url,
                        request,
                        GetSupportResponse::class.java,
                        this,
                        this)

                ServiceSingleton.getInstance(context).add(stringRequest)
            } else {
                hideProgress()
                NetworkSettingsPrompt.showNetworkDialog(this@SupportActivity)
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>) {

    }

    override fun onResponse(response: GetSupportResponse?) {

        handleResponse(response)
    }

    /**
     * error stays true unless the response is non-null, isSuccess is set, phoneNos exists and
     * holds an entry for the selected language code.
     */
    private fun handleResponse(response: GetSupportResponse?) {
        var error = true
        if (response != null) {
            val success = response.isSuccess
            val phoneNoDTO = response.phoneNos
            var language: Language? = null
            if (success && phoneNoDTO != null) language = phoneNoDTO.getLanguage(languageCodes[selectedLanguageIndex])

            if (language != null) {
                loadHtml(language.html)
                error = false
            }
        }

        if (error)
            // A new VolleyError with no details sends every failure down the same fallback path as
            // network errors.
            onErrorResponse(VolleyError())
    }

    override fun onErrorResponse(error: VolleyError) {
        if (cachedHtml.isNullOrEmpty()) {
            // show error dialog - if old data unavailable
            val message = ErrorMessages.getErrorMessage(error).let { if (it.isNullOrEmpty()) getString(R.string.unable_to_fetch_support_data) else it }
            val newFragment = AlertDialogFragment.Builder(this@SupportActivity)
                    .setTitle(R.string.alert_dialog_title_error)
                    .setMessage(message)
                    .create()
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.add(newFragment, null)
            fragmentTransaction.commit()
            hideProgress()
        } else {
            // show old data if available
            MessageUtils.showLongToastText(this@SupportActivity, getString(R.string.unable_to_fetch_updated_data))
            loadHtml(cachedHtml)
        }
    }

    /**
     * Bound through ButterKnife; the back button finishes, and a tap on the root layout opens
     * MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
     */
    @OnClick(R.id.buttonBack, R.id.layoutRoot)
    fun onClick(view: View) {
        when (view.id) {
            R.id.buttonBack -> finish()
            R.id.layoutRoot -> ActivityNav.launch(this, MainActivity::class.java, Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
    }

    private fun showProgress() {
        setProgressVisible(true)
    }

    private fun hideProgress() {
        setProgressVisible(false)
    }

    private fun setProgressVisible(visible: Boolean) {
        // The synthetic view may be null, so the visibility change is skipped in that case.
        val pb: ProgressBar? = progressBarSupport
        pb?.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
