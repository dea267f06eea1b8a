/*
 * Receives the profile picture downloaded by saveUserProfile's Volley request, stores it on the
 * profile as lossless PNG bytes, saves the profile and posts ProfilePictureUpdatedEvent; a null
 * bitmap does nothing.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import com.android.volley.Response
import com.brarilia.common.authentication.models.UserProfile
import java.io.ByteArrayOutputStream
import de.greenrobot.event.EventBus

internal class ProfilePictureCallback<T>(private val profile: UserProfile, private val context: Context) : Response.Listener<Bitmap> {

    override fun onResponse(response: Bitmap?) {
        response?.apply {
            val bytes = ByteArrayOutputStream()
            compress(Bitmap.CompressFormat.PNG, 100, bytes)
            profile.picture = bytes.toByteArray()
            profile.save()

            EventBus.getDefault().post(ProfilePictureUpdatedEvent())
        }
    }

}
