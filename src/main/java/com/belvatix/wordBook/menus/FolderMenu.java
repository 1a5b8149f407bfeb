/*
 * Keeps the ListActivity it is given and names four folder actions in the Menu enum, with a public
 * method for each action plus showMenu.
 */
package com.belvatix.wordBook.menus;

import android.app.ListActivity;

public class FolderMenu {
	public enum Menu{Rename, Remove, MoveUp, MoveDown};

	private ListActivity activity;
	
	public FolderMenu(ListActivity activity){
		this.activity = activity;
	}
	
	public void renameFolder() {
		
	}

	public void removeFolder() {
		
	}
	
	public void moveUp() {
		
	}
	
	public void moveDown() {
	}
	
	public void showMenu() {
		
	}
}
