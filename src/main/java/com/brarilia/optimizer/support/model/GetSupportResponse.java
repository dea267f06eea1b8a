/*
 * Gson target for the support reply. PhoneNos is a HashMap, so each JSON key becomes a language
 * code mapped to its Language object.
 */
package com.brarilia.optimizer.support.model;

import java.util.HashMap;

/**
 * Answer of the getSupport call, and the form of the bundled support_phones data: the support texts by language code.
 */
public class GetSupportResponse {
    private boolean success;
    private PhoneNos phoneNos;

    public boolean isSuccess() {
        return success;
    }

    public PhoneNos getPhoneNos() {
        return phoneNos;
    }

    /**
     * Support texts keyed by language code.
     */
    public static class PhoneNos extends HashMap<String, Language> {
        /**
         * Returns null when the code has no entry, as HashMap.get does.
         */
        public Language getLanguage(String code) {
            return get(code);
        }
    }
}
