package com.brarilia.common.licensing;

import java.util.HashMap;

import unnamed.TypeReference;

/**
 * Type token for HashMap<String, String>, used to parse the saved product map.
 */
final class LicensingService$2 extends TypeReference<HashMap<String, String>> {
}
