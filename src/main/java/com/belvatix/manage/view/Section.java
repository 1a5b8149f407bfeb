/*
 * A plain holder for a header title; toString also returns the title, so a list row that prints
 * its item shows it.
 */
package com.belvatix.manage.view;

/**
 * A titled group of rows in a SectionedAdapter; its header row shows the title.
 */
public class Section {
	private String title;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		return title;
	}
}
