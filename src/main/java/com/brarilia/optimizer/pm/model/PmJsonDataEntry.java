/*
 * Plain bean for one bundled JSON entry, and both fields stay null until set. dataType reuses
 * PmEntry.Type, so an entry's types can be handed to a PmEntry unchanged.
 */
package com.brarilia.optimizer.pm.model;

/**
 * One entry of the bundled pm_mcleaning.json: a package and the kinds of private data it keeps.
 */
public class PmJsonDataEntry {
    private String packageName;
    private PmEntry.Type[] dataType;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public PmEntry.Type[] getDataType() {
        return dataType;
    }

    public void setDataType(PmEntry.Type[] dataType) {
        this.dataType = dataType;
    }
}
