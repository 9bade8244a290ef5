/*
 * Plain holder of one category's level, name, number, type and id, all as public strings.
 */
package com.alvara.sheguan.entity;

import java.io.Serializable;

/** One book category. */
public class BookTypeEntity implements Serializable {
	public String c_classificationLevel;
	public String c_classificationName;
	public String c_classificationNumber;
	public String c_classificationType;
	public String c_classificationId;
}
