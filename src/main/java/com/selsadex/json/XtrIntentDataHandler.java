/*
 * Copies the fields named by a wrapper's getPojoFields between the wrapper and Intent string
 * extras. getIntentData writes each field's value as text, and getModelObject reads extras with
 * the same names back through the wrapper's set method.
 */
package com.selsadex.json;

import android.content.Intent;
import android.os.Bundle;

import com.selsadex.model.XtrSQLWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class XtrIntentDataHandler {

    public static XtrSQLWrapper getModelObject(XtrSQLWrapper c, Intent intent) {
        String[] vars = c.getPojoFields();
        try{
            for (String var: vars) {
                // getDeclaredField only sees fields of the concrete class, so a listed name
                // missing there throws, and the catch returns the object filled so far.
                Field f = c.getClass().getDeclaredField(var);
                if(!Modifier.isPublic(f.getModifiers()))
                    f.setAccessible(true);
                c.set(c,var,intent.getStringExtra(var));
            }
        }catch (Exception e) {
        }
        return c;
    }

    public static Intent getIntentData(XtrSQLWrapper c) {
        Intent intent;
        Bundle bundle = new Bundle();
        intent = new Intent();
        String[] vars = c.getPojoFields();
        try{
            for (String var: vars) {

                Field f = c.getClass().getDeclaredField(var);
                if(!Modifier.isPublic(f.getModifiers()))
                    f.setAccessible(true);
                // Concatenating with "" turns 5 into "5" and a null field into the text "null".
                intent.putExtra(var,"" + f.get(c));
            }
        }catch (Exception e) {
        }
        return intent;
    }
}
