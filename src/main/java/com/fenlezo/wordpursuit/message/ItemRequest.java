/*
 * Plain holder for one item request: recipient ID, item, stage and an optional message.
 */
package com.fenlezo.wordpursuit.message;

public class ItemRequest
{
   public String recipientFacebookID;
   public Item item;
   public int stageID;
   public String message;

   @Override
   public String toString()
   {
      StringBuilder sb = new StringBuilder();

      // The message is not written here, so recipient b asking for KEY on stage 3 renders as
      // [b,KEY,3] with or without a message.
      sb.append("[").append(this.recipientFacebookID).append(",");
      sb.append(this.item).append(",");
      sb.append(this.stageID).append("]");

      return sb.toString();
   }
}
