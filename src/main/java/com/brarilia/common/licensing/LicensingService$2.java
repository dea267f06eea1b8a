/*
 * Captures the HashMap<String, String> type used to parse the saved product map.
 */
package com.brarilia.common.licensing;

import java.util.HashMap;
import com.google.gson.reflect.TypeToken;


final class LicensingService$2 extends TypeToken<HashMap<String, String>> {
}
