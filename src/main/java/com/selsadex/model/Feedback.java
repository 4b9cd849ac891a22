/*
 * Holds one feedback answer, a question id with its score id, score text and answer mode, as a row
 * through XtrSQLWrapper, keyed by question_id.
 */
package com.selsadex.model;

import java.io.Serializable;

public class Feedback extends XtrSQLWrapper implements Serializable  {
    private static final long serialVersionUID = 1L;
    String question_id;
    String mlov_id;
    String scoreText;
    private int answer_mode_id;

    public String getQuestionId() {
        return question_id;
    }

    public void setQuestionId(String question_id) {
        this.question_id = question_id;
    }

    public String getScoreId() {
        return mlov_id;
    }

    public void setScoreId(String mlov_id) {
        this.mlov_id = mlov_id;
    }

    public String getScoreText() {
        return scoreText;
    }

    public void setScoreText(String scoreText) {
        this.scoreText = scoreText;
    }

    public int getAnswer_mode_id() {
        return answer_mode_id;
    }

    public void setAnswer_mode_id(int answer_mode_id) {
        this.answer_mode_id = answer_mode_id;
    }

    @Override
    public String getPrimaryKey() {
        return "question_id";
    }

    @Override
    public String getPrimaryKeyValue() {
        // If question_id is unset, String.valueOf gives the text "null".
        return String.valueOf(question_id);
    }

    @Override
    public String[] getPojoFields() {
        // Only these two fields are listed; scoreText and answer_mode_id are not among them.
        String[] fieldArray = new String[] {"question_id", "mlov_id" };
        return fieldArray;
    }
    @Override
    public XtrSQLWrapper getInstance() {
        // Returns a new empty Feedback each time.
        return new Feedback();
    }

}
