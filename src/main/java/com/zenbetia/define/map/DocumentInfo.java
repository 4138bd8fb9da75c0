/*
 * Serializable document metadata as public strings, held in MapServerResponse.documentInfo and
 * null until set.
 */
package com.zenbetia.define.map;

import java.io.Serializable;

public class DocumentInfo implements Serializable {
	public String Title;
	public String Author;
	public String Comments;
	public String Subject;
	public String Category;
	public String Keywords;
	public String AntialiasingMode;
	public String TextAntialiasingMode;
}
