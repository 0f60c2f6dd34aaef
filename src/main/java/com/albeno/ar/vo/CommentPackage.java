/*
 * Carries one reply in two public fields, set by the constructor and open to change afterwards; it
 * has no behaviour of its own.
 */
package com.albeno.ar.vo;

/**
 * One reply of the comment query: the "comments" JSON array as text, and the looker count.
 */
public class CommentPackage {
	public String commentString;
	public int lookerCount;

	public CommentPackage(String commentString, int lookerCount) {
		this.commentString = commentString;
		this.lookerCount = lookerCount;
	}
}
