/*
 * Pairs a section index with an entry's offset inside that section.
 */
package com.norritec.more_app;

public class ItemPosition {
	public int positionInSection = 0;
	public int sectionIndex = 0;
}
