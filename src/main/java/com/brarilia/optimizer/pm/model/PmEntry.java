/*
 * Pairs one installed app with the kinds of private data it keeps. It is a plain bean, and both
 * fields stay null until the setters run.
 */
package com.brarilia.optimizer.pm.model;

import com.brarilia.optimizer.model.AmApplicationInfo;

/**
 * An installed app whose private data must be cleaned by hand, with the kinds of data it keeps.
 */
public class PmEntry {
    /**
     * Stored in the database by name (FormatUtils.join) and read back with valueOf; the names match pm_mcleaning.json.
     */
    public enum Type {
        /**
         * Values are stored and read back by name, so renaming a constant makes stored rows that
         * use the old name fail in valueOf.
         */
        HISTORY, SEARCH_HISTORY, COOKIES, CACHE, FORM_DATA, MESSAGES, CALL_LOG
    }

    private Type[] dataType;
    private AmApplicationInfo application;

    public Type[] getDataType() {
        return dataType;
    }

    public void setDataType(Type[] dataType) {
        this.dataType = dataType;
    }

    public AmApplicationInfo getApplication() {
        return application;
    }

    public void setApplication(AmApplicationInfo application) {
        this.application = application;
    }
}
