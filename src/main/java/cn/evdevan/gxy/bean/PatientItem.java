/*
 * An empty bean class with no fields, methods or behaviour of its own.
 */
package cn.evdevan.gxy.bean;

public class PatientItem {
}
