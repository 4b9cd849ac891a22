/*
 * Models help question-and-answer rows tied to a screen code, mapped through the XtrSQLWrapper
 * base with no primary key, since both key methods return null. getHelpList fetches the rows for
 * one screen code.
 */
package com.selsadex.model;

import java.util.ArrayList;

/**
 * Model class for Help content.
 */

public class HelpSystem extends XtrSQLWrapper {

    /**
     * These fields are package-private and named as in getPojoFields.
     */
    String screenCode;
    String answer;
    String question;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public String getScreenCode() {
        return screenCode;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setScreenCode(String screenCode) {
        this.screenCode = screenCode;
    }

    @Override
    public String getPrimaryKey() {
        return null;
    }

    @Override
    public String getPrimaryKeyValue() {
        return null;
    }

    @Override
    public XtrSQLWrapper getInstance() {
        return new HelpSystem();
    }

    @Override
    public String[] getPojoFields() {
        return new String[]{"question", "answer", "screenCode"};
    }

    public ArrayList<HelpSystem> getHelpList(String screenCode) {
        ArrayList<HelpSystem> helpSystemArrayList = new ArrayList<HelpSystem>();
        // Quotes are doubled so the value stays inside the SQL literal
        String escapedScreenCode = screenCode != null ? screenCode.replace("'", "''") : null;
        // LIKE with no wildcard added matches the code as written, except that any % or _ inside
        // it acts as a wildcard. A null code becomes the text null inside the quotes.
        String where = " where screenCode like '" + escapedScreenCode + "'";
        ArrayList<XtrSQLWrapper> Help_System_List;
        Help_System_List = new ArrayList<>(getAll(where, false));
        HelpSystem helpSystem;

        for (XtrSQLWrapper element : Help_System_List) {
            // The cast throws ClassCastException if getAll returns anything other than HelpSystem
            // objects.
            helpSystem = (HelpSystem) element;
            helpSystemArrayList.add(helpSystem);
        }

        return helpSystemArrayList;
    }


}
