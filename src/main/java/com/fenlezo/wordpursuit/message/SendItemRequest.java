/*
 * Carries one send-item call to the server: recipient install key, item, count, stage and message.
 * The constructor fixes the servlet path, setters fill the fields, and getBodyString renders them
 * in a fixed order as name=value; pairs.
 */
package com.fenlezo.wordpursuit.message;

public class SendItemRequest extends Request
{
   int recipientInstallKey;
   Item item;
   int itemCount;
   int stageID;
   String message;

   // ---------------------------------------------------------------------------
   public SendItemRequest()
   {
      // Set here, so every instance targets sendItem before any field is filled.
      servletPath = "sendItem";
   }

   @Override
   protected String getBodyString()
   {
      // Values are appended as they are. With recipient 7, count 5, stage 0 and message "for you",
      // the body reads recipientInstallKey=7;item=…;itemCount=5;stageID=0;message=for you; and an
      // unset item or message appears as null.
      StringBuilder sb = new StringBuilder();

      sb.append("recipientInstallKey=").append(this.recipientInstallKey).append(";");
      sb.append("item=").append(this.item).append(";");
      sb.append("itemCount=").append(this.itemCount).append(";");
      sb.append("stageID=").append(this.stageID).append(";");
      sb.append("message=").append(this.message).append(";");

      return sb.toString();
   }

   public int getRecipientInstallKey()
   {
      return recipientInstallKey;
   }

   public void setRecipientInstallKey(int recipientInstallKey)
   {
      this.recipientInstallKey = recipientInstallKey;
   }

   public Item getItem()
   {
      return item;
   }

   public void setItem(Item item)
   {
      this.item = item;
   }

   public int getItemCount()
   {
      return itemCount;
   }

   public void setItemCount(int itemCount)
   {
      this.itemCount = itemCount;
   }

   public int getStageID()
   {
      return stageID;
   }

   public void setStageID(int stageID)
   {
      this.stageID = stageID;
   }

   public String getMessage()
   {
      return message;
   }

   public void setMessage(String message)
   {
      this.message = message;
   }
}
