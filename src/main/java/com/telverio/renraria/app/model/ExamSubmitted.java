/*
 * A serializable holder of one list of exam id strings, with a getter and a setter.
 */
package com.telverio.renraria.app.model;

import java.util.List;

public class ExamSubmitted implements java.io.Serializable {

    private List<String> examId;

    public List<String> getExamId() {
        return examId;
    }

    public void setExamId(List<String> examId) {
        this.examId = examId;
    }

}
