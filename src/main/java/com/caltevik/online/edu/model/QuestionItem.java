/*
 * Holds a question's URL, text and id, fixed at construction and exposed through getters.
 */
package com.caltevik.online.edu.model;

public class QuestionItem {

    private String questionUrl;
    private String questionText;
    private String qId;

    public QuestionItem(String questionUrl, String questionText, String qId) {
        this.questionUrl = questionUrl;
        this.questionText = questionText;
        this.qId = qId;
    }

    public String getQuestionUrl() {
        return questionUrl;
    }

    public String getQuestionText() {
        return questionText;
    }

    /**
     * Spelled getqId with a lowercase q to match the field. Renaming it changes the method callers
     * use.
     */
    public String getqId() {
        return qId;
    }
}
