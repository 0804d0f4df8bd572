/*
 * Mutable cart line holding an id, a full name, a unit price and a quantity. Unlike most
 * neighbouring beans it has setters, so code can build or edit entries directly.
 */
package cn.evdevan.gxy.bean;

public class RecipeCart {
	private String id;
	private String full_name;
	private double price;
	private int quantity;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFull_name() {
		return full_name;
	}

	public void setFull_name(String full_name) {
		this.full_name = full_name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
