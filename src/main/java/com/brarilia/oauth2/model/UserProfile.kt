/*
 * Builds a user's profile from a JSON:API document and can render a placeholder avatar from it.
 * The constructor runs parseJson to fill id, names, email and the GDPR and opt-in strings. picture
 * then takes up to two uppercase letters from generatePictureText and draws them centred in white
 * on a square bitmap, returned as PNG bytes.
 */
package com.brarilia.oauth2.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextUtils
import com.brarilia.common.GSONModel
import org.json.JSONObject
import android.support.v4.content.res.ResourcesCompat
import java.io.ByteArrayOutputStream
import unnamed.R

class UserProfile(json: String) : GSONModel {
    /**
     * Set only by picture, so it holds no value until picture has been called at least once.
     */
    private lateinit var userPicture: ByteArray
    var id: String = ""
    var firstName: String = ""
    var lastName: String = ""
    var email: String = ""
    var gdprConsentDate: String = ""
    var gdprConfirmDate: String = ""
    var optin: String = ""

    init {
        parseJson(json)
    }

    /**
     * Redraws the image on every call rather than reusing userPicture; fontId, when given, is a
     * font resource applied in bold.
     */
    fun picture(context: Context, fontId: Int? = null): ByteArray {
        userPicture = generateGenericPicture(context, fontId)
        return userPicture
    }

    private fun generateGenericPicture(context: Context, fontId: Int? = null): ByteArray {

        val initials = generatePictureText(firstName, lastName, email)

        val bitmap = Bitmap.createBitmap(196, 196, Bitmap.Config.RGB_565)

        val canvas = Canvas(bitmap)

        canvas.drawColor(context.resources.getColor(R.color.profile_pic_color))
        val paint = Paint()

        paint.isAntiAlias = true
        paint.color = Color.WHITE
        paint.textSize = 96f

        fontId?.let { paint.typeface = Typeface.create(ResourcesCompat.getFont(context, fontId), Typeface.BOLD) }


        // center the text on the bitmap
        val bounds = Rect()
        paint.getTextBounds(initials, 0, initials.length, bounds)
        // Offsets by the centre of the text bounds, not by the baseline. Bounds with top -70 and
        // bottom 0 give exactCenterY -35, so y = 98 + 35 = 133 and the glyphs sit mid-canvas.
        val x = 196 / 2.0f - bounds.exactCenterX()
        val y = 196 / 2.0f - bounds.exactCenterY()

        canvas.drawText(initials, x, y, paint)


        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        val byteArray = stream.toByteArray()

        stream.close()

        return byteArray
    }

    internal fun generatePictureText(firstName: String, lastName: String, email: String): String {
        var initials = ""

        // One non-empty name gives its first two characters, and both names give one character
        // from each. With no names it falls back to the email before any @, and if everything is
        // empty it returns an empty string. For example, "", "Smith" gives "SM", and "Ann", "Lee"
        // gives "AL".
        if (TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
            initials = lastName.substring(0, Math.min(2, lastName.length))
        } else if (!TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
            initials = firstName.substring(0, Math.min(2, firstName.length))
        } else if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
            initials = firstName.substring(0, 1) + lastName.substring(0, 1)
        } else if (!TextUtils.isEmpty(email)) {
            if (email.contains("@")) {
                initials = email.substring(0, Math.min(2, email.indexOf('@')))
            } else {
                initials = email.substring(0, Math.min(2, email.length))
            }
        }


        return initials.toUpperCase()
    }

    private fun parseJson(json: String) {

        // An empty string leaves every field at its empty default.
        if (json.length == 0)
            return

        var first_name = ""
        var last_name = ""

        val data = JSONObject(json).getJSONObject("data")
        val attributes = data.getJSONObject("attributes")

        this.id = data.getString("id")
        if (attributes.has("gdpr_consent")) {
            val gdprConsent = attributes.getString("gdpr_consent")
            // Both a null result and the literal text "null" are stored as an empty string.
            this.gdprConsentDate = if (null == gdprConsent || "null" == gdprConsent) "" else gdprConsent
        }
        if (attributes.has("gdpr_confirm")) {
            val gdprConfirm = attributes.getString("gdpr_confirm")
            this.gdprConfirmDate = if (null == gdprConfirm || "null" == gdprConfirm) "" else gdprConfirm
        }
        if (attributes.has("optin")) {
            val optin = attributes.getString("optin")
            this.optin = if (null == optin || "null" == optin) "" else optin
        }



        // Unlike the optional keys above, first_name, last_name and email must be present, or
        // getString throws.
        first_name = attributes.getString("first_name")

        if ("null" == first_name) {
            first_name = ""
        }

        last_name = attributes.getString("last_name")
        if ("null" == last_name) {
            last_name = ""
        }

        this.firstName = first_name
        this.lastName = last_name
        // Email is stored as read, without the "null" check that the names get.
        this.email = attributes.getString("email")
    }
}
