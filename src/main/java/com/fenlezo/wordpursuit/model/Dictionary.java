/*
 * Checks whether a word is valid, using an in-memory set for short words and a compiled SQLite
 * count query for longer ones.
 */
package com.fenlezo.wordpursuit.model;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Set;
import java.util.TreeSet;

public class Dictionary {
	private Set<String> wordList = new TreeSet<String>();
	
	//for querying word length > 6
	SQLiteStatement stmt;
	
	public Dictionary(Set<String> wordList, SQLiteDatabase db){
		// The caller's set is stored as given, replacing the empty TreeSet created at declaration.
		this.wordList = wordList;
		stmt = db.compileStatement("select count(*) from dictionary where word=?");
	}
	
	public boolean contains(String word){
		// A word of six characters or fewer is checked only against the set, and a longer word
		// only against the database. The word must not be null, since length() is called on it
		// first.
		if(word.length() <= 6){
			return wordList.contains(word);
		}
		else{
			stmt.bindString(1, word);
			// The result is true only when the count is exactly 1. The compiled statement is
			// rebound on every call, so one Dictionary should not be used by concurrent callers.
			return stmt.simpleQueryForLong() == 1;
		}		
	}
}
