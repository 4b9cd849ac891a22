/*
 * Maps a question row keyed by the String questions_id, with its text, a deletion flag, a
 * timestamp, answer mode and source ids, an explanation flag and a code. getQuestionsListForQuery
 * passes a where-clause to the inherited getAll and narrows each returned wrapper back to
 * Questions. getInstance gives that inherited code blank rows to fill.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrJsonExpose;

import java.util.ArrayList;
import java.util.List;

public class Questions extends XtrSQLWrapper {

    private static final long serialVersionUID = 1L;

    private String questions_id;
    private String question;
    private String isDeleted;
    private String last_timestamp;
    private int answer_mode_id;
    private int answer_from_id;
    /**
     * This is the only field in the class that carries this annotation, and it sets jsonSerialize
     * to false.
     */
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
    private String code;

    private String hasExplaination;

    @Override
    public String[] getPojoFields() {
        // The strings repeat the declared field names exactly, including the spelling
        // hasExplaination, and code comes last.
        return new String[]{"questions_id", "question", "isDeleted",
                "last_timestamp", "answer_mode_id", "answer_from_id","hasExplaination","code"};
    }

    public String getQuestions_id() {
        return questions_id;
    }

    public void setQuestions_id(String questions_id) {
        this.questions_id = questions_id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getLast_timestamp() {
        return last_timestamp;
    }

    public void setLast_timestamp(String last_timestamp) {
        this.last_timestamp = last_timestamp;
    }

    public int getAnswer_mode_id() {
        return answer_mode_id;
    }

    public void setAnswer_mode_id(int answer_mode_id) {
        this.answer_mode_id = answer_mode_id;
    }

    public int getAnswer_from_id() {
        return answer_from_id;
    }

    public void setAnswer_from_id(int answer_from_id) {
        this.answer_from_id = answer_from_id;
    }

    /**
     * These accessors read and write the field hasExplaination.
     */
    public String getHasExplanation() {
        return hasExplaination;
    }

    public void setHasExplanation(String hasExplaination) {
        this.hasExplaination = hasExplaination;
    }

    /**
     * These accessors read and write the field code.
     */
    public String getMlov_code() {
        return code;
    }

    public void setMlov_code(String code) {
        this.code = code;
    }

    /**
     * Works on a new Questions instead of this one, so the receiver's fields play no part, and it
     * passes the query unchanged with true as the second argument. Each element goes through
     * Questions.class.cast, which throws ClassCastException if getAll returns any other wrapper
     * type.
     */
    public ArrayList<Questions> getQuestionsListForQuery(String query) {
        List<XtrSQLWrapper> all = new Questions().getAll(query, true);
        ArrayList<Questions> prescriptions = new ArrayList<Questions>();
        for (XtrSQLWrapper xtrSQLWrapper : all) {
            prescriptions.add(Questions.class.cast(xtrSQLWrapper));
        }
        return prescriptions;
    }

    @Override
    public String getPrimaryKey() {
        return "questions_id";
    }

    @Override
    public String getPrimaryKeyValue() {
        // String.valueOf on a null questions_id returns the text "null".
        return String.valueOf(this.questions_id);
    }

    @Override
    public XtrSQLWrapper getInstance() {
        return new Questions();
    }
}
