/*
 * Constants naming the item kinds that an ItemRequest can carry.
 */
package com.fenlezo.wordpursuit.message;

public enum Item
{
   SILVER_COIN, GOLD_COIN, KEY, LIFE
}
