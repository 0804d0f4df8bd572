/*
 * Plain data holder with five String fields and one nested ZixunData. Each field has a matching
 * getter and setter, with no checks or conversion.
 */
package cn.evdevan.gxy.bean;

public class ZixunDataC {
	
	private String answer;
	private String ask;
	/**
	 * The field is named list, but it holds a ZixunData wrapper, and that wrapper's own getList
	 * returns the actual items.
	 */
	private ZixunData list;
	private String b_nums;//咨询数
	private String current_m;//本月就诊
	/**
	 * b_nums, current_m and parcent are all kept as Strings, so any arithmetic on them must parse
	 * them first.
	 */
	private String parcent;
	public String getParcent() {
		return parcent;
	}
	public void setParcent(String parcent) {
		this.parcent = parcent;
	}
	public String getCurrent_m() {
		return current_m;
	}
	public void setCurrent_m(String current_m) {
		this.current_m = current_m;
	}
	public String getB_nums() {
		return b_nums;
	}
	public void setB_nums(String b_nums) {
		this.b_nums = b_nums;
	}
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public String getAsk() {
		return ask;
	}
	public void setAsk(String ask) {
		this.ask = ask;
	}
	public ZixunData getList() {
		return list;
	}
	public void setList(ZixunData list) {
		this.list = list;
	}

}
