/*
 * Holds a dictionary lookup reply: message, ret and fromEn strings plus WordSearchEntity.Word
 * results.
 */
package com.evbedor.category.entity;

import java.util.List;

public class Dict {	
	public String message;
	public String ret;
	public String fromEn;
	public List<WordSearchEntity.Word> word;
}
