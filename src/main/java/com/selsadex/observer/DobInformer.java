package com.selsadex.observer;

/**
 * Instances in this class will be informing the update jobs to Age Updater Listeners
 * The updates will be like when the Age is given then DOB needs to be updated and vice-versa!
 *
 * **/
public interface DobInformer {
    public static enum AGE_TYPE {
        DOB,
        AGE
    }
    //Here AGE_TYPE indicates which value changed.. The second argument is the new value!
    public void update(AGE_TYPE update_type, Object new_value_change);
}
