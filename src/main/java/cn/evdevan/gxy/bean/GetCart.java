/*
 * Holder for one cart line: int ids for the line, cart and product, full_name, image, a double
 * price and an int quantity; only quantity has a setter.
 */
package cn.evdevan.gxy.bean;

public class GetCart {
	private int id;
	private int cart;
	private int product;
	private String full_name;
	private String image;
	private double price;
	private int quantity;

	public int getId() {
		return id;
	}

	public int getCart() {
		return cart;
	}

	public int getProduct() {
		return product;
	}

	public String getFull_name() {
		return full_name;
	}

	public String getImage() {
		return image;
	}

	public double getPrice() {
		return price;
	}

	public int getQuantity() {
		return quantity;
	}

	/**
	 * No bounds check, so a zero or negative quantity is stored as given.
	 */
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
