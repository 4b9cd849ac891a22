/*
 * Turns a wrapper object into a JSONObject by reflection in two ways. buildJSON walks the names
 * from getPojoFields and copies each value, leaving out empty strings. buildJSONwithAnnotation
 * instead walks every declared field and keeps only those marked XtrJsonExpose. It can skip values
 * that look empty, and it collects fields marked as array items into one inner object, wrapped in
 * an array when the class carries XtrJsonArrayExpose. Both log any exception and return what was
 * built up to that point.
 */
package com.selsadex.json;

import android.text.TextUtils;

import com.selsadex.PrxLogger;
import com.selsadex.annotations.XtrJsonArrayExpose;
import com.selsadex.annotations.XtrJsonExpose;
import com.selsadex.model.XtrSQLWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class XtrJsonBuilder {

    public static JSONObject buildJSON(XtrSQLWrapper c) {
        JSONObject json = new JSONObject();
        String[] vars = c.getPojoFields();
        try{
            for (String var: vars) {

                Field f = c.getClass().getDeclaredField(var);
                if(!Modifier.isPublic(f.getModifiers()))
                    f.setAccessible(true);

                Object obj = f.get(c);

                // The type is compared by simple name, so only String fields get the emptiness
                // test; numbers are put even when zero.
                if(!f.getType().getSimpleName().equalsIgnoreCase("String")){
                    json.put(f.getName(),obj);
                }else {
                    if(!TextUtils.isEmpty((String)obj)){
                        json.put(f.getName(),obj);
                    }
                }
            }
        }catch (Exception e) {
            PrxLogger.e("JsonBuilder", e.getMessage());
        }
        return json;
    }

    public static JSONObject buildJSONwithAnnotation(XtrSQLWrapper c, boolean ignoreEmpties) {
        JSONObject json = new JSONObject();

        Field[] all_vars = c.getClass().getDeclaredFields();
        ArrayList<String> visibleVars = new ArrayList<String>();
        for (Field f : all_vars){
            visibleVars.add(f.getName());
        }

        try {
            boolean exposeArray = false;
            String jsonArrayName = "";

            JSONObject innerJson = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            // The class annotation decides whether array items are emitted at all; without it,
            // fields routed into innerJson never reach the result.
            XtrJsonArrayExpose xtrJsonArrayExpose = c.getClass().getAnnotation(XtrJsonArrayExpose.class);
            if( xtrJsonArrayExpose != null ) {
                if(xtrJsonArrayExpose.hasjsonArray()) {
                    exposeArray = true;
                    jsonArrayName = xtrJsonArrayExpose.jsonArrayName();
                }
            }

            for (String var: visibleVars) {
                Field f = c.getClass().getDeclaredField(var);
                XtrJsonExpose annotation = f.getAnnotation(XtrJsonExpose.class);

                if(!Modifier.isPublic(f.getModifiers()))
                    f.setAccessible(true);
                if(annotation != null){
                    // String.valueOf gives the text parsed below; for example, a long 0 becomes
                    // "0" and is skipped as not positive.
                    String jsonValue = String.valueOf(f.get(c));
                    if(ignoreEmpties){
                        String val = f.getType().getSimpleName();
                        if(f.get(c) == null)
                            continue;
                        // Only primitive int matches exactly. float, long and double are compared
                        // ignoring case, so Float, Long and Double take the same numeric test,
                        // while Integer falls to the last branch.
                        if(val.equals("int")){
                            if(Integer.parseInt(jsonValue) <=0 )
                                continue;
                        }else if (val.equalsIgnoreCase("float")){
                            if(Float.parseFloat(jsonValue)<=0f)
                                continue;
                        }else if (val.equalsIgnoreCase("long")){
                            if(Long.parseLong(jsonValue)<=0L)
                                continue;
                        }else if (val.equalsIgnoreCase("double")){
                            if(Double.parseDouble(jsonValue)<=0.0d)
                                continue;
                        }else if (val.equalsIgnoreCase("String")){
                            // Empty text and the text "null" in any case are treated as absent.
                            if(jsonValue == null || jsonValue.equalsIgnoreCase("null") || jsonValue.equalsIgnoreCase("")){
                                continue;
                            }
                        }else {
                            if(jsonValue == null || jsonValue.equalsIgnoreCase("null"))
                                continue;
                        }
                    }
                    if(annotation.jsonSerialize()) {
                        if(annotation.isArrayListItem()) {
                            innerJson.put(f.getName(), f.get(c));
                        } else {
                            json.put(f.getName(), f.get(c));
                        }
                    }
                }
            }

            if( exposeArray ) {
                // For example, a=1 marked as an array item and b=2 plain, with array name items,
                // give {"b":2,"items":[{"a":1}]}.
                jsonArray.put(innerJson);
                json.put(jsonArrayName, jsonArray);
            }
        }catch (Exception e) {
            PrxLogger.e("JsonBuilder", e.getMessage());
        }
        return json;
    }
}
