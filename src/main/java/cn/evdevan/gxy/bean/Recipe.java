/*
 * Holds one medicine line as four strings. It is built either empty and then filled through
 * setters, or all at once through the four-argument constructor. No value is validated or parsed,
 * so quantity and frequency stay text.
 */
package cn.evdevan.gxy.bean;

public class Recipe {
	private String name;
	private String submitValue;
	private String medicineQuantity;
	private String medicineFrequency;

	/**
	 * Leaves every field null, so code reading a Recipe built this way must allow for null until
	 * each setter has run.
	 */
	public Recipe() {
	}

	public Recipe(String name, String submitValue, String medicineQuantity,
			String medicineFrequency) {
		this.name = name;
		this.submitValue = submitValue;
		this.medicineQuantity = medicineQuantity;
		this.medicineFrequency = medicineFrequency;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubmitValue() {
		return submitValue;
	}

	public void setSubmitValue(String submitValue) {
		this.submitValue = submitValue;
	}

	public String getMedicineQuantity() {
		return medicineQuantity;
	}

	public void setMedicineQuantity(String medicineQuantity) {
		this.medicineQuantity = medicineQuantity;
	}

	public String getMedicineFrequency() {
		return medicineFrequency;
	}

	public void setMedicineFrequency(String medicineFrequency) {
		this.medicineFrequency = medicineFrequency;
	}

}
