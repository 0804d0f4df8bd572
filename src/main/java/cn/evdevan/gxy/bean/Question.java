/*
 * Wraps one QuestionDetails object in question, with no conversion on get or set.
 */
package cn.evdevan.gxy.bean;

public class Question {
	private QuestionDetails question;
	public QuestionDetails getQuestion() {
		return question;
	}
	public void setQuestion(QuestionDetails question) {
		this.question = question;
	}
}
