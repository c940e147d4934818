package com.renvedor.surattalak;

/**
 * Told by {@link ActivityChooserHistory#chooseActivity(int)} before a choice is recorded.
 */
interface OnChooseActivityListener {

    /**
     * Returning true handles the choice here: chooseActivity then returns null and records
     * nothing.
     */
    boolean onChooseActivity();
}
