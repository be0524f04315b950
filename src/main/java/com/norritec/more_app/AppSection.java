/*
 * Groups app entries under a name and maps a flat list position to a section and an offset.
 */
package com.norritec.more_app;

import java.util.ArrayList;

public class AppSection {
	String name = "";
	ArrayList<AppEntry> items = new ArrayList<AppEntry>();

	public AppSection(String n) {
		this.name = n;
	}

	public String getName() {
		return this.name;
	}

	public void setItems(ArrayList<AppEntry> l) {
		this.items = l;
	}

	public ArrayList<AppEntry> getItems() {
		return this.items;
	}

	public static ItemPosition findPosition(ArrayList<AppSection> sections, int pos) {
		ItemPosition ip = new ItemPosition();
		int section_idx = 0;
		// Subtracts whole section sizes until pos falls inside one. With sizes 2, 3 and 1 and pos
		// 3, it skips section 0 and returns section 1, offset 1.
		while (pos >= sections.get(section_idx).getItems().size()) {
			pos -= sections.get(section_idx).getItems().size();
			section_idx++;

		}

		ip.positionInSection = pos;
		ip.sectionIndex = section_idx;

		return ip;

	}
}
