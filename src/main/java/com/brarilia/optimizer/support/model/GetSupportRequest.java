/*
 * Body object for the support call; when Gson serializes it, the JSON holds only the languages
 * list.
 */
package com.brarilia.optimizer.support.model;

import android.content.Context;

import java.util.List;

/**
 * Body of the getSupport call: the language codes whose support texts are wanted.
 */
public class GetSupportRequest {
    private final List<String> languages;

    public GetSupportRequest(Context context, List<String> languages) {
        this.languages = languages;
    }
}
