/*
 * Holds one memo as a mutable bean: its kind (notification, gift or request), the sender's name,
 * social-network ID and install key, an item with a count and a stage, a message and a timestamp.
 * Every field is package-private and set through setters with no checks, so any field keeps its
 * default (null or zero) until a caller sets it. toString prints only some of these fields, so two
 * memos from different senders with the same install key can print alike.
 */
package com.fenlezo.wordpursuit.message;

/**
 * A memo from the server: a notification, a gift of an item, or a friend's request for one.
 * Stored locally in the MEMO table until acted on.
 */
public class Memo
{
   public enum Type
   {
      NOTIFICATION, GIFT, REQUEST
   }

   /**
    * Key of the memo's local row; it stays zero until a caller assigns it.
    */
   int memoKey;
   Type memoType;
   String message;
   String senderName;
   String senderFacebookID;
   /**
    * Sender's install key as an int; zero when unset.
    */
   int senderInstallKey;
   int itemCount;
   Item item;
   int stageID;
   long timestamp;

   public int getMemoKey()
   {
      return memoKey;
   }

   public void setMemoKey(int memoKey)
   {
      this.memoKey = memoKey;
   }

   public Type getMemoType()
   {
      return memoType;
   }

   public void setMemoType(Type memoType)
   {
      this.memoType = memoType;
   }

   public String getMessage()
   {
      return message;
   }

   public void setMessage(String message)
   {
      this.message = message;
   }

   public String getSenderName()
   {
      return senderName;
   }

   public void setSenderName(String senderName)
   {
      this.senderName = senderName;
   }

   public String getSenderFacebookID()
   {
      return senderFacebookID;
   }

   public void setSenderFacebookID(String senderFacebookID)
   {
      this.senderFacebookID = senderFacebookID;
   }

   public int getSenderInstallKey()
   {
      return senderInstallKey;
   }

   public void setSenderInstallKey(int senderInstallKey)
   {
      this.senderInstallKey = senderInstallKey;
   }

   public int getItemCount()
   {
      return itemCount;
   }

   public void setItemCount(int itemCount)
   {
      this.itemCount = itemCount;
   }

   public Item getItem()
   {
      return item;
   }

   public void setItem(Item item)
   {
      this.item = item;
   }

   public int getStageID()
   {
      return stageID;
   }

   public void setStageID(int stageID)
   {
      this.stageID = stageID;
   }

   public long getTimestamp()
   {
      return timestamp;
   }

   public void setTimestamp(long timestamp)
   {
      this.timestamp = timestamp;
   }

   @Override
   public String toString()
   {
      // The output reads Memo[type,installKey,item,count,stage,message]. The memo key, sender
      // name, social-network ID and timestamp are left out. A null type, item or message prints as
      // the text null, because StringBuilder.append does that.
      StringBuilder sb = new StringBuilder();

      sb.append("Memo[");
      sb.append(this.memoType).append(",");
      sb.append(this.senderInstallKey).append(",");
      sb.append(this.item).append(",");
      sb.append(this.itemCount).append(",");
      sb.append(this.stageID).append(",");
      sb.append(this.message).append("]");

      return sb.toString();
   }
}
