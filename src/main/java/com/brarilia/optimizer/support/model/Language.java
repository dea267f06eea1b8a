/*
 * Gson target for one language's support HTML; html stays null if the JSON leaves it out.
 */
package com.brarilia.optimizer.support.model;

/**
 * The support text of one language, as HTML.
 */
public class Language {
    private String html;

    public String getHtml() {
        return html;
    }
}
