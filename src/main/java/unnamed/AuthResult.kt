package unnamed

import com.android.volley.VolleyError

/**
 * Posted when a login (e-mail, Facebook or Google) has ended; error is null on success.
 */
class AuthResult(val isSuccess: Boolean, val error: VolleyError?)
